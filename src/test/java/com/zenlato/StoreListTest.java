/*
 * Robolectric tests of ListStoreActivity, the list of stores in one category. They also hold
 * layout(), which the other test classes use to force RecyclerView rows into existence. The tests
 * cover a grid tap that starts the list with the category, rows ordered nearest first from a saved
 * location with a different layout for the partner row, and an empty category that shows a panel
 * naming it. They also check that two open lists keep separate data, that a recycled row shows the
 * placeholder image, and that a failed load offers a retry. Each test starts the API first and
 * destroys the activities it built.
 */
package com.zenlato;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlato.login.LoggedAccount;
import com.zenlato.service.model.Category;
import com.zenlato.ui.category.CategoryActivity;
import com.zenlato.ui.store.ListStoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import api.ApiServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The store list of a category. */
@RunWith(RobolectricTestRunner.class)
public class StoreListTest {

    @Before
    public void setUp() {
        TestSupport.startApi();
    }

    /**
     * Robolectric runs no real layout pass, so this measures and lays the view out at exactly
     * 1080×4000 px to make a RecyclerView attach its rows; 4000 px is tall enough for all the rows
     * these tests read.
     */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    /**
     * Reads the description text of the i-th attached row, so layout() must have run first.
     */
    private static String name(RecyclerView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.description)).getText().toString();
    }

    private static ActivityController<ListStoreActivity> open(Intent intent) {
        return Robolectric.buildActivity(ListStoreActivity.class, intent).setup();
    }

    /**
     * Builds the intent with the Category extra under the key that the first test checks the grid
     * uses.
     */
    private static Intent listOf(String id, String name) {
        return new Intent(RuntimeEnvironment.getApplication(), ListStoreActivity.class)
                .putExtra("CATEGORY_SELECTED", new Category(id, name));
    }

    @Test
    public void tappedCategoryListsStoresNearSavedLocationNearestFirstOnTheirCards() {
        // Built without the launcher intent, unlike StartTest.
        ActivityController<CategoryActivity> home = Robolectric.buildActivity(CategoryActivity.class).setup();
        final RecyclerView grid = home.get().findViewById(R.id.my_recycler_view);
        TestSupport.waitFor(() -> grid.getAdapter().getItemCount() == 6);
        layout(grid);
        // Child 4 is the fifth tile, which is expected to be category "5".
        grid.getChildAt(4).performClick();
        Intent started = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(ListStoreActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("5", ((Category) started.getSerializableExtra("CATEGORY_SELECTED")).getId());
        home.pause().stop().destroy();

        // From Hortifruti Pinheiros the Mercados are: Hortifruti, Empório, Supermercado, then the
        // partner Mercado Central (from the seed location the partner would come first).
        LoggedAccount.getInstance().saveLocation(-23.5660, -46.6930);
        // Reuses the exact intent the grid started, after the new location was saved.
        ActivityController<ListStoreActivity> controller = open(started);
        final RecyclerView list = controller.get().findViewById(R.id.my_recycler_view);
        // The Mercados category has 4 stores.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 4);
        layout(list);
        // All 4 rows are attached, because the 4000 px height fits them.
        assertEquals(4, list.getChildCount());
        assertEquals("Hortifruti Pinheiros", name(list, 0));
        assertEquals("Empório Paulista", name(list, 1));
        assertEquals("Supermercado Vila Mariana", name(list, 2));
        // The partner row's text starts with the store name and continues after it.
        assertTrue(name(list, 3).startsWith("Mercado Central Cantareira a "));
        // The first three rows are FrameLayouts and the partner row is a RelativeLayout, so the
        // partner row uses a different item layout.
        for (int i = 0; i < 3; i++) {
            assertTrue(list.getChildAt(i) instanceof FrameLayout);
        }
        assertTrue(list.getChildAt(3) instanceof RelativeLayout);
        // The no-results panel stays hidden when there are stores.
        assertEquals(View.GONE, controller.get().findViewById(R.id.no_result_panel).getVisibility());
        controller.pause().stop().destroy();
    }

    @Test
    public void categoryWithoutStoresShowsPanelNamingIt() {
        // Category "6" has no stores, and its name mixes case and a symbol so the uppercasing can
        // be seen.
        ActivityController<ListStoreActivity> controller = open(listOf("6", "Livrarias 100%"));
        final ListStoreActivity activity = controller.get();
        TestSupport.waitFor(() -> activity.findViewById(R.id.no_result_panel).getVisibility() == View.VISIBLE);
        // The message is the not_results string, a space, then the category name in upper case.
        assertEquals(activity.getString(R.string.not_results) + " LIVRARIAS 100%",
                ((TextView) activity.findViewById(R.id.message_not_results)).getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void eachListKeepsItsStoresAndARowReboundToAStoreWithoutImageShowsThePlaceholder() {
        LoggedAccount.getInstance().saveLocation(-23.5660, -46.6930); // Hortifruti, Empório, Supermercado (no image), partner
        // The Mercados list stays alive while a second list is opened on top of it.
        ActivityController<ListStoreActivity> mercados = open(listOf("5", "Mercados"));
        final RecyclerView list = mercados.get().findViewById(R.id.my_recycler_view);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 4);
        ActivityController<ListStoreActivity> restaurantes = open(listOf("1", "Restaurantes"));
        final RecyclerView other = restaurantes.get().findViewById(R.id.my_recycler_view);
        TestSupport.waitFor(() -> other.getAdapter().getItemCount() == 3);
        // Still 4 after the Restaurantes list loaded 3, so each activity keeps its own store list.
        assertEquals(4, list.getAdapter().getItemCount());

        RecyclerView.Adapter adapter = list.getAdapter();
        // Builds a row of the view type of position 0 by hand, then binds it twice, as the
        // RecyclerView would.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 2); // as when scrolling recycles the row
        // Gives the image loading posted during bind 500 ms of looper time to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ImageView image = row.itemView.findViewById(R.id.imgItem);
        assertEquals(View.VISIBLE, image.getVisibility());
        // Position 2 has no image, so the row must show the no_image_min placeholder instead of
        // keeping position 0's picture.
        assertEquals(R.drawable.no_image_min, shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromResId());
        restaurantes.pause().stop().destroy();
        mercados.pause().stop().destroy();
    }

    @Test
    public void apiDownShowsRetryDialogAndTryAgainLoadsStores() {
        ActivityController<ListStoreActivity> controller;
        // Stops the server before opening the list; the finally block restarts it even if the wait
        // fails.
        ApiServer.stop();
        try {
            controller = open(listOf("1", "Restaurantes"));
            // Checks only the latest dialog, and passes when it is a showing AlertDialog with the
            // error_operation message.
            TestSupport.waitFor(() -> {
                Dialog d = ShadowDialog.getLatestDialog();
                return d instanceof AlertDialog && d.isShowing() && d.getContext().getString(R.string.error_operation)
                        .equals(((TextView) d.findViewById(android.R.id.message)).getText().toString());
            });
        } finally {
            ApiServer.start();
        }
        final RecyclerView list = controller.get().findViewById(R.id.my_recycler_view);
        // Nothing was loaded while the server was down.
        assertEquals(0, list.getAdapter().getItemCount());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the positive button is clicked, the retry reaches the restarted server and loads
        // the 3 Restaurantes stores.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3);
        controller.pause().stop().destroy();
    }
}
