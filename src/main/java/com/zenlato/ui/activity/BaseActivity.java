/*
 * Abstract activity base that sets up a screen from the layout id a subclass returns. onCreate
 * checks the id, inflates the layout, runs the injectViews and init hooks in that order,
 * configures the action bar, asks the user to turn on location when it is off, and starts GPS
 * tracking once fine location permission is granted. It also supplies intent extra keys, floating
 * action menu wiring, helpers that dim and restore views, and dialogs for denied permissions and
 * for leaving the app. mTitle and elevation are read only when the action bar is configured, so
 * subclasses must set them in init or earlier.
 */
package com.zenlato.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.zenlato.R;
import com.zenlato.location.GPSTracker;
import com.zenlato.login.LoggedAccount;
import com.zenlato.ui.category.CategoryActivity;
import com.zenlato.ui.login.LoginActivity;
import com.zenlato.ui.profile.UserProfileActivity;
import com.zenlato.ui.promotion.ListPromotionActivity;
import com.zenlato.ui.store.IndicateStoreActivity;
import com.zenlato.util.PermissionUtils;
import com.zenlato.util.ProgressDialogUtil;
import com.zenlato.util.ToastUtil;
import com.zenlato.util.Utils;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.github.clans.fab.FloatingActionMenu.OnMenuToggleListener;

public abstract class BaseActivity extends AppCompatActivity {

    public static final String TAG = "APUD_MI";

    // KEYS
    public static final String ACCOUNT = "ACCOUNT";
    public static final String INDEX = "INDEX";
    public static final String STORE_SELECTED = "STORE_SELECTED";
    public static final String CATEGORY_SELECTED = "CATEGORY_SELECTED";
    public static final String PROMOTION_SELECTED = "PROMOTION_SELECTED";
    public static final String IMAGE_URL = "IMAGE_URL";
    public static final String MESSAGE = "MESSAGE";
    public static final String IS_PUSH = "IS_PUSH";

    private ActionBar mActionBar;
    private String mTitle;
    private ProgressDialogUtil mProgress;
    /**
     * Read only in configureActionBar during onCreate, so a value set by setElevationBar after
     * onCreate has returned is never applied.
     */
    private int elevation = 15;

    /**
     * root and fMenu are set only in setupFabMenu, so hideView and showView need setupFabMenu to
     * have run first.
     */
    public FrameLayout root;
    public FloatingActionMenu fMenu;
    /**
     * Holds only the most recent result of onCreateView, which may be null.
     */
    private View view;

    /**
     * Must return a non-zero layout resource id, because onCreate throws on 0.
     */
    abstract protected int getContentView();

    /**
     * Runs after the layout is set and injectViews has run, but before configureActionBar. A title
     * passed to setSuperTitle here is therefore shown.
     */
    public void init(Bundle savedInstanceState) {}
    protected void injectViews() {}

    public Context getContext() {
        return this;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // The framework can call this for many views, so the field keeps only the last result.
        this.view = super.onCreateView(parent, name, context, attrs);
        return this.view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout id is checked before super.onCreate, so an invalid subclass fails before any
        // setup takes place.
        if (getContentView() == 0) {
            throw new IllegalArgumentException("getContentView == 0. Invalid value");
        }
        mProgress = new ProgressDialogUtil(this);
        super.onCreate(savedInstanceState);

        setContentView(getContentView());
        injectViews();

        init(savedInstanceState);
        configureActionBar();
        // Runs on every onCreate, so each screen shows its own prompt while location is off.
        showSettingsAlert();
        // GPS tracking starts here only when validate returns true. Otherwise it starts in
        // onRequestPermissionsResult when request code 0 comes back with nothing denied.
        if (PermissionUtils.validate(this, 0, Manifest.permission.ACCESS_FINE_LOCATION)) {
            GPSTracker.getInstance().initialize();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
       // No items are added, and returning true still lets the menu be shown. Subclasses override
       // this to add entries.
       return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHomeButton = false;
        switch (item.getItemId()) {

            // The up/home button simply finishes this activity instead of moving to a parent
            // screen.
            case android.R.id.home:
                finish();
                isHomeButton = true;
                break;
            default:
                isHomeButton = super.onOptionsItemSelected(item);
                break;
        }
        return isHomeButton;
    }

    /**
     * Gives 3 columns in portrait and 4 for any other orientation, including an undefined one.
     */
    public int getColuns(){
        Configuration configuration =
                getContext().getResources().getConfiguration();
        int colum = 4;
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            colum = 3;
        }
        return colum;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A single denied entry is enough to show the permission dialog and stop. Example:
        // {GRANTED, DENIED} shows the dialog and GPS is not started. An empty result array falls
        // through, and GPS starts for request code 0.
        for(int i : grantResults){
            if(i == PackageManager.PERMISSION_DENIED){
                alertAndFinish();
                return;
            }
        }
        if(requestCode == 0){
            GPSTracker.getInstance().initialize();
        }
    }

