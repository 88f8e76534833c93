/*
 * Tests the e-mail and password login on LoginActivity against the API, which setUp starts before
 * building a new screen and finding both fields. The seed user's right password logs in, caches
 * that user's favourites locally and finishes the screen. Field checks run in order and stop at
 * the first failure, marking only that field, and a wrong password gives a toast and leaves the
 * user logged out.
 */
package com.zenlato;

import android.app.Application;
import android.widget.EditText;

import com.zenlato.login.LoggedAccount;
import com.zenlato.provider.FavoriteDao;
import com.zenlato.service.model.Favorite;
import com.zenlato.ui.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

/** Log in with e-mail and password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LoginActivity screen;
    private EditText email, password;

    @Before
    public void setUp() {
        TestSupport.startApi();
        screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        email = screen.findViewById(R.id.email);
        password = screen.findViewById(R.id.password);
    }

    @Test
    public void rightPasswordLogsInAndCachesTheFavourites() {
        // Spaces around the e-mail still log in.
        email.setText(" " + TestSupport.EMAIL + " ");
        password.setText(TestSupport.PASSWORD);

        screen.findViewById(R.id.btnLogin).performClick();
        TestSupport.waitFor(() -> LoggedAccount.getInstance().hasUserAccount());

        // The seed user is "1"; favourites 1 and 4 are cached locally during login.
        assertEquals("1", LoggedAccount.getInstance().getUserAccount().getId());
        assertTrue(FavoriteDao.hasFavorite(app, new Favorite("1", "1")));
        assertTrue(FavoriteDao.hasFavorite(app, new Favorite("1", "4")));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void fieldErrorsStopAtTheFirstCheckAndAWrongPasswordIsRefused() {
        // Only the e-mail is marked; the check stops there, so the password keeps no error.
        email.setText("maria@");
        screen.findViewById(R.id.btnLogin).performClick();
        assertEquals(screen.getString(R.string.email_not_valid), email.getError().toString());
        assertNull(password.getError());

        email.setText(TestSupport.EMAIL);
        // A password of only spaces counts as empty.
        password.setText("  ");
        screen.findViewById(R.id.btnLogin).performClick();
        assertEquals(screen.getString(R.string.field_required), password.getError().toString());

        // Both fields pass the checks, so the API is asked and refuses; the result arrives
        // asynchronously as a toast.
        password.setText("errada");
        screen.findViewById(R.id.btnLogin).performClick();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(screen.getString(R.string.error_login), ShadowToast.getTextOfLatestToast());
        assertFalse(LoggedAccount.getInstance().hasUserAccount());
        assertFalse(screen.isFinishing());
    }
}
