/*
 * Drives the suggest-a-store flow end to end under Robolectric: the new-store button on the
 * category screen, the IndicateStoreActivity form, and the MapDialog used to pick a position.
 * Tests log in the seed user, grant fine location, open the form and wait for the category spinner
 * to load. The map tests find markers as child views of a MapView tagged with a Marker. Saving is
 * checked by the success dialog's message, and lastIndication then reads what the API received.
 * setUp switches Robolectric to real spinner selection and tearDown clears that property and
 * closes the screens opened through ProfileTest.
 */
package com.zenlato;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.maps.*;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.zenlato.login.LoggedAccount;
import com.zenlato.service.model.Category;
import com.zenlato.ui.category.CategoryActivity;
import com.zenlato.ui.login.LoginActivity;
import com.zenlato.ui.store.IndicateStoreActivity;
import com.zenlato.ui.store.MapDialog;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import api.ApiServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Suggest a store (categories, position picked in MapDialog, photo, checks, API). */
@RunWith(RobolectricTestRunner.class)
public class IndicateStoreTest {

    @Before
    public void setUp() {
        TestSupport.startApi();
        // Spinner selections as on a device (Robolectric otherwise reports them without the row's view).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void tearDown() {
        // Cleared so tests run afterwards get Robolectric's default spinner behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        ProfileTest.closeAll();
    }

    @Test
    public void newStoreFabOpensLoginWhenLoggedOutAndTheFormWhenLoggedIn() throws Exception {
        Activity home = ProfileTest.open(CategoryActivity.class, null);
        home.findViewById(R.id.fab_new_store).performClick();
        // Logged out, the button starts LoginActivity; after loginSeedUser the same button starts
        // the form.
        assertEquals(LoginActivity.class.getName(), ProfileTest.nextStarted(home));
        TestSupport.loginSeedUser();
        home.findViewById(R.id.fab_new_store).performClick();
        assertEquals(IndicateStoreActivity.class.getName(), ProfileTest.nextStarted(home));
    }

    @Test
    public void suggestionWithMapPositionCategoryAndPhotoReachesTheApi() throws Exception {
        Activity form = openForm();
        Spinner categories = form.findViewById(R.id.tv_category_store);
        // Seven rows: the "Selecione" prompt at 0 and the categories after it.
        assertEquals(7, categories.getAdapter().getCount());
        assertEquals("Selecione", ((Category) categories.getAdapter().getItem(0)).getDescription());

        MapView smallMap = form.findViewById(R.id.map);
        // Clicking the small map opens MapDialog under the tag "SIDialog"; idle runs the fragment
        // transaction so it can be found.
        smallMap.performClick();
        idle();
        Dialog dialog = ((MapDialog) ((FragmentActivity) form).getSupportFragmentManager().findFragmentByTag("SIDialog")).getDialog();
        MapView map = dialog.findViewById(R.id.map);
        // A one-slot array because the lambda can only assign to an element of an effectively
        // final variable.
        GoogleMap[] google = new GoogleMap[1];
        map.getMapAsync(m -> google[0] = m);
        idle();
        LatLng picked = new LatLng(-23.5614, -46.6559);
        // Clicking the map places the marker at the camera target, so moving the camera chooses
        // where the tap lands.
        google[0].moveCamera(CameraUpdateFactory.newLatLng(picked));
        map.performClick();
        assertEquals(picked, onlyMarker(map));
        LatLng dragged = new LatLng(-23.5620, -46.6570);
        google[0].moveCamera(CameraUpdateFactory.newLatLng(dragged));
        for (int i = 0; i < map.getChildCount(); i++) { // drags the tapped marker to the camera target
            if (map.getChildAt(i).getTag() instanceof Marker) map.getChildAt(i).performLongClick();
        }
        assertEquals(dragged, onlyMarker(map));
        ((EditText) dialog.findViewById(R.id.search_adress)).setText("Avenida Paulista, 1000");
        dialog.findViewById(R.id.search_button).performClick(); // no Geocoder answers here: not found (after its 15 s wait)
        assertEquals(form.getString(R.string.msg_address_not_found), ShadowToast.getTextOfLatestToast());
        // Closing the dialog copies the typed address and the marker's position to the form and
        // its small map.
        dialog.findViewById(R.id.close_button).performClick();
        idle();
        assertEquals("Avenida Paulista, 1000", ((EditText) form.findViewById(R.id.tv_adress_store)).getText().toString());
        assertEquals(dragged, onlyMarker(smallMap));

        type(form, R.id.tv_name_store, "Padaria Aurora");
        type(form, R.id.tv_desc_store, "Pães artesanais");
        type(form, R.id.tv_store_phone, "11987654321");
        // Row 2 of the spinner is sent as category "2".
        select(form, 2);
        ProfileTest.pickPhoto(form, R.id.iv_photo);
        form.findViewById(R.id.btn_save_tore).performClick();
        String again = form.getString(R.string.msg_indicate_store);
        // The success dialog shows msg_indicate_store; wait for it before reading what the API
        // received.
        TestSupport.waitFor(() -> again.equals(ProfileTest.dialogMessage()));
        JsonObject sent = lastIndication();
        assertEquals("Padaria Aurora", sent.get("name").getAsString());
        assertEquals("2", sent.get("category").getAsString());
        assertEquals("Avenida Paulista, 1000", sent.get("address").getAsString());
        // The typed digits 11987654321 arrive formatted as "(11) 98765-4321".
        assertEquals("(11) 98765-4321", sent.get("phone").getAsString());
        // "1" is the seed user's id.
        assertEquals("1", sent.get("user").getAsString());
        // position is sent as [latitude, longitude], the dragged point, not the first tap.
        assertEquals(dragged.latitude, sent.getAsJsonArray("position").get(0).getAsDouble(), 1e-9);
        assertEquals(dragged.longitude, sent.getAsJsonArray("position").get(1).getAsDouble(), 1e-9);
        // The picked photo is sent as a string; its length only shows real data was attached.
        assertTrue(sent.get("image").getAsString().length() > 100);
    }

