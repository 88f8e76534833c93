/*
 * Robolectric tests of the store detail screen, reached the way a user reaches it. A
 * ListStoreActivity is opened for the Restaurantes category, a view in one of its rows is clicked,
 * and the intent it started is used to build StoreDetailActivity. That helper fills the shared
 * controller and activity fields, which text() and the asserts then read. The first test checks
 * the intent extras, the texts loaded for a partner store, its badge, the map camera and single
 * marker, and a photo dialog that survives a recreate. The second checks what is hidden for a
 * store without an image or an e-mail.
 */
package com.zenlato;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.zenlato.service.model.Category;
import com.zenlato.service.model.Store;
import com.zenlato.ui.store.DetailPhotoStoreDetail;
import com.zenlato.ui.store.ListStoreActivity;
import com.zenlato.ui.store.StoreDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The store detail, opened by tapping a store in the list. */
@RunWith(RobolectricTestRunner.class)
public class StoreDetailTest {

    /**
     * Set by tapStoreAndOpen; null until then, so every test calls that first.
     */
    private ActivityController<StoreDetailActivity> controller;
    /**
     * The detail instance being checked, from the same call.
     */
    private StoreDetailActivity activity;

    @Before
    public void setUp() {
        // Also saves the seed location, which fixes the order of the list rows that the row
        // indexes below depend on.
        TestSupport.startApi();
    }

    /**
     * In the Restaurantes list (from the seed location: Sabor da Liberdade, Cantina Bela Vista,
     * Empório Paulista) taps a view of a row, then opens the detail it starts.
     */
    private Intent tapStoreAndOpen(int row, int viewId) {
        // Opens the list the way the category grid does, passing the category under
        // "CATEGORY_SELECTED".
        ActivityController<ListStoreActivity> list = Robolectric.buildActivity(ListStoreActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ListStoreActivity.class)
                        .putExtra("CATEGORY_SELECTED", new Category("1", "Restaurantes"))).setup();
        final RecyclerView rv = list.get().findViewById(R.id.my_recycler_view);
        // The Restaurantes category has 3 stores, and the wait lasts until all 3 are loaded.
        TestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 3);
        // Layout is needed so the rows exist as child views to click.
        StoreListTest.layout(rv);
        // viewId picks what is tapped: the image in the first test and the whole row in the
        // second. Both are expected to start the detail.
        rv.getChildAt(row).findViewById(viewId).performClick();
        // Takes the intent the click started; the list is then destroyed before the detail is
        // built from that intent.
        Intent started = shadowOf(list.get()).getNextStartedActivity();
        list.pause().stop().destroy();

        controller = Robolectric.buildActivity(StoreDetailActivity.class, started).setup();
        activity = controller.get();
        // The test treats coordinator_layout becoming visible as the sign that the detail's data
        // has been loaded and shown.
        TestSupport.waitFor(() -> activity.findViewById(R.id.coordinator_layout).getVisibility() == View.VISIBLE);
        // Runs any remaining posted work, such as view updates queued after the load, before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the intent so the tests can check the extras it carried.
        return started;
    }

    /**
     * Only valid after tapStoreAndOpen, and only for views that are TextViews.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void partnerStoreDetailFromApiWithBadgeMapMarkerAndPhoto() {
        // Taps the image of row 1 in this order.
        Intent intent = tapStoreAndOpen(1, R.id.imgItem);
        // The Store extra is the tapped one, and INDEX carries its row position, here 1.
        assertEquals("1", ((Store) intent.getSerializableExtra("STORE_SELECTED")).getId());
        assertEquals(1, intent.getIntExtra("INDEX", -1));
        assertEquals("Cantina Bela Vista", text(R.id.tv_name_store));
        assertEquals("Restaurantes", text(R.id.tv_category_store));
        // The description view holds both the store description and the address checked on the
        // next line.
        assertTrue(text(R.id.tv_desc_store).contains("Massas caseiras e pizzas no forno a lenha desde 1978."));
        assertTrue(text(R.id.tv_desc_store).contains("Rua Treze de Maio, 820 - Bela Vista, São Paulo - SP"));
        assertEquals("(11) 3251-1001", text(R.id.tv_store_phone));
        // The partner badge is shown for this store.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vip).getVisibility());

        MapView mapView = activity.findViewById(R.id.map);
        List<GoogleMap> maps = new ArrayList<>();
        // Collects the map handed to the callback; the idle that follows lets the callback run.
        mapView.getMapAsync(maps::add);
        shadowOf(Looper.getMainLooper()).idle();
        LatLng cantina = new LatLng(-23.5587, -46.6450);
        // The camera is centred on the store's coordinates.
        assertEquals(cantina, maps.get(0).getCameraPosition().target);
        List<Marker> markers = new ArrayList<>();
        // Markers are looked for as MapView child views tagged with a Marker; exactly one is
        // expected, at the store's position.
        for (int i = 0; i < mapView.getChildCount(); i++) {
            if (mapView.getChildAt(i).getTag() instanceof Marker) {
                markers.add((Marker) mapView.getChildAt(i).getTag());
            }
        }
        assertEquals(1, markers.size());
        assertEquals(cantina, markers.get(0).getPosition());

        // Tapping the photo opens DetailPhotoStoreDetail under the tag "SIDialog".
        activity.findViewById(R.id.iv_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment photo = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SIDialog");
        assertTrue(photo instanceof DetailPhotoStoreDetail);
        Dialog dialog = photo.getDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Cantina Bela Vista", ((TextView) dialog.findViewById(R.id.name_store)).getText().toString());

        controller.recreate(); // rotation: the system rebuilds the photo dialog
        shadowOf(Looper.getMainLooper()).idle();
        // Looked up again in the new activity's fragment manager, because the old reference
        // belongs to the destroyed instance; the name must still be shown after the rebuild.
        photo = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("SIDialog");
        assertEquals("Cantina Bela Vista", ((TextView) photo.getDialog().findViewById(R.id.name_store)).getText().toString());
    }

    @Test
    public void compactStoreWithoutImageHasNoBadgeNoPhotoAndHidesMissingContacts() {
        // Taps the whole of row 0.
        Intent intent = tapStoreAndOpen(0, R.id.store_item);
        // Row 0 gives store "2" and INDEX 0.
        assertEquals("2", ((Store) intent.getSerializableExtra("STORE_SELECTED")).getId());
        assertEquals(0, intent.getIntExtra("INDEX", -1));
        assertEquals("Sabor da Liberdade", text(R.id.tv_name_store));
        // A store that is not a partner gets no badge.
        assertEquals(View.GONE, activity.findViewById(R.id.vip).getVisibility());
        // Without an image, the photo view is removed, not left empty.
        assertEquals(View.GONE, activity.findViewById(R.id.iv_photo).getVisibility());
        assertEquals("(11) 3207-1002", text(R.id.tv_store_phone));
        // A contact field with no value is hidden, while the phone, which has one, still shows.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_store_email).getVisibility());
    }
}
