/*
 * Checks the share and contact actions by reading the intent wrapped in the chooser each screen
 * starts. The store share comes from the detail screen of a store fetched from the API; the app
 * share and e-mail contact come from the home screen's floating menu. Expected texts are built
 * from the same string resources the app uses.
 */
package com.zenlato;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zenlato.service.ApiService;
import com.zenlato.service.model.Store;
import com.zenlato.ui.category.CategoryActivity;
import com.zenlato.ui.store.StoreDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Share a store, share the app, contact by e-mail. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.startApi();
    }

    /** The intent inside the chooser the activity started last. */
    private static Intent chosen(Activity activity) {
        // Takes the next started intent, so it must be called right after the click that started
        // the chooser.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The real intent travels inside the chooser under EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareStoreFromDetailSendsNameAndAppLink() throws Exception {
        // The second store returned for category 1 near the test location is the cantina.
        Store cantina = ApiService.build().searchStores(TestSupport.LAT, TestSupport.LNG, "1", null).execute().body().get(1);
        // The store is given a category name before it is passed to the detail screen.
        cantina.setCategory(new String[]{"Restaurantes"});
        final StoreDetailActivity activity = Robolectric.buildActivity(StoreDetailActivity.class,
                new Intent(app, StoreDetailActivity.class).putExtra("STORE_SELECTED", cantina)).setup().get();
        // The detail content stays hidden until loading ends; waiting keeps the tap from coming
        // too early.
        TestSupport.waitFor(() -> activity.findViewById(R.id.coordinator_layout).getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.layout_Shared).performClick();
        Intent send = chosen(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The store name fills the share message, followed by one space and the app link.
        assertEquals(String.format(app.getString(R.string.msg_share_store), "Cantina Bela Vista") + " "
                + app.getString(R.string.app_url_store), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void fabMenuSharesTheAppAndOpensContactEmail() {
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        activity.findViewById(R.id.fab_shared).performClick();
        Intent send = chosen(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The app share joins message and link with four spaces, not the single space of the store
        // share.
        assertEquals(app.getString(R.string.msg_share) + "    " + app.getString(R.string.app_url_store),
                send.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.fab_contact).performClick();
        Intent email = chosen(activity);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // Contact uses a mailto URI with the address from resources, and the subject goes as an
        // extra.
        assertEquals(Uri.parse("mailto:" + app.getString(R.string.app_email)), email.getData());
        assertEquals(app.getString(R.string.app_email_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
