/*
 * Runs a Facebook sign-in on LoginActivity under Robolectric by answering the Facebook login
 * intent with a made-up OK result, then checks what reaches the API. setUp starts the local API
 * through TestSupport.startApi before each test. The first test signs in, signs out and signs in
 * again with the same Facebook id, expecting the same API user both times. The second test stops
 * the server so the sign-in has to be undone. signIn is static so FavoriteTest can reuse it.
 */
package com.zenlato;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.zenlato.login.LoggedAccount;
import com.zenlato.service.ApiService;
import com.zenlato.service.model.User;
import com.zenlato.ui.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import api.ApiServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Log in with Facebook, then the user is saved on the API. */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own nanoTime-based id and
     * keeps it across its two sign-ins.
     */
    private final String facebookId = "fb" + System.nanoTime();

    @Before
    public void setUp() {
        TestSupport.startApi();
    }

    @Test
    public void facebookUserIsSavedOnTheApiOnce() throws Exception {
        LoginActivity screen = signIn(facebookId);
        // The sign-in finishes asynchronously, so poll until the account has an authenticated id.
        TestSupport.waitFor(() -> LoggedAccount.getInstance().getIdUserAuthenticated() != null);

        User user = LoggedAccount.getInstance().getUserAccount();
        assertEquals("Ana Face", user.getUsername());
        assertTrue(screen.isFinishing());
        // The API accepts the new user's id on its favourites route, which shows the user was
        // stored there.
        assertTrue(ApiService.build().getStoresFavorites(user.getId()).execute().isSuccessful());

        // Signing in again with the same Facebook id must give back the same user id, not a second
        // account ("Once" in the test name).
        LoggedAccount.getInstance().logout();
        signIn(facebookId);
        TestSupport.waitFor(() -> LoggedAccount.getInstance().getIdUserAuthenticated() != null);
        assertEquals(user.getId(), LoggedAccount.getInstance().getIdUserAuthenticated());
    }

    @Test
    public void facebookLoginIsUndoneWhenTheApiCannotBeReached() {
        // With the server down the sign-in's API call fails; the finally block restarts it so
        // later tests find it running.
        ApiServer.stop();
        try {
            LoginActivity screen = signIn(facebookId);
            TestSupport.waitFor(screen::isFinishing);
            // The local login is rolled back: no authenticated user and no stored account.
            TestSupport.waitFor(() -> LoggedAccount.getInstance().getUserAuthenticated() == null);
            assertFalse(LoggedAccount.getInstance().hasUserAccount());
        } finally {
            ApiServer.start();
        }
    }

    /**
     * Returns the LoginActivity once the fake Facebook result has been delivered; callers wait for
     * the login to complete themselves.
     */
    static LoginActivity signIn(String facebookId) {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        screen.findViewById(R.id.login_button).performClick();
        ShadowActivity shadow = shadowOf(screen);
        // The click may start other activities for result first; skip them until the one with the
        // Facebook login action.
        Intent started = shadow.getNextStartedActivityForResult().intent;
        while (!"com.facebook.LOGIN".equals(started.getAction())) started = shadow.getNextStartedActivityForResult().intent;
        // Delivers RESULT_OK to that request with a user id, name and e-mail in AccessToken's
        // extras; the name is what the first test checks.
        shadow.receiveResult(started, Activity.RESULT_OK, new Intent()
                .putExtra(AccessToken.EXTRA_USER_ID, facebookId)
                .putExtra(AccessToken.EXTRA_NAME, "Ana Face")
                .putExtra(AccessToken.EXTRA_EMAIL, facebookId + "@t2.com"));
        return screen;
    }
}
