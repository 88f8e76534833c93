/*
 * Robolectric tests of what a user sees on launching the app: the launcher intent opens
 * CategoryActivity, a splash dialog fragment sits over a category grid that fills from the local
 * API server, and a failed load shows a retry alert. They also cover an alert when GPS is off and
 * a location permission request whose grant leads to GPS fixes being saved in LoggedAccount.
 * Before each test the API is started and the GPS provider is enabled. The tests share the
 * application context and its LocationManager, and each test ends by pausing, stopping and
 * destroying its activity.
 */
package com.zenlato;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zenlato.login.LoggedAccount;
import com.zenlato.ui.category.CategoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import api.ApiServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Start (splash, category grid, retry dialog, GPS alert, location permission and tracking). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Robolectric's application for this test; the launch intent, the shadowed system services and
     * the expected strings all come from it.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of this manager lets the tests switch the GPS provider on and off and inject
     * location fixes.
     */
    private final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    @Before
    public void setUp() {
        // Starts the API server and saves a location, so the category load has a server to reach
        // and coordinates to send.
        TestSupport.startApi();
        // GPS is on by default, so only gpsOffShowsGpsAlert, which turns it off again before
        // launching, expects the GPS alert.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Launches the app as Android does: its launch intent. */
    private ActivityController<CategoryActivity> launch() {
        // Resolves the intent from the manifest's launcher entry, as the home screen would, rather
        // than naming the activity directly.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails the tests if the launcher entry stops pointing at CategoryActivity.
        assertEquals(CategoryActivity.class.getName(), launch.getComponent().getClassName());
        // setup() drives the activity through create, start and resume, so everything the launch
        // does runs here.
        return Robolectric.buildActivity(CategoryActivity.class, launch).setup();
    }

    /**
     * Finds a showing AlertDialog whose message equals the given string resource, or returns null,
     * which waitFor reads as "not yet".
     */
    private AlertDialog alertShowing(int message) {
        // Scans every dialog shown so far, not only the latest, so an alert opened under or after
        // the splash dialog is still found.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialogs without a message view, such as the splash, give null here and are skipped
            // by the check below.
            TextView text = dialog.findViewById(android.R.id.message);
            if (dialog instanceof AlertDialog && dialog.isShowing() && text != null
                    && app.getString(message).equals(text.getText().toString())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void launchShowsSplashForTwoSecondsAndLoadsCategoryGrid() {
        ActivityController<CategoryActivity> controller = launch();
        final RecyclerView grid = controller.get().findViewById(R.id.my_recycler_view);
        // Retrofit answers arrive on other threads, so this keeps running the main looper until
        // all 6 categories are in the adapter.
        TestSupport.waitFor(() -> grid.getAdapter().getItemCount() == 6);
        // Forces a measure and layout pass so the RecyclerView attaches row views; without it,
        // getChildAt(0) would be null.
        StoreListTest.layout(grid);
        assertEquals("Restaurantes", ((TextView) grid.getChildAt(0).findViewById(R.id.item_title)).getText().toString());

        FragmentManager fragments = controller.get().getSupportFragmentManager();
        // Looks the splash up by the tag "splas_screen", exactly as the activity adds it.
        Dialog splash = ((android.support.v4.app.DialogFragment) fragments.findFragmentByTag("splas_screen")).getDialog();
        assertTrue(splash.isShowing());
        // The two idle steps bracket the dismissal: still showing after 1.9 s of looper time, and
        // gone by 2.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertTrue(splash.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(splash.isShowing());
        // The fragment itself is removed, not just its dialog hidden.
        assertNull(fragments.findFragmentByTag("splas_screen"));
        controller.pause().stop().destroy();
    }

    @Test
    public void apiDownShowsRetryDialogAndTryAgainLoadsGrid() {
        ActivityController<CategoryActivity> controller;
        // Stops the server before launching, so the first category load fails.
        ApiServer.stop();
        try {
            controller = launch();
            TestSupport.waitFor(() -> alertShowing(R.string.error_operation) != null);
        } finally {
            // Restarts the server in finally, so later tests get an API even when the wait above
            // times out.
            ApiServer.start();
        }
        final RecyclerView grid = controller.get().findViewById(R.id.my_recycler_view);
        // Nothing was loaded while the server was down.
        assertEquals(0, grid.getAdapter().getItemCount());
        AlertDialog retry = alertShowing(R.string.error_operation);
        // The alert's positive button is labelled with the try_again string.
        assertEquals(app.getString(R.string.try_again), retry.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The click retries the load, and this time it reaches the restarted server.
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> grid.getAdapter().getItemCount() == 6);
        controller.pause().stop().destroy();
    }

    @Test
    public void gpsOffShowsGpsAlert() {
        // Overrides the provider setting from setUp before launch, so the activity sees GPS as
        // off.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityController<CategoryActivity> controller = launch();
        // Checked without waitFor, so the alert has to be up by the time setup() returns.
        assertNotNull(alertShowing(R.string.message_no_gps));
        controller.pause().stop().destroy();
    }

    @Test
    public void locationPermissionAskedThenGrantedLocationIsTracked() {
        ActivityController<CategoryActivity> controller = launch();
        // Reads the permission request made while the activity was being set up.
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        // The request code is 0, which must match the code passed to onRequestPermissionsResult
        // below.
        assertEquals(0, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));

        // Grants the permission first, so that permission checks made inside the callback succeed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric shows no permission dialog, so the result callback is invoked directly, as
        // the system would after the user accepts.
        controller.get().onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-22.9068);
        fix.setLongitude(-43.1729);
        fix.setTime(System.currentTimeMillis());
        // Delivers the fix to the listeners registered with the shadowed GPS provider.
        shadowOf(locations).simulateLocation(fix);
        // Runs the callbacks posted to the main looper, so the fix reaches LoggedAccount before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        // Compares with a tolerance of 1e-4 degrees.
        assertEquals(-22.9068, LoggedAccount.getInstance().getLatitude(), 1e-4);
        assertEquals(-43.1729, LoggedAccount.getInstance().getLongitude(), 1e-4);
        controller.pause().stop().destroy();
    }
}