    @Test
    public void saveShowsOnlyTheFirstFailingCheckInFormOrderThenSendsTheTypedAddress() throws Exception {
        Activity form = openForm();
        // Each save shows one toast, for the first failing field; the next step fixes that field,
        // so the following save reports the next check.
        assertSaveSays(form, R.string.store_name_required);
        type(form, R.id.tv_name_store, "Padaria Aurora");
        assertSaveSays(form, R.string.category_store_required);
        select(form, 1);
        assertSaveSays(form, R.string.desc_store_name_required);
        type(form, R.id.tv_desc_store, "Pães");
        assertSaveSays(form, R.string.desc_store_store_required);
        type(form, R.id.tv_adress_store, "Rua Augusta, 10");
        // A six-digit phone fails the phone_ddd check.
        type(form, R.id.tv_store_phone, "119876");
        assertSaveSays(form, R.string.phone_ddd);
        type(form, R.id.tv_store_phone, "1133334444");
        // An address without a domain after "@" fails the e-mail check.
        type(form, R.id.tv_store_email, "contato@");
        assertSaveSays(form, R.string.email_not_valid);
        type(form, R.id.tv_store_email, "contato@padaria.com.br");
        form.findViewById(R.id.btn_save_tore).performClick();
        String again = form.getString(R.string.msg_indicate_store);
        TestSupport.waitFor(() -> again.equals(ProfileTest.dialogMessage()));
        assertEquals("Rua Augusta, 10", lastIndication().get("address").getAsString()); // typed, map never opened
    }

    @Test
    public void mapDialogOpenWhileTheScreenRotates() throws Exception {
        TestSupport.loginSeedUser();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<IndicateStoreActivity> controller = Robolectric.buildActivity(IndicateStoreActivity.class).setup();
        idle();
        controller.get().findViewById(R.id.map).performClick();
        idle();
        // recreate rebuilds the activity; the dialog fragment comes back under the same tag.
        controller.recreate();
        idle();
        MapDialog restored = (MapDialog) controller.get().getSupportFragmentManager().findFragmentByTag("SIDialog");
        assertTrue(restored.getDialog().isShowing());
        restored.getDialog().findViewById(R.id.close_button).performClick();
        idle();
        // Without a tap or a drag, closing leaves the marker at the location LoggedAccount has
        // saved.
        LatLng here = new LatLng(LoggedAccount.getInstance().getLatitude(), LoggedAccount.getInstance().getLongitude());
        assertEquals(here, onlyMarker(controller.get().findViewById(R.id.map)));
        // This controller was not opened through ProfileTest.open, so it is closed here.
        controller.pause().stop().destroy();
    }

    private static Activity openForm() throws Exception {
        TestSupport.loginSeedUser();
        // Fine location is granted before the form opens, so it starts with location allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity form = ProfileTest.open(IndicateStoreActivity.class, null);
        // The categories arrive asynchronously; the spinner has no adapter until then.
        TestSupport.waitFor(() -> ((Spinner) form.findViewById(R.id.tv_category_store)).getAdapter() != null);
        return form;
    }

    private static void assertSaveSays(Activity form, int message) {
        ProfileTest.assertClickToasts(form, R.id.btn_save_tore, form.getString(message));
    }

    /** Picks the spinner row; the selection is reported after the next layout. */
    private static void select(Activity form, int position) {
        // Laid out before and after setSelection, then idled, so the selection listener has run
        // when this returns.
        ProfileTest.layout(form.getWindow().getDecorView());
        ((Spinner) form.findViewById(R.id.tv_category_store)).setSelection(position);
        ProfileTest.layout(form.getWindow().getDecorView());
        idle();
    }

    private static void type(Activity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /**
     * Fails unless exactly one child of the map is tagged with a Marker, and returns that marker's
     * position.
     */
    private static LatLng onlyMarker(MapView map) {
        List<LatLng> found = new ArrayList<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            if (map.getChildAt(i).getTag() instanceof Marker) {
                found.add(((Marker) map.getChildAt(i).getTag()).getPosition());
            }
        }
        assertEquals(1, found.size());
        return found.get(0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last suggestion the API stand-in received (kept in memory; no route reads them back). */
    @SuppressWarnings("unchecked")
    static JsonObject lastIndication() throws Exception {
        // Reads ApiServer's private static "indications" list by reflection.
        Field field = ApiServer.class.getDeclaredField("indications");
        field.setAccessible(true);
        // Reads while holding the ApiServer.class lock; an empty list would make get(-1) throw.
        synchronized (ApiServer.class) {
            List<JsonObject> all = (List<JsonObject>) field.get(null);
            return all.get(all.size() - 1);
        }
    }
}
