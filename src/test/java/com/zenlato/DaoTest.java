/*
 * Robolectric tests of FavoriteDao, LikeDao and NotificationDao, using the application context.
 * Each test writes rows and reads them back through the DAO's list, has and count calls. The
 * helpers fav and push build the model objects the DAOs take.
 */
package com.zenlato;

import android.content.Context;

import com.zenlato.provider.FavoriteDao;
import com.zenlato.provider.LikeDao;
import com.zenlato.provider.NotificationDao;
import com.zenlato.service.model.Favorite;
import com.zenlato.service.model.FavoriteStore;
import com.zenlato.service.model.Likes;
import com.zenlato.service.model.Notification;
import com.zenlato.service.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

/** The local tables, through the content provider. */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void favouritesAreReplacedOnLogin() {
        // Row "7:old" must disappear and row "8:other" must survive the login of user 7.
        FavoriteDao.insertFavorite(app, new Favorite("7", "old"));
        FavoriteDao.insertFavorite(app, new Favorite("8", "other"));
        User user = new User();
        user.setId("7");
        // The store list holds a duplicate "2" and a padded " 5 ". The assertions below expect one
        // row each, as "7:2" and "7:5".
        user.setListFavorites(Arrays.asList(fav("2"), fav(" 5 "), fav("2")));

        FavoriteDao.setupFavorite(app, user);

        assertEquals(Arrays.asList("7:2", "7:5"), rows("7"));
        assertEquals(Arrays.asList("8:other"), rows("8"));
        // Padding on either the user or the store must not stop the match.
        assertTrue(FavoriteDao.hasFavorite(app, new Favorite(" 7", "5 ")));
        assertFalse(FavoriteDao.hasFavorite(app, new Favorite("7", "old")));
    }

    private List<String> rows(String user) {
        List<String> rows = new ArrayList<>();
        for (Favorite f : FavoriteDao.listAll(app, user)) rows.add(f.getUser() + ":" + f.getStore());
        // Sorting keeps the assertions independent of the order in which rows come back.
        rows.sort(null);
        return rows;
    }

    @Test
    public void oneLikePerUserAndStore() {
        LikeDao.insertLikes(app, Arrays.asList(new Likes("7", "3")));

        assertTrue(LikeDao.hasLike(app, new Likes("7", "3")));
        assertFalse(LikeDao.hasLike(app, new Likes("7", "4")));
        // A like must match on both user and store, not on just one of them.
        assertFalse(LikeDao.hasLike(app, new Likes("8", "3")));
    }

    @Test
    public void notificationsNewestFirstAndUnreadCount() {
        // The ids go in out of order. Status "0" counts as unread here.
        NotificationDao.insertNotifications(app, Arrays.asList(
                push("1700000000100", "0"), push("1700000000300", "0"), push("1700000000200", "1"), push("999", "1")));

        List<String> ids = new ArrayList<>();
        for (Notification n : NotificationDao.listAll(app)) ids.add(n.getIdNofication());
        // "999" comes last, so the order is by numeric value: compared as text in descending
        // order, it would come first.
        assertEquals(Arrays.asList("1700000000300", "1700000000200", "1700000000100", "999"), ids);
        assertEquals(2, NotificationDao.count(app));

        Notification edited = push("1700000000200", null);
        edited.setTitle("Oferta nova");
        NotificationDao.update(app, edited);
        assertEquals("Oferta nova", NotificationDao.listAll(app).get(1).getTitle());

        // Only the id is given, with a null status. Of the unread "…100" and "…300", marking
        // "…300" leaves a count of one.
        NotificationDao.markRead(app, push("1700000000300", null));

        assertEquals(1, NotificationDao.count(app));
        assertEquals("1", NotificationDao.listAll(app).get(0).getStatus());
        assertEquals("0", NotificationDao.listAll(app).get(2).getStatus());
    }

    private static FavoriteStore fav(String store) {
        FavoriteStore f = new FavoriteStore();
        f.setStore(store);
        return f;
    }

    private static Notification push(String id, String status) {
        Notification n = new Notification();
        n.setIdNofication(id);
        n.setStatus(status);
        n.setTitle("Oferta " + id);
        return n;
    }
}
