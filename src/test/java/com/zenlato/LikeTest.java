/*
 * Checks the like button on StoreDetailActivity against the API and the local LikeDao. openStore
 * finds the store by id among the API's search results, opens its detail screen, stores the
 * controller so tearDown can destroy it, and waits for the content to show. Logged out, the like
 * button opens LoginActivity; logged in, a like is counted once per user and store.
 */
package com.zenlato;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenlato.login.LoggedAccount;
import com.zenlato.provider.LikeDao;
import com.zenlato.service.ApiService;
import com.zenlato.service.model.Likes;
import com.zenlato.service.model.ReturnResult;
import com.zenlato.service.model.Store;
import com.zenlato.service.model.User;
import com.zenlato.ui.login.LoginActivity;
import com.zenlato.ui.store.StoreDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Like a store from its detail screen. */
@RunWith(RobolectricTestRunner.class)
public class LikeTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<StoreDetailActivity> screen;

    @Before
    public void setUp() {
        TestSupport.startApi();
    }

    @After
    public void tearDown() {
        // Destroys the detail screen that openStore created for this test.
        if (screen != null) screen.pause().stop().destroy();
    }

    @Test
    public void likeAsksToLogInWhenLoggedOut() throws Exception {
        StoreDetailActivity a = openStore("12");
        while (shadowOf(app).getNextStartedActivity() != null) ;

        a.findViewById(R.id.layout_likes).performClick();

        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void oneLikePerUserAndStore() throws Exception {
        // A new account with a nanoTime-based e-mail, so this user has never liked store 12.
        ReturnResult r = ApiService.build().saveUser(new User("Curtidor", "like" + System.nanoTime() + "@t2.com", "segredo")).execute().body();
        // The save result carries the user as a generic object, converted to a User here.
        User user = ApiService.getObject(ApiService.toJsonObject(r.getObject()), User.class);
        LoggedAccount.getInstance().login(user);
        StoreDetailActivity a = openStore("12");
        TextView count = a.findViewById(R.id.txtLikes);
        // The label reads like "5 curtidas"; the count is the text before the first space.
        long before = Long.parseLong(count.getText().toString().split(" ")[0]);

        a.findViewById(R.id.layout_likes).performClick();
        // The like request has finished once the progress view is hidden again.
        TestSupport.waitFor(() -> a.findViewById(R.id.progressLike).getVisibility() == View.GONE);

        // The label grows by exactly one and the like is stored locally.
        assertEquals((before + 1) + " curtidas", count.getText().toString());
        assertTrue(LikeDao.hasLike(app, new Likes(user.getId(), "12")));

        a.findViewById(R.id.layout_likes).performClick();
        // no request in flight: the spinner is already hidden again
        assertEquals(View.GONE, a.findViewById(R.id.progressLike).getVisibility());
    }

    /**
     * Searches with no category and keeps the store whose id matches; store stays null if none
     * matches.
     */
    private StoreDetailActivity openStore(String id) throws Exception {
        Store store = null;
        for (Store s : ApiService.build().searchStores(TestSupport.LAT, TestSupport.LNG, null, null).execute().body())
            if (s.getId().equals(id)) store = s;
        screen = Robolectric.buildActivity(StoreDetailActivity.class,
                new Intent(app, StoreDetailActivity.class).putExtra("STORE_SELECTED", store)).setup();
        StoreDetailActivity a = screen.get();
        // The content is visible only once the screen has finished loading.
        TestSupport.waitFor(() -> a.findViewById(R.id.coordinator_layout).getVisibility() == View.VISIBLE);
        return a;
    }
}