    /**
     * Must be called after a layout holding all these view ids has been set. Profile, new store
     * and promotions open their screen only when an account is logged in, and otherwise open
     * LoginActivity. Share and contact work without a login.
     */
    public void setupFabMenu(){
        FloatingActionButton fab = findViewById(R.id.fab_my_profile);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (LoggedAccount.getInstance().hasUserAccount()) {
                    startActivity(new Intent(getContext(), UserProfileActivity.class));
                }else{
                    startActivity(new Intent(getContext(), LoginActivity.class));
                }
            }
        });

        FloatingActionButton fabStore = findViewById(R.id.fab_new_store);

        fabStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (LoggedAccount.getInstance().hasUserAccount()) {
                    startActivity(new Intent(getContext(), IndicateStoreActivity.class));
                }else{
                    startActivity(new Intent(getContext(), LoginActivity.class));
                }
            }
        });

        FloatingActionButton fabPromotion = findViewById(R.id.fab_promotions);

        fabPromotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (LoggedAccount.getInstance().hasUserAccount()) {
                    startActivity(new Intent(getContext(), ListPromotionActivity.class));
                }else{
                    startActivity(new Intent(getContext(), LoginActivity.class));
                }
            }
        });
        FloatingActionButton fabShare = findViewById(R.id.fab_shared);

        fabShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The shared text is the share message, four spaces, then the store URL.
                Utils.share(getContext(),getString(R.string.msg_share)+"    "+getString(R.string.app_url_store));
            }
        });
        FloatingActionButton fabContact = findViewById(R.id.fab_contact);

        fabContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Utils.sendEmail(getContext(),getString(R.string.app_email),"",getString(R.string.app_email_subject));
            }
        });

        this.root = findById(R.id.frame_root);
        this.fMenu = findById(R.id.fab_menu);

        // The listener comes from getOnMenuToogleListener, which returns null unless a subclass
        // overrides it.
        this.fMenu.setOnMenuToggleListener(getOnMenuToogleListener());
    }

    public OnMenuToggleListener getOnMenuToogleListener(){
        return  null;
    }
    /**
     * The root is dimmed to black at 0.6 alpha and the given view faded to 0.2. showView sets both
     * back to full alpha and makes the root transparent.
     */
    public void hideView(View view) {
        root.setBackgroundColor(Color.BLACK);
        root.setAlpha(0.6f);
        view.setAlpha(0.2f);
    }
    public void showView(View view) {
        root.setBackgroundColor(Color.TRANSPARENT);
        root.setAlpha(1f);
        view.setAlpha(1f);
    }

    /**
     * The view is only ever hidden, never made visible again, so a view reused for a later
     * non-empty text stays GONE.
     */
    public void doneIfEmpty(View tv,String text){
        if(Utils.isEmpty(text)){
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * Only finishes this activity; nothing new is started.
     */
    public void startMainActivity() {
        finish();
    }

    public void showSettingsAlert() {
        if (!Utils.isGPSConnection(this)) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            // The dialog cannot be cancelled, and its only button opens the system location
            // settings.
            alertDialog.setCancelable(false);
            alertDialog.setIcon(R.mipmap.ic_launcher)
                    .setTitle(Utils.getMessage(getContext(), R.string.message_go_gps))
                    .setMessage(Utils.getMessage(getContext(), R.string.message_no_gps))
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    });

            AlertDialog alert = alertDialog.create();
            alert.show();
        }
    }
    /**
     * The return type is taken from the assignment at the call site.
     */
    public <T extends View> T findById(int viewId) {
        return Utils.findById(this,viewId);
    }

    /**
     * "No" shows a toast and dismisses the dialog, and the activity stays open. "Yes" asks again
     * for location, camera and storage with request code 0. The answer comes back to
     * onRequestPermissionsResult, which reopens this dialog if anything is still denied.
     */
    private void alertAndFinish(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(Utils.getMessage(getContext(), R.string.app_name))
                .setMessage(Utils.getMessage(getContext(), R.string.message_request_permissioins))
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Toast.makeText(BaseActivity.this, getString(R.string.message_no_permissions),Toast.LENGTH_LONG).show();
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                PermissionUtils.validate(BaseActivity.this, 0, Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    public void alertAndExitApp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher).setTitle(Utils.getMessage(getContext(), R.string.app_name))
                .setMessage(Utils.getMessage(getContext(), R.string.message_exit_app))
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ToastUtil.showMsg(getContext(),R.string.message_not_exit);
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    // The order matters: the account is logged out, CategoryActivity is started
                    // and this activity finished, then the home screen is launched. The app goes
                    // to the background with CategoryActivity as the screen the user returns to.
                    public void onClick(DialogInterface dialog, int id) {
                            LoggedAccount.getInstance().logout();

                            startActivity(new Intent(getContext(),CategoryActivity.class));
                            finish();
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * The title is set only when mTitle is non-null, and elevation only when Utils.isAndroid5() is
     * true. The up button is always enabled.
     */
    private void configureActionBar() {
        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            if (mTitle != null) {
                mActionBar.setTitle(mTitle);
            }
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
            if(Utils.isAndroid5()){
                 mActionBar.setElevation(elevation);
            }
        }
    }
    public ActionBar getSuperActionBar(){
        return mActionBar;
    }
    public String getSuperTitle(){
        return mTitle;
    }
    /**
     * The action bar is not updated here. The title shows only if it is set before
     * configureActionBar runs in onCreate.
     */
    public void setSuperTitle(String title){
        this.mTitle=title;
    }
    public ProgressDialogUtil getProgress(){
        // A new ProgressDialogUtil is created again whenever the field is null, so callers never
        // receive null.
        if(mProgress ==null){
            mProgress = new ProgressDialogUtil(this);
        }
        return mProgress;
    }
    public void setElevationBar(int elevation){
       this.elevation=elevation;
    }
    public View getView(){
        return  this.view;
    }

}
