/*
 * Checks the profile screen and holds the helpers the other screen tests share. open keeps each
 * activity controller in OPEN until closeAll destroys them, so the classes here that open screens
 * this way call closeAll in their teardown. Photo helpers tap a photo view, answer the chooser
 * intent with a 40x30 bitmap, and leave the caller to wait for the toast the API reply brings.
 * Dialog and toast helpers read Robolectric's shadows of the latest dialog and toast, and
 * loginNewUser makes a throwaway account so tests that change account data leave the seed user as
 * it was.
 */
package com.zenlato;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlato.login.LoggedAccount;
import com.zenlato.service.ApiService;
import com.zenlato.service.model.User;
import com.zenlato.ui.category.CategoryActivity;
import com.zenlato.ui.login.LoginActivity;
import com.zenlato.ui.profile.UserProfileActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.*;

import api.ApiServer;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The profile (name, e-mail, photo), the photo change sent to the API, and the exit. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() {
        TestSupport.startApi();
    }

    @After
    public void tearDown() {
        closeAll();
    }

    @Test
    public void myProfileFabOpensLoginWhenLoggedOutAndTheProfileWhenLoggedIn() throws Exception {
        // The home screen is opened with no intent.
        Activity home = open(CategoryActivity.class, null);
        home.findViewById(R.id.fab_my_profile).performClick();
        // While logged out, the profile button starts login.
        assertEquals(LoginActivity.class.getName(), nextStarted(home));
        TestSupport.loginSeedUser();
        home.findViewById(R.id.fab_my_profile).performClick();
        assertEquals(UserProfileActivity.class.getName(), nextStarted(home));
    }

    @Test
    public void profileShowsTheAccountAndSendsThePickedPhotoToTheApi() throws Exception {
        // A fresh account, since this test changes its stored photo.
        User user = loginNewUser();
        Activity profile = open(UserProfileActivity.class, null);
        assertEquals(user.getUsername(), ((TextView) profile.findViewById(R.id.detail_name)).getText().toString());
        assertEquals(user.getEmail(), ((TextView) profile.findViewById(R.id.detail_email)).getText().toString());

        // The picked bitmap starts the upload to the API.
        pickPhoto(profile, R.id.ivUserProfilePhoto);
        waitForToast(profile.getString(R.string.success_operation));
        // The image kept on the local account after the upload.
        String sent = LoggedAccount.getInstance().getUserAccount().getImage();
        // A fresh login reads the account back from the API, showing the server holds the same
        // image.
        assertEquals(sent, ApiService.build().login(user.getEmail(), "senha123").execute().body().getImage());
        // getUserAccount and getUserAuthenticated are separate reads on LoggedAccount; both must
        // carry the new image.
        assertEquals(sent, LoggedAccount.getInstance().getUserAuthenticated().getImage());
        ImageView photo = profile.findViewById(R.id.ivUserProfilePhoto);
        assertEquals(View.VISIBLE, photo.getVisibility());
        // The bitmap on screen is the picked one, 40 pixels wide.
        assertEquals(40, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void photoUploadFailureKeepsTheAccountPhotoAndTellsTheUser() throws Exception {
        loginNewUser();
        Activity profile = open(UserProfileActivity.class, null);
        // With the API stopped the upload fails; finally restarts it so later tests still have a
        // server even if an assertion here fails.
        ApiServer.stop();
        try {
            pickPhoto(profile, R.id.ivUserProfilePhoto);
            // The progress view shows while the request is out.
            assertEquals(View.VISIBLE, profile.findViewById(R.id.user_photo_progress).getVisibility());
            waitForToast(profile.getString(R.string.error_operation));
        } finally {
            ApiServer.start();
        }
        assertEquals(View.VISIBLE, profile.findViewById(R.id.ivUserProfilePhoto).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.user_photo_progress).getVisibility());
        // A new account has no image, and the failed upload leaves it null.
        assertNull(LoggedAccount.getInstance().getUserAuthenticated().getImage());
    }

    @Test
    public void exitAsksFirstAndYesLogsOutAndOpensTheCategories() throws Exception {
        TestSupport.loginSeedUser();
        Activity profile = open(UserProfileActivity.class, null);
        profile.findViewById(R.id.fab_exit).performClick();
        // Exit first shows a confirm dialog with the exit message.
        assertEquals(profile.getString(R.string.message_exit_app), dialogMessage());
        // The negative answer keeps the user logged in.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(LoggedAccount.getInstance().hasUserAccount());

        profile.findViewById(R.id.fab_exit).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(LoggedAccount.getInstance().hasUserAccount());
        assertNull(LoggedAccount.getInstance().getUserAuthenticated());
        boolean categories = false;
        // Each started intent is taken in turn, so the categories screen is found whatever else
        // was started.
        for (Intent i; (i = shadowOf(profile).getNextStartedActivity()) != null; ) {
            categories |= i.getComponent() != null && CategoryActivity.class.getName().equals(i.getComponent().getClassName());
        }
        assertTrue(categories);
        // The profile finishes itself after logging out.
        assertTrue(profile.isFinishing());
    }

    /** A fresh account on the API, for tests that change its data, logged in as LoginActivity does. */
    static User loginNewUser() throws Exception {
        // A random UUID makes the e-mail new on each call.
        String email = "perfil." + UUID.randomUUID() + "@zenlato.com.br";
        ApiService.build().saveUser(new User("Ana Perfil", email, "senha123")).execute();
        User user = ApiService.build().login(email, "senha123").execute().body();
        // The favourites list from the login reply is dropped before the user is stored.
        user.setListFavorites(null);
        LoggedAccount.getInstance().login(user);
        return user;
    }

    // ---- shared with the tests of the screens the profile and the floating menu open

    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    /**
     * setup runs the activity up to resumed and visible; the controller is kept so closeAll can
     * destroy it. The intent may be null for screens that need no extras.
     */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        OPEN.add(controller);
        return controller.get();
    }

    /** Destroys what open() started, so their EventBus subscriptions don't reach later tests. */
    static void closeAll() {
        // Destroyed in the order they were opened.
        for (ActivityController<?> controller : OPEN) {
            controller.destroy();
        }
        // Clearing the static list keeps the next test from destroying these again.
        OPEN.clear();
    }

    static String nextStarted(Activity screen) {
        // Consumes one started intent; with none started, getComponent is called on null and
        // throws.
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    /** Taps the photo view with camera and storage granted; the picker opened for a result gets a camera photo. */
    static void pickPhoto(Activity screen, int photoView) {
        // With both permissions granted first, the tap goes straight to the picker instead of a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE);
        screen.findViewById(photoView).performClick();
        // The picker is started for a result, and the result must answer that same intent.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        // Delivers a bitmap result to the screen as if the picker returned it.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, photo());
    }

    static Intent photo() {
        // A 40x30 ARGB bitmap under the data extra, the key a camera thumbnail comes back under.
        return new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
    }

    /** Taps the button and checks it showed exactly this one toast. */
    static void assertClickToasts(Activity screen, int button, String text) {
        // Reset first so the count and text cover only this click.
        ShadowToast.reset();
        screen.findViewById(button).performClick();
        // Idles the main looper so a posted toast is shown before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    static void waitForToast(String text) {
        // Looks only at the latest toast, so an older toast with other text does not satisfy it.
        TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String dialogMessage() {
        // Null when no dialog has been shown or the latest is not a support AlertDialog, so
        // callers can poll it.
        return ShadowDialog.getLatestDialog() instanceof AlertDialog ? ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString() : null;
    }

    static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idling lets the click's posted work, such as dismissal and the action, run before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the view out on a phone-sized screen (RecyclerView rows, ViewPager pages, spinner rows). */
    static void layout(View view) {
        // Exactly 1080x1920, so rows and pages get a fixed size whatever their own layout
        // parameters ask for.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
