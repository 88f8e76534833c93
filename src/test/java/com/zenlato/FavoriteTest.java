/*
 * Checks the favourite heart on the store list's partner card and on the store detail, against the
 * API, the local FavoriteDao and EventBus events. setUp starts the API and registers this
 * instance, so the two @Subscribe methods record every UpdateItemList and UpdateTabFavoritesEvent
 * posted during a test. tearDown unregisters it and destroys whichever screen the helpers stored
 * in the screen field. heart reads which resource an ImageView was drawn from, after letting
 * delayed image loads run. The helpers open a screen and wait for a grey heart, so each test
 * starts from a known state.
 */
package com.zenlato;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zenlato.event.UpdateItemList;
import com.zenlato.event.UpdateTabFavoritesEvent;
import com.zenlato.login.LoggedAccount;
import com.zenlato.provider.FavoriteDao;
import com.zenlato.service.ApiService;
import com.zenlato.service.model.Category;
import com.zenlato.service.model.Favorite;
import com.zenlato.service.model.FavoriteStore;
import com.zenlato.service.model.Store;
import com.zenlato.service.model.User;
import com.zenlato.ui.login.LoginActivity;
import com.zenlato.ui.store.ListStoreActivity;
import com.zenlato.ui.store.StoreDetailActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The heart on the store detail and on a partner card of the store list, also after logging in (e-mail or Facebook). */
@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled in posting order by the two on(...) handlers; the detail test counts and casts its
     * entries.
     */
    private final List<Object> events = new ArrayList<>();
    /**
     * Set by openRestaurantsLoggedOut or openDetailOfStore3; null when a test opens neither, which
     * tearDown checks.
     */
    private ActivityController<?> screen;

    @Subscribe
    public void on(UpdateItemList e) { events.add(e); }

    @Subscribe
    public void on(UpdateTabFavoritesEvent e) { events.add(e); }

    @Before
    public void setUp() {
        TestSupport.startApi();
        // Registered before each test so events posted during it are recorded.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // EventBus keeps registered subscribers, so unregister or this instance would keep
        // receiving events after the test.
        EventBus.getDefault().unregister(this);
        if (screen != null) screen.pause().stop().destroy();
    }

    @Test
    public void heartOnTheStoreListAsksToLogInThenShowsTheFavouritesCachedAtLogin() throws Exception {
        User user = ProfileTest.loginNewUser();
        // Store 1 is favourited on the API before logging out, so logging in through the heart has
        // to fetch it.
        ApiService.build().favorite(new Favorite(user.getId(), "1")).execute();
        LoggedAccount.getInstance().logout();
        RecyclerView list = openRestaurantsLoggedOut();
        while (shadowOf(app).getNextStartedActivity() != null) ;

        partnerCard(list).findViewById(R.id.layout_Favorite).performClick();

        Intent started = shadowOf(app).getNextStartedActivity();
        // Logged out, the heart opens LoginActivity instead of favouriting.
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        // Built with the intent the heart started, so the login screen gets whatever extras it
        // carried.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(user.getEmail());
        ((EditText) login.findViewById(R.id.password)).setText("senha123");
        login.findViewById(R.id.btnLogin).performClick();
        TestSupport.waitFor(login::isFinishing);

        // After logging in, the open list turns store 1's heart red without being reopened.
        TestSupport.waitFor(() -> heart(partnerCard(list).findViewById(R.id.iconFavorite)) == R.mipmap.ic_heart_red);
        partnerCard(list).findViewById(R.id.layout_Favorite).performClick();
        TestSupport.waitFor(() -> heart(partnerCard(list).findViewById(R.id.iconFavorite)) == R.mipmap.ic_heart_outline_grey);
        assertFalse(apiFavourites(user.getId()).contains("1"));
        assertFalse(FavoriteDao.hasFavorite(app, new Favorite(user.getId(), "1")));
    }

    @Test
    public void heartOnTheStoreListShowsTheFavouritesSavedAtFacebookLogin() throws Exception {
        String facebookId = "fb" + System.nanoTime();
        FacebookLoginTest.signIn(facebookId);
        TestSupport.waitFor(() -> LoggedAccount.getInstance().getIdUserAuthenticated() != null);
        // Favourited on the API under the id the Facebook sign-in produced.
        ApiService.build().favorite(new Favorite(LoggedAccount.getInstance().getIdUserAuthenticated(), "1")).execute();
        LoggedAccount.getInstance().logout();
        RecyclerView list = openRestaurantsLoggedOut();

        // Signing in again with the same Facebook id must map to the same user, whose favourite
        // then shows on the list.
        FacebookLoginTest.signIn(facebookId);

        TestSupport.waitFor(() -> heart(partnerCard(list).findViewById(R.id.iconFavorite)) == R.mipmap.ic_heart_red);
    }

    /** The store list of category 1, with the partner card's heart grey. */
    private RecyclerView openRestaurantsLoggedOut() {
        // Category "1" is Restaurantes; the list loads asynchronously, hence the waits below.
        screen = Robolectric.buildActivity(ListStoreActivity.class, new Intent(app, ListStoreActivity.class)
                .putExtra("CATEGORY_SELECTED", new Category("1", "Restaurantes"))).setup();
        RecyclerView list = screen.get().findViewById(R.id.my_recycler_view);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Logged out, the heart starts grey; tests then look for the change to red.
        TestSupport.waitFor(() -> heart(partnerCard(list).findViewById(R.id.iconFavorite)) == R.mipmap.ic_heart_outline_grey);
        return list;
    }

    /** The category's one partner card (store 1), the only one with a heart, after a layout pass. */
    private static View partnerCard(RecyclerView list) {
        // Lays the list out so its children exist before they are searched.
        ProfileTest.layout(list);
        int i = 0;
        while (list.getChildAt(i).findViewById(R.id.layout_Favorite) == null) i++;
        return list.getChildAt(i);
    }

    /** The detail of store 3 (third in Restaurantes), once its heart is drawn grey. */
    private StoreDetailActivity openDetailOfStore3() throws Exception {
        Store store = ApiService.build().searchStores(TestSupport.LAT, TestSupport.LNG, "1", null).execute().body().get(2);
        assertEquals("3", store.getId());
        screen = Robolectric.buildActivity(StoreDetailActivity.class, new Intent(app, StoreDetailActivity.class)
                .putExtra("STORE_SELECTED", store).putExtra("INDEX", 2)).setup();
        StoreDetailActivity a = (StoreDetailActivity) screen.get();
        // The detail content becomes visible only after it has loaded.
        TestSupport.waitFor(() -> a.findViewById(R.id.coordinator_layout).getVisibility() == View.VISIBLE);
        TestSupport.waitFor(() -> heart(a.findViewById(R.id.iconFavorite)) == R.mipmap.ic_heart_outline_grey);
        return a;
    }

    @Test
    public void heartOnTheDetailStaysGreyWhenTheApiRefuses() throws Exception {
        // Logged in locally without asking the API, so the favourite request goes out with an id
        // the API refuses.
        User unknown = new User();
        unknown.setId("404"); // no such account on the API, which answers 404
        LoggedAccount.getInstance().login(unknown);
        StoreDetailActivity a = openDetailOfStore3();
        a.findViewById(R.id.layout_Favorite).performClick();
        // The progress view hidden again means the favourite request has finished.
        TestSupport.waitFor(() -> a.findViewById(R.id.progressFavorite).getVisibility() == View.GONE);
        assertEquals(R.mipmap.ic_heart_outline_grey, heart(a.findViewById(R.id.iconFavorite)));
        assertFalse(FavoriteDao.hasFavorite(app, new Favorite("404", "3")));
        // A refused favourite posts no events.
        assertTrue(events.isEmpty());
    }

    @Test
    public void heartOnTheDetailFavouritesAndUnfavouritesTheStore() throws Exception {
        String user = ProfileTest.loginNewUser().getId();
        StoreDetailActivity a = openDetailOfStore3();
        ImageView icon = a.findViewById(R.id.iconFavorite);

        a.findViewById(R.id.layout_Favorite).performClick();
        TestSupport.waitFor(() -> heart(icon) == R.mipmap.ic_heart_red);

        assertTrue(apiFavourites(user).contains("3"));
        assertTrue(FavoriteDao.hasFavorite(app, new Favorite(user, "3")));
        // One favourite posts two events, the first an UpdateItemList with index 2 from the INDEX
        // extra.
        assertEquals(2, events.size());
        assertEquals(2, ((UpdateItemList) events.get(0)).index);

        a.findViewById(R.id.layout_Favorite).performClick();
        TestSupport.waitFor(() -> heart(icon) == R.mipmap.ic_heart_outline_grey);

        assertFalse(apiFavourites(user).contains("3"));
        assertFalse(LoggedAccount.getInstance().containsFavorite("3"));
        // The unfavourite posts two more, four in all.
        assertEquals(4, events.size());
    }

    /** The heart's picture; Picasso hands results over in batches on a delay, so let time pass. */
    private static int heart(ImageView icon) {
        // Moves the paused main looper's clock 250 ms forward so delayed posts run before the
        // drawable is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // The shadow bitmap tells which resource it was decoded from; 0 means the icon holds no
        // BitmapDrawable.
        return icon.getDrawable() instanceof BitmapDrawable
                ? shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromResId() : 0;
    }

    private static List<String> apiFavourites(String user) throws Exception {
        List<String> ids = new ArrayList<>();
        // Collects the store ids of the user's favourites as the API lists them.
        for (FavoriteStore f : ApiService.build().getStoresFavorites(user).execute().body()) ids.add(f.getStore());
        return ids;
    }
}
