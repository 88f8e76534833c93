/*
 * Tests LoggedAccount on its own, without the API: logout clears the account and its cached
 * favourites, a saved location reads back, and a stored user is loaded again when the
 * application's onCreate runs.
 */
package com.zenlato;

import com.zenlato.application.ZenlatoApplication;
import com.zenlato.login.LoggedAccount;
import com.zenlato.provider.FavoriteDao;
import com.zenlato.service.model.Favorite;
import com.zenlato.service.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/** The logged account: logout, saved location, restore at start. */
@RunWith(RobolectricTestRunner.class)
public class LoggedAccountTest {

    private final ZenlatoApplication app = (ZenlatoApplication) RuntimeEnvironment.getApplication();

    @Test
    public void logoutForgetsTheUserAndOnlyTheirFavourites() {
        LoggedAccount.getInstance().login(user("7"));
        LoggedAccount.getInstance().addOrRemoveFavorite(true, "3");
        // A favourite of another user, which logout must keep.
        FavoriteDao.insertFavorite(app, new Favorite("8", "3"));

        LoggedAccount.getInstance().logout();

        assertFalse(FavoriteDao.hasFavorite(app, new Favorite("7", "3")));
        assertTrue(FavoriteDao.hasFavorite(app, new Favorite("8", "3")));
        assertFalse(LoggedAccount.getInstance().hasUserAccount());
        assertNull(LoggedAccount.getInstance().getUserAuthenticated());
    }

    @Test
    public void savedLocationIsReadBack() {
        // 0 before any location is saved.
        assertEquals(0, LoggedAccount.getInstance().getLatitude(), 0);
        assertEquals(0, LoggedAccount.getInstance().getLongitude(), 0);

        LoggedAccount.getInstance().saveLocation(-23.5505199, -46.6333094);

        // The 1e-4 tolerance lets the stored coordinates read back without being exactly equal.
        assertEquals(-23.5505199, LoggedAccount.getInstance().getLatitude(), 1e-4);
        assertEquals(-46.6333094, LoggedAccount.getInstance().getLongitude(), 1e-4);
    }

    @Test
    public void savedUserIsRestoredWhenTheAppStarts() {
        LoggedAccount.getInstance().login(user("7"));

        // Running onCreate again loads the stored user as at app start.
        app.onCreate();

        assertTrue(LoggedAccount.getInstance().hasUserAccount());
        assertEquals("Sete", LoggedAccount.getInstance().getUserAccount().getUsername());
    }

    private static User user(String id) {
        // No password; these tests never send the user to the API.
        User u = new User("Sete", "sete@t2.com", null);
        u.setId(id);
        return u;
    }
}
