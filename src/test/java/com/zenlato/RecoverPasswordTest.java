/*
 * Tests the forgot-password link on the login screen, each test starting with the API up and a
 * fresh LoginActivity. A known address shows the API's reply in a snackbar and leaves the field
 * without an error. An unknown address gets the API's error on the field, and a malformed one is
 * marked on the field without a reply.
 */
package com.zenlato;

import android.widget.EditText;
import android.widget.TextView;

import com.zenlato.ui.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/** "Forgot password" on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class RecoverPasswordTest {

    private LoginActivity screen;
    private EditText email;

    @Before
    public void setUp() {
        TestSupport.startApi();
        screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        email = screen.findViewById(R.id.email);
    }

    @Test
    public void knownEmailShowsTheApiMessage() {
        email.setText(TestSupport.EMAIL);

        screen.findViewById(R.id.new_password).performClick();
        // The snackbar text view exists only after the reply arrives.
        TestSupport.waitFor(() -> screen.findViewById(R.id.snackbar_text) != null);

        assertEquals("Enviamos as instruções para criar uma nova senha para " + TestSupport.EMAIL + ".",
                ((TextView) screen.findViewById(R.id.snackbar_text)).getText().toString());
        assertNull(email.getError());
    }

    @Test
    public void unknownOrInvalidEmailIsMarkedOnTheField() {
        email.setText("ninguem@t2.com");
        screen.findViewById(R.id.new_password).performClick();
        // The unknown-address error comes back from the API, so the test waits for it.
        TestSupport.waitFor(() -> email.getError() != null);
        assertEquals("E-mail não cadastrado.", email.getError().toString());

        email.setText("ninguem.t2.com");
        screen.findViewById(R.id.new_password).performClick();
        // No wait here: the malformed address is rejected during the click itself.
        assertEquals(screen.getString(R.string.email_not_valid), email.getError().toString());
    }
}
