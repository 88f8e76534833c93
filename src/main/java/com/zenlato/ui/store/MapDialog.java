/*
 * Lets the user pick a store's position on a Google map inside a full-screen dialog, and posts the
 * choice on EventBus when the dialog's view goes away. A caller gets the shared instance from
 * getInstance with a starting position and address. Once the map is ready and a location
 * permission is granted, the map opens on the geocoded address or, if there is none, on the
 * starting position. Taps drop a draggable marker, dropping it moves the choice, the search button
 * geocodes the typed text, and the my-location button returns to the account's position.
 */
package com.zenlato.ui.store;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.zenlato.R;
import com.zenlato.event.UpdateMaps;
import com.zenlato.login.LoggedAccount;
import com.zenlato.util.ToastUtil;
import com.zenlato.util.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MapDialog extends DialogFragment implements
        GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnMyLocationButtonClickListener, OnMapReadyCallback,
        GoogleMap.OnMarkerDragListener {

    /**
     * Set by getInstance and cleared in onDestroy only while it still points at the dialog being
     * destroyed.
     */
    private static MapDialog instance;
    private GoogleMap myMap;
    private SupportMapFragment mapFragment;
    private Button searchButton;
    private EditText locationSearch;

    private String address;
    /**
     * The chosen position. onSaveInstanceState and markerMyPosition read it without a null check,
     * so it must be set before the dialog is shown.
     */
    private LatLng locationStore;

    /**
     * Every caller shares one static instance while it lives. Each call overwrites the location and
     * address left by the previous caller.
     */
    public static MapDialog getInstance(LatLng locationStore, String address) {
        if (instance == null) {
            instance = new MapDialog();
        }
        instance.locationStore = locationStore;
        instance.address = address;
        return instance;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A dialog that the system rebuilds (rotation) is not made by getInstance: it has only this.
        outState.putString("ADDRESS", address);
        outState.putDoubleArray("LOCATION", new double[]{locationStore.latitude, locationStore.longitude});
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restores what onSaveInstanceState wrote; it always writes both keys, and the array
            // holds latitude then longitude.
            address = savedInstanceState.getString("ADDRESS");
            double[] location = savedInstanceState.getDoubleArray("LOCATION");
            locationStore = new LatLng(location[0], location[1]);
        }
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_maps);
        // Stretches the window over the whole screen with a see-through background.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // configureActions must bind the search field before onMapReady, because setupInitPosition
        // writes the address into that field.
        configureActions(dialog);
        setupMaps();
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Posted on every close, by the close button or otherwise. A tap or drag changes only
        // locationStore, so address is still the last searched text or the value given to
        // getInstance.
        EventBus.getDefault().post(new UpdateMaps(locationStore, address));
        // Removes the map fragment so that inflating fragment_maps again on the next show does not
        // meet the old fragment for R.id.map. The activity's state may be saved already (rotation).
        getFragmentManager().beginTransaction().remove(mapFragment).commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared instance must not keep a destroyed dialog, its map and its activity.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onMapClick(LatLng point) {
        marker(point);
    }

    @Override
    public void onMapLongClick(LatLng point) {
        marker(point);
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
    }

    @Override
    public void onMarkerDrag(Marker marker) {
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        // The tapped marker is draggable; where it is dropped is the new choice.
        locationStore = marker.getPosition();
    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Moves the choice to the position held by the logged account and marks it; returning
        // false lets the map also make its default move to the device location.
        locationStore = new LatLng(LoggedAccount.getInstance().getLatitude(), LoggedAccount.getInstance().getLongitude());
        markerMyPosition();
        return false;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.myMap = googleMap;
        // Without fine or coarse location permission nothing is wired: no listeners, no initial
        // marker, and the address is not put into the search field.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            myMap.setMyLocationEnabled(true);
            this.setupInitPosition();
            this.myMap.setOnMapClickListener(this);
            this.myMap.setOnMapLongClickListener(this);
            this.myMap.setOnMyLocationButtonClickListener(this);
            this.myMap.setOnMarkerDragListener(this);
            this.myMap.getUiSettings().setZoomControlsEnabled(true);
            this.myMap.getUiSettings().setMapToolbarEnabled(false);
            this.myMap.getUiSettings().setMyLocationButtonEnabled(true);
        }
    }

    private void onMapSearch() {
        // The typed text becomes the address even when geocoding finds nothing; blank text stops
        // here.
        address = locationSearch.getText().toString();
        if (address != null && !address.equals("")) {
            Geocoder geocoder = new Geocoder(getContext());
            try {
                // At most one match is asked for. No match and an IOException from the geocoder
                // both show the same not-found message.
                List<Address> addresList = geocoder.getFromLocationName(address, 1);
                if (addresList.size() > 0) {
                    marker(addresList.get(0));
                } else {
                    ToastUtil.showMsg(getContext(), R.string.msg_address_not_found);
                }
            } catch (IOException e) {
                ToastUtil.showMsg(getContext(), R.string.msg_address_not_found);
            }
        }
    }

    private void setupInitPosition() {
        locationSearch.setText(address);
        // With no address the marker goes on locationStore; otherwise the address is geocoded,
        // which replaces locationStore when a match is found.
        if(TextUtils.isEmpty(address)){
            markerMyPosition();
        } else {
            onMapSearch();
        }
    }

    private void markerMyPosition() {
        // Clears every earlier marker, then frames locationStore at zoom 16 with a 45 degree tilt
        // and adds a custom, non-draggable marker.
        myMap.clear();
        CameraPosition cameraPosition = CameraPosition.builder()
                .target(locationStore)
                .zoom(16)
                .bearing(0)
                .tilt(45)
                .build();

        myMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        Marker marker = myMap.addMarker(new MarkerOptions()
                .position(locationStore)
                .icon(BitmapDescriptorFactory.fromBitmap(Utils.resizeMapIcons(getActivity(), "marker", 62, 62))));
        Utils.animateMarker(marker);
    }

    private void marker(LatLng latLng) {
        if (latLng != null) {
            myMap.clear();
            locationStore = latLng;
            myMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
            // Only this marker is draggable, so it is the one onMarkerDragEnd reports; the camera
            // pans without changing zoom.
            myMap.addMarker(new MarkerOptions().position(latLng).draggable(true));
        }
    }

    private void marker(Address address) {
        if (address != null) {
            // A geocoded match sets the choice and gets the same tilted view as markerMyPosition,
            // but with the default icon and no dragging.
            locationStore = new LatLng(address.getLatitude(), address.getLongitude());
            myMap.clear();
            CameraPosition cameraPosition = CameraPosition.builder()
                    .target(locationStore)
                    .zoom(16)
                    .bearing(0)
                    .tilt(45)
                    .build();

            myMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            Marker marker = myMap.addMarker(new MarkerOptions().position(locationStore));
            Utils.animateMarker(marker);
        }
    }


    private void setupMaps() {
        // The map fragment is declared in fragment_maps and is found through this dialog's
        // fragment manager; onDestroyView removes it again.
        mapFragment = ((SupportMapFragment) getFragmentManager().findFragmentById(R.id.map));
        mapFragment.onCreate(null);
        mapFragment.getMapAsync(this);
    }

    private void configureActions(Dialog dialog) {
        dialog.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        locationSearch = dialog.findViewById(R.id.search_adress);
        searchButton = dialog.findViewById(R.id.search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMapSearch();
            }
        });
    }
}
