/*
 * Robolectric tests that create an account and edit it, running against the API that setUp starts
 * through TestSupport.startApi before each test. Two tests drive SaveUserActivity through its form
 * fields and save button. They then confirm the change by logging in over ApiService, and the edit
 * test also checks LoggedAccount and the profile screen. The third test checks which field shows
 * which validation error for each bad input. FIELDS and fill tie the order of the form values to
 * the field ids.
 */
package com.zenlato;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlato.login.LoggedAccount;
import com.zenlato.service.ApiService;
import com.zenlato.service.model.ReturnResult;
import com.zenlato.service.model.User;
import com.zenlato.ui.login.SaveUserActivity;
import com.zenlato.ui.profile.UserProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Create an account, and edit it from the profile. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * JUnit makes a new instance for each test, so nanoTime gives each test its own address and
     * neither test meets an account left from another run.
     */
    private final String email = "conta" + System.nanoTime() + "@t2.com";

    @Before
    public void setUp() {
        TestSupport.startApi();
    }

    @Test
    public void newAccountIsCreatedOnTheApi() throws Exception {
        SaveUserActivity form = Robolectric.buildActivity(SaveUserActivity.class).setup().get();

        fill(form, "Nova Conta", email, "segredo", "segredo");
        form.findViewById(R.id.btn_new_user).performClick();
        // Waits on isFinishing so that the login below runs only after the save has closed the
        // form.
        TestSupport.waitFor(form::isFinishing);

        User user = ApiService.build().login(email, "segredo").execute().body();
        assertEquals("Nova Conta", user.getUsername());
    }

    @Test
    public void accountEditedFromTheProfileRefreshesTheName() throws Exception {
        // Creates the account straight on the API and logs it in locally, so the profile screen
        // opens for that user.
        ReturnResult r = ApiService.build().saveUser(new User("Antigo", email, "segredo")).execute().body();
        User user = ApiService.getObject(ApiService.toJsonObject(r.getObject()), User.class);
        user.setListFavorites(null);
        LoggedAccount.getInstance().login(user);
        ActivityController<UserProfileActivity> profile = Robolectric.buildActivity(UserProfileActivity.class).setup();
        try {
            TextView name = profile.get().findViewById(R.id.detail_name);
            name.performClick();
            // Clicking the name can start more than one activity, so the loop skips started
            // intents until one targets SaveUserActivity.
            Intent edit = shadowOf(profile.get()).getNextStartedActivity();
            while (!SaveUserActivity.class.getName().equals(edit.getComponent().getClassName()))
                edit = shadowOf(profile.get()).getNextStartedActivity();
            // Built with that intent, the form gets whatever extras the profile put in it.
            SaveUserActivity form = Robolectric.buildActivity(SaveUserActivity.class, edit).setup().get();

            fill(form, "Novo Nome", email, "segredo", "segredo");
            form.findViewById(R.id.btn_new_user).performClick();
            TestSupport.waitFor(form::isFinishing);

            // Checks every place the name lives: the session (whose id must not change), the
            // profile label, and the copy stored on the API.
            assertEquals("Novo Nome", LoggedAccount.getInstance().getUserAccount().getUsername());
            assertEquals(user.getId(), LoggedAccount.getInstance().getIdUserAuthenticated());
            assertEquals("Novo Nome", name.getText().toString());
            assertEquals("Novo Nome", ApiService.build().login(email, "segredo").execute().body().getUsername());
        } finally {
            // Tears the profile activity down even when an assertion fails.
            profile.pause().stop().destroy();
        }
    }

    @Test
    public void formStopsAtTheFirstFailingCheck() {
        SaveUserActivity form = Robolectric.buildActivity(SaveUserActivity.class).setup().get();
        // Each row makes one more field valid than the row before it. c[4] is the index into
        // FIELDS of the field expected to hold the error, and c[5] is its message. In the last row
        // " abcd " and "abcd" differ as written, yet the expected error is the minimum length and
        // not the mismatch.
        Object[][] cases = { // name, e-mail, password, confirmation, field in error, its message
                {"", "x@", "", "", 0, R.string.field_required},
                {"Ana", "x@", "", "", 1, R.string.email_not_valid},
                {"Ana", email, "", "", 2, R.string.field_required},
                {"Ana", email, "segredo", "", 3, R.string.field_required},
                {"Ana", email, "segredo", "segreda", 3, R.string.password_not_equals},
                {"Ana", email, " abcd ", "abcd", 3, R.string.password_min_length}};
        for (Object[] c : cases) {
            fill(form, (String) c[0], (String) c[1], (String) c[2], (String) c[3]);
            form.findViewById(R.id.btn_new_user).performClick();
            // Every other field must have no error, which shows that checking stops at the first
            // failure.
            for (int i = 0; i < 4; i++) {
                CharSequence error = ((EditText) form.findViewById(FIELDS[i])).getError();
                assertEquals(i == (int) c[4] ? form.getString((int) c[5]) : null, error == null ? null : error.toString());
            }
        }
    }

    private static final int[] FIELDS = {R.id.user_name, R.id.user_email, R.id.user_password, R.id.user_confirm_password};

    /**
     * Values follow the FIELDS order, and errors are cleared so that none carries over from the
     * previous case.
     */
    private static void fill(SaveUserActivity form, String... values) {
        for (int i = 0; i < 4; i++) {
            EditText field = form.findViewById(FIELDS[i]);
            field.setText(values[i]);
            field.setError(null);
        }
    }
}
