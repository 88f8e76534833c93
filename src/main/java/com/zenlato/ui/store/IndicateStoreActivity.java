/*
 * Collects a new store suggestion (name, category, description, address, phone, email, site, photo
 * and map location) and posts it to the server. The NewStore field is built up from several
 * callbacks: the spinner sets the category, onActivityResult sets the image, and UpdateMaps events
 * from MapDialog set the position and address. When Save is tapped, isStoreOk validates the fields
 * and copies their text into the store, and saveStore then sends it. On success, a dialog either
 * finishes the activity or restarts it with an empty form. The map centres on the logged account's
 * position and opens MapDialog when tapped.
 */
package com.zenlato.ui.store;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlato.R;
import com.zenlato.adapter.CategorySpinnerAdapter;
import com.zenlato.event.UpdateMaps;
import com.zenlato.login.LoggedAccount;
import com.zenlato.service.ApiService;
import com.zenlato.service.model.CameraOptions;
import com.zenlato.service.model.CameraResult;
import com.zenlato.service.model.Category;
import com.zenlato.service.model.NewStore;
import com.zenlato.service.model.ReturnResult;
import com.zenlato.ui.activity.BaseActivity;
import com.zenlato.util.Mask;
import com.zenlato.util.PermissionUtils;
import com.zenlato.util.ToastUtil;
import com.zenlato.util.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IndicateStoreActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener {

    private Button buttonSave;

    private AppCompatSpinner category;
    private MapView mapView;
    private GoogleMap myMap;
    private EditText addressStore;
    private List<Category> categoryList;
    private TextView descStore;
    /**
     * Holds the position last passed to marker; MapDialog is opened with it as its starting point.
     */
    private LatLng locationStore;
    private EditText phoneStore;
    private EditText nameStore;
    private EditText emailStore;
    private EditText siteStore;
    private ImageView imageStore;
    private ProgressBar progress;

    private CameraResult cameraResult;
    /**
     * The one request body for this screen. It is only emptied by restarting the activity in
     * resetForm.
     */
    private NewStore store = new NewStore();

    @Override
    protected int getContentView() {
        return R.layout.activity_indicate_store;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // The category request is asynchronous and its callback arrives later, so setupCategory
        // finds the spinner already bound by setupFields.
        searchCategory();
        setupFields(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode and resultCode are not checked. A null result keeps the previous image, and
        // the progress is hidden either way, ending the state the photo click started.
        cameraResult = Utils.getImageCameraOrGallery(data, this);
        if(cameraResult != null) {
            store.setImage(cameraResult.getPhotoBase64());
            imageStore.setImageBitmap(cameraResult.getPhotoBitmap());
        }
        updatePhotoStore(true);
    }

    @Override
    protected void onDestroy() {
        // Unregistering only in onDestroy means UpdateMaps events are still received while the
        // activity is paused.
        EventBus.getDefault().unregister(this);
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // onResume runs many times, and EventBus throws when the same subscriber registers twice,
        // hence the check.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        super.onResume();
        // The MapView must be told of onCreate, onResume, onPause and onDestroy for the map to
        // work.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        myMap = googleMap;

        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // The map click and the marker click both open the same MapDialog with the current
                // location and the typed address.
                MapDialog
                        .getInstance(locationStore, addressStore.getText().toString())
                        .show(getSupportFragmentManager(), "SIDialog");
            }
        });

        myMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                MapDialog
                        .getInstance(locationStore, addressStore.getText().toString())
                        .show(getSupportFragmentManager(), "SIDialog");
                // Returning false lets the map also run its default marker behaviour.
                return false;
            }
        });


        // Only the marker is set here, not store.position; if no UpdateMaps event arrives,
        // isStoreOk falls back to these same account coordinates.
        LatLng latLong = new LatLng(LoggedAccount.getInstance().getLatitude(), LoggedAccount.getInstance().getLongitude());
        marker(latLong);
        // With gestures off the map works as a fixed preview; taps still reach the click listeners
        // above.
        googleMap.getUiSettings().setAllGesturesEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);


    }

    @Subscribe
    public void update(UpdateMaps updateMaps){
        // Clearing first removes the old marker, so only the newly chosen position is shown.
        myMap.clear();
        // The array is ordered latitude then longitude, the same order as the fallback in
        // isStoreOk.
        store.setPosition(new double[]{updateMaps.latLng.latitude,updateMaps.latLng.longitude});
        store.setAddress(updateMaps.address);
        addressStore.setText(updateMaps.address);
        marker(updateMaps.latLng);
    }


    private View.OnClickListener onPhotoClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int permissionRequestId = 0;
                String[] permissionAction = new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                };


                // The picker opens only when PermissionUtils.validate returns true for both camera
                // and storage.
                if (PermissionUtils.validate(IndicateStoreActivity.this, permissionRequestId, permissionAction)) {
                    // The progress replaces the photo until onActivityResult restores the image
                    // view.
                    updatePhotoStore(false);
                    Utils.openPhoto(CameraOptions.GALLERY_CAMERA, IndicateStoreActivity.this);
                }
            }
        };
    }

    // true shows the photo, false shows the progress bar while the photo is picked
    private void updatePhotoStore(boolean op){
       if(op){
           progress.setVisibility(View.GONE);
           imageStore.setVisibility(View.VISIBLE);
       }else{
           progress.setVisibility(View.VISIBLE);
           imageStore.setVisibility(View.GONE);
       }
    }


    private void marker(LatLng latLng){

        locationStore = latLng;

        // Zoom 16, a 45-degree tilt and bearing 0 (north up). moveCamera jumps there without
        // animation.
        CameraPosition position = CameraPosition.builder()
                .target(latLng)
                .zoom(16)
                .bearing(0.0f)
                .tilt(45.0f)
                .build();

        myMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
        Marker atual = myMap.addMarker(new MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory.fromBitmap(Utils.resizeMapIcons(this,"marker",62,62))));
        Utils.animateMarker(atual);
    }

    private void setupFields(Bundle savedInstanceState){
        nameStore = findById(R.id.tv_name_store);
        category = findById(R.id.tv_category_store);
        descStore =findById(R.id.tv_desc_store);
        addressStore = findById(R.id.tv_adress_store);
        phoneStore = findById(R.id.tv_store_phone);
        phoneStore.addTextChangedListener(Mask.insert(phoneStore));
        emailStore = findById(R.id.tv_store_email);
        siteStore = findById(R.id.tv_store_site);

        imageStore = findById(R.id.iv_photo);
        imageStore.setOnClickListener(onPhotoClickListener());

        progress = findById(R.id.photo_progress);

        buttonSave = findById(R.id.btn_save_tore);
        buttonSave.setOnClickListener(this);

        mapView = findById(R.id.map);
        // null is passed rather than savedInstanceState, so no saved map view state is restored.
        // onMapReady runs later via getMapAsync, and myMap stays null until then.
        mapView.onCreate(null);
        mapView.getMapAsync(this);

    }

    // Validates the form and, when valid, copies the field values into the store
    private boolean isStoreOk() {
        boolean result = false;

        // The checks run in order, and the first failing one shows its toast and returns false.
        // Phone and email are optional and are validated only when non-empty; the site is never
        // validated. For example, a filled form with email "x" stops at email_not_valid.
        if (Utils.isRequired(nameStore)) {
            ToastUtil.showMsg(this, getString(R.string.store_name_required));
        } else if (store.getCategory() == null || "".equals(store.getCategory())) {
            ToastUtil.showMsg(this, getString(R.string.category_store_required));
        }else if (Utils.isRequired(descStore)) {
            ToastUtil.showMsg(this, getString(R.string.desc_store_name_required));
        }else if (Utils.isRequired(addressStore)) {
            ToastUtil.showMsg(this, getString(R.string.desc_store_store_required));
        } else if (!Utils.isEmpty(phoneStore.getText().toString()) && !Utils.isPhoneValid(phoneStore.getText().toString())) {
            ToastUtil.showMsg(this, getString(R.string.phone_ddd));
        } else if (!Utils.isEmpty(emailStore.getText().toString()) && !Utils.isEmailValid(emailStore.getText().toString())) {
            ToastUtil.showMsg(this, getString(R.string.email_not_valid));
        }else{

            store.setName(Utils.getValue(nameStore));
            store.setDescription(Utils.getValue(descStore));
            // The typed address replaces any address set by UpdateMaps, so the user's edits win.
            store.setAddress(Utils.getValue(addressStore));
            store.setEmail(Utils.getValue(emailStore));
            store.setSite(Utils.getValue(siteStore));
            store.setPhone(Utils.getValue(phoneStore));
            store.setUser(LoggedAccount.getInstance().getIdUserAuthenticated());
            // The position is null only if no UpdateMaps event set it.
            if(store.getPosition() == null) {
                store.setPosition(new double[]{LoggedAccount.getInstance().getLatitude(), LoggedAccount.getInstance().getLongitude()});
            }

            result = true;
        }

        return result;
    }

    private void saveStore() {
        getProgress().show();
        Call<ReturnResult> call = ApiService.build().saveStore(store);
        call.enqueue(new Callback<ReturnResult>() {
            @Override
            public void onResponse(Call<ReturnResult> call, Response<ReturnResult> response) {
                if (response.isSuccessful()) {
                    getProgress().close();
                    alertMessage();
                }else {
                    // The server's message is passed on for unsuccessful responses; a network
                    // failure shows the generic error.
                    getProgress().close(response.message());
                }
            }

            @Override
            public void onFailure(Call<ReturnResult> call, Throwable t) {
                getProgress().close(R.string.error_operation);
            }
        });
    }



    private void searchCategory(){
        getProgress().show();
        Call<List<Category>> call = ApiService.build().listCategories();
        call.enqueue(new Callback<List<Category>>() {
            @Override
            public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {
                // An unsuccessful response leaves the spinner with no items.
                if (response.isSuccessful()) {
                    setupCategory(response.body());
                }
                getProgress().close();
            }

            @Override
            public void onFailure(Call<List<Category>> call, Throwable t) {
                Log.e(TAG,t.toString());
                getProgress().close();
            }
        });
    }

    private void setupCategory(List<Category> newList){

        categoryList = new ArrayList<>();
        // The placeholder takes index 0, so spinner position i maps directly to
        // categoryList.get(i).
        categoryList.add(new Category("", getString(R.string.select)));
        categoryList.addAll(newList);
        CategorySpinnerAdapter adapter = new CategorySpinnerAdapter(this, categoryList);
        category.setAdapter(adapter);

        category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                TextView textView = view.findViewById(R.id.item_title);
                // The selected view's title is drawn in white.
                textView.setTextColor(Color.WHITE);
                store.setCategory(categoryList.get(i).getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // This listener is bound only to the save button, so each tap validates first and saves
        // only a valid form.
        if(isStoreOk()){
            saveStore();
        }
    }

    private void alertMessage(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setIcon(R.mipmap.ic_launcher);
        builder.setTitle(Utils.getMessage(getContext(), R.string.app_name))
                .setMessage(Utils.getMessage(getContext(), R.string.msg_indicate_store))
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // "No" ends the screen after a successful save.
                        finish();
                    }
                });

        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                resetForm();
            }
        });
        builder.create().show();
    }

    // Restarts the activity with an empty form
    private void resetForm(){
        // Finishing and starting a fresh instance gives new empty fields and a new NewStore, which
        // a field-by-field reset would have to reproduce.
        finish();
        startActivity(new Intent(getContext(), IndicateStoreActivity.class));
    }

}
