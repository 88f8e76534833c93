/*
 * Checks the profile screen's two tabs under Robolectric with the API running. The favourites tab
 * is filled from the API for the logged-in user and reloads on an UpdateTabFavoritesEvent. The
 * messages tab is filled from the local notification store through NotificationDao, and the second
 * tab's badge shows how many rows are unread. Tests fill that store with storeMessages, find a
 * tab's RecyclerView through tabList, and read row and tab text through small helpers that need
 * the views laid out first.
 */
package com.zenlato;

import android.app.Activity;
import android.content.*;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenlato.adapter.ViewPagerAdapter;
import com.zenlato.event.UpdateTabFavoritesEvent;
import com.zenlato.provider.NotificationDao;
import com.zenlato.provider.ZenlatoContract;
import com.zenlato.service.ApiService;
import com.zenlato.service.model.*;
import com.zenlato.ui.notification.DetailNotificationActivity;
import com.zenlato.ui.profile.*;
import com.zenlato.ui.store.StoreDetailActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The profile's Favourites and Messages tabs, and the unread badge rule. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTabsTest {

    /**
     * Application context for the content resolver and NotificationDao, which read the same store
     * the app under test writes.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.startApi();
    }

    @After
    public void tearDown() {
        // Profile screens are opened through ProfileTest.open, so its shared list is closed here.
        ProfileTest.closeAll();
    }

    @Test
    public void favouritesTabListsTheUsersFavouritesAndATapOpensTheStore() throws Exception {
        TestSupport.loginSeedUser();
        Activity profile = ProfileTest.open(UserProfileActivity.class, null);
        TabLayout tabs = profile.findViewById(R.id.tabs);
        // Exactly two tabs: favourites at index 0 and messages at index 1, the indexes the helpers
        // use.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Favoritos", tabText(tabs, 0, R.id.title_tab));
        assertEquals("Mensagens", tabText(tabs, 1, R.id.title_tab));

        RecyclerView list = tabList(profile, TabFavoritesFragment.class);
        // The seed user has two favourites on the API; the adapter fills after the reply, so the
        // test waits on its count.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Rows exist only after layout; without it getChildAt below returns null.
        ProfileTest.layout(list);
        assertEquals("Cantina Bela Vista", rowText(list, 0, R.id.description));
        assertEquals("Drogaria Sé", rowText(list, 1, R.id.description));
        list.getChildAt(0).performClick();
        Intent open = shadowOf(profile).getNextStartedActivity();
        assertEquals(StoreDetailActivity.class.getName(), open.getComponent().getClassName());
        // The row passes the whole Store as a serializable extra; id 1 is the first row's store.
        assertEquals("1", ((Store) open.getSerializableExtra("STORE_SELECTED")).getId());
    }

    @Test
    public void favouritesTabShowsTheEmptyPanelAndReloadsOnUpdateEvent() throws Exception {
        // A new account starts with no favourites, so the empty panel must appear.
        User user = ProfileTest.loginNewUser();
        Activity profile = ProfileTest.open(UserProfileActivity.class, null);
        RecyclerView list = tabList(profile, TabFavoritesFragment.class);
        // The empty panel sits beside the list in the tab page, so it is looked up from the list's
        // parent.
        View panel = ((View) list.getParent()).findViewById(R.id.no_itens_panel);
        TestSupport.waitFor(() -> panel.getVisibility() == View.VISIBLE);

        // Adding store 4 as a favourite straight through the API leaves the screen as it was; only
        // the posted event makes the tab reload.
        ApiService.build().favorite(new Favorite(user.getId(), "4")).execute();
        EventBus.getDefault().post(new UpdateTabFavoritesEvent());
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Once a row exists, the empty panel is hidden.
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void messagesTabListsStoredMessagesNewestFirstAndOpeningOneRefreshesTheUnreadBadge() throws Exception {
        TestSupport.loginSeedUser();
        // Three messages: two unread (status 0) and one read (status 1).
        storeMessages(1, "1", "Boas-vindas", "0");
        storeMessages(1, "2", "Promoção", "0");
        storeMessages(1, "3", "Já lida", "1");
        Activity profile = ProfileTest.open(UserProfileActivity.class, null);
        RecyclerView list = tabList(profile, TabNotificationFragment.class);
        ProfileTest.layout(list);
        // All three rows show, whatever their read state.
        assertEquals(3, list.getChildCount());
        // Newest first: message 3, the last inserted, is on top.
        assertEquals("Já lida", rowText(list, 0, R.id.notification_title));
        assertEquals("Promoção", rowText(list, 1, R.id.notification_title));
        assertEquals("Boas-vindas", rowText(list, 2, R.id.notification_title));
        TabLayout tabs = profile.findViewById(R.id.tabs);
        // The badge counts only unread rows, here 2 of the 3.
        assertEquals("2", tabText(tabs, 1, R.id.badge));

        // The listener is on the row's inner item view, so the click goes there.
        list.getChildAt(1).findViewById(R.id.notification_item).performClick(); // open it from the tab
        Intent open = shadowOf(profile).getNextStartedActivity();
        // The started intent carries the Notification under MESSAGE; row 1 holds message 2.
        assertEquals("2", ((Notification) open.getSerializableExtra("MESSAGE")).getIdNofication());
        // Opening the detail screen with that intent marks message 2 read, so the unread count
        // goes from 2 to 1 and the still-open profile's badge follows.
        ProfileTest.open(DetailNotificationActivity.class, open);
        assertEquals(1, NotificationDao.count(app));
        assertEquals("1", tabText(tabs, 1, R.id.badge));
    }

    @Test
    public void badgeShowsOneInTheSingularHidesAtNoneAndCapsAtPlus99() throws Exception {
        TestSupport.loginSeedUser();
        TabLayout tabs = ProfileTest.open(UserProfileActivity.class, null).findViewById(R.id.tabs);
        // The badge view is kept so its visibility can be checked after each change.
        View badge = tabs.getTabAt(1).getCustomView().findViewById(R.id.badge);

        storeMessages(1, "1", "Uma", "0");
        // setupBadge takes only a context and sets the badge from the store's current state, so it
        // is called again after each change.
        ViewPagerAdapter.setupBadge(app);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", tabText(tabs, 1, R.id.badge));
        // With one unread message the tab title switches to the R.string.message text, the
        // singular form.
        assertEquals(app.getString(R.string.message), tabText(tabs, 1, R.id.title_tab));

        ContentValues read = new ContentValues();
        read.put("status_notification", "1");
        // No selection, so every stored message is marked read and the unread count drops to zero.
        app.getContentResolver().update(ZenlatoContract.Notifications.CONTENT_URI, read, null, null);
        ViewPagerAdapter.setupBadge(app);
        // At zero the badge hides and the plural title returns.
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals("Mensagens", tabText(tabs, 1, R.id.title_tab));

        // A hundred unread messages with ids m0 to m99.
        storeMessages(100, "m", "Muitas", "0");
        ViewPagerAdapter.setupBadge(app);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // 100 unread shows as the capped +99.
        assertEquals("+99", tabText(tabs, 1, R.id.badge));
    }

    /**
     * A single message keeps the id as given; a batch gets the id plus its index, so ids differ.
     */
    private void storeMessages(int count, String id, String title, String status) {
        List<Notification> messages = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Notification n = new Notification();
            n.setIdNofication(count == 1 ? id : id + i);
            n.setTitle(title);
            n.setMessage("Mensagem " + title);
            n.setStatus(status);
            messages.add(n);
        }
        NotificationDao.insertNotifications(app, messages);
    }

    private static String tabText(TabLayout tabs, int tab, int id) {
        // Tabs use custom views, so text is read from a child of the tab's custom view, such as
        // title_tab or badge.
        return ((TextView) tabs.getTabAt(tab).getCustomView().findViewById(id)).getText().toString();
    }

    private static String rowText(RecyclerView list, int row, int id) {
        // Reads a laid-out child, so the list must have been laid out before.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** The list of the tab's page; laying the screen out makes the ViewPager create its pages. */
    static RecyclerView tabList(Activity profile, Class<? extends Fragment> type) {
        ProfileTest.layout(profile.getWindow().getDecorView());
        // The first fragment of the requested class is taken.
        for (Fragment f : ((FragmentActivity) profile).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                // Each tab page's list has the id rv_items, so the fragment found decides which
                // list comes back.
                return f.getView().findViewById(R.id.rv_items);
            }
        }
        // An AssertionError makes a missing page a test failure instead of a null list later.
        throw new AssertionError("no " + type.getSimpleName());
    }
}
