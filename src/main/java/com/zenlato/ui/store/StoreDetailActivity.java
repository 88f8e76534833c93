/*
 * Shows one store's details: the Store from the launching intent, plus a StoreDetail fetched over
 * the network, fill a screen with name, category, distance, description, contact fields, partner
 * badge, like count and a map. init binds the views while the content is hidden, then starts the
 * request under a progress dialog. The Retrofit callback either calls setupStore, which fills
 * everything, shows the content and starts the MapView, or closes the dialog with an error.
 * Because the map is created only in setupStore, a non-null storeDetail doubles as the sign that
 * the MapView may receive lifecycle calls. Once ready, onMapReady centres the map and drops an
 * animated marker.
 */
package com.zenlato.ui.store;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlato.R;
import com.zenlato.listener.OnClickFavorite;
import com.zenlato.listener.OnClickLike;
import com.zenlato.listener.OnClickShared;
import com.zenlato.service.ApiService;
import com.zenlato.service.model.Store;
import com.zenlato.service.model.StoreDetail;
import com.zenlato.ui.activity.BaseActivity;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Also serves as the map callback: getMapAsync in setupStore hands this activity to the MapView,
 * which later calls onMapReady.
 */
public class StoreDetailActivity extends BaseActivity implements OnMapReadyCallback {
    /**
     * Position received with the intent, -1 when absent; passed unchanged to the favourite and
     * like click listeners.
     */
    private int index;
    private Store store;
    /**
     * Null until the request answers; setupStore replaces a null body with an empty StoreDetail,
     * so from then on it is never null again.
     */
    private StoreDetail storeDetail;
    private ImageView imageVip;
    private TextView nameStore;
    private TextView category;
    private TextView descStore;
    private TextView phoneStore;
    private TextView emailStore;
    private TextView siteStore;
    private TextView distanceStore;
    private TextView likes;
    private RelativeLayout layoutFavorite;
    private RelativeLayout layoutShared;
    private RelativeLayout layoutLikes;
    private CoordinatorLayout coordinatorLayout;
    private MapView mapView;

    @Override
    protected int getContentView() {
        return R.layout.activity_detail_item_new;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // The launching intent must carry the store under STORE_SELECTED; getDetail reads its id
        // and place id straight away.
        store = (Store) getIntent().getSerializableExtra(STORE_SELECTED);
        index = getIntent().getIntExtra(INDEX, -1);
        // Views are bound before the request starts so the callback has them to fill.
        setupFields(savedInstanceState);
        getDetail(store);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map exists only once the details have loaded (setupStore); until then there is
        // nothing to forward.
        if (storeDetail != null) {
            mapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        // Same guard as onResume: before setupStore runs, mapView.onCreate has not been called.
        if (storeDetail != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (storeDetail != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // getPosition is read as latitude at index 0 and longitude at index 1.
        LatLng latLong = new LatLng(store.getPosition()[0], store.getPosition()[1]);
        // Zoom 16 with a 45 degree tilt gives a close, angled view; bearing 0 keeps north up.
        CameraPosition cameraPosition = new CameraPosition.Builder().target(latLong).zoom(16).bearing(0).tilt(45).build();
        map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        // The icon is built by Utils.resizeMapIcons from "marker" at 42 by 42, with the store name
        // as both title and snippet.
        Marker marker = map.addMarker(new MarkerOptions()
                .position(latLong)
                .snippet(store.getName())
                .title(store.getName())
                .icon(BitmapDescriptorFactory.fromBitmap(Utils.resizeMapIcons(this, "marker", 42, 42))));
        Utils.animateMarker(marker);
    }

    private void setupFields(Bundle savedInstanceState) {
        coordinatorLayout = findById(R.id.coordinator_layout);
        // Hidden until details arrive; if the request fails it stays hidden and the progress dialog
        // closes with an error message.
        coordinatorLayout.setVisibility(View.GONE);

        nameStore = findById(R.id.tv_name_store);
        category = findById(R.id.tv_category_store);
        descStore = findById(R.id.tv_desc_store);
        phoneStore = findById(R.id.tv_store_phone);
        emailStore = findById(R.id.tv_store_email);
        siteStore = findById(R.id.tv_store_site);
        distanceStore = findById(R.id.store_distance);
        imageVip = findById(R.id.vip);
        mapView = findById(R.id.map);
        layoutFavorite = findById(R.id.layout_Favorite);
        layoutShared = findById(R.id.layout_Shared);
        layoutLikes = findById(R.id.layout_likes);
        likes = findById(R.id.txtLikes);
    }

    /**
     * Runs from the Retrofit response callback, and is the only place the content is shown, the
     * map started and the progress dialog closed on success.
     */
    private void setupStore() {
        setupImageStore();
        nameStore.setText(store.getName());
        // Only the first category is shown.
        category.setText(store.getCategory()[0]);
        distanceStore.setText(store.getDistanceFormated());

        if (storeDetail == null) {
            storeDetail = new StoreDetail();
        }
        // With a description the text is name, blank line, description, blank line, address;
        // without one that block is dropped. Html.fromHtml turns each <br><br> pair into the blank
        // line, and the String getString turns a null part into an empty one.
        if (!TextUtils.isEmpty(storeDetail.getDescription())) {
            descStore.setText(Html.fromHtml(store.getName() + " <br><br>" + getString(storeDetail.getDescription())
                    + " <br><br>" + getString(storeDetail.getAddress())));
        } else {
            descStore.setText(Html.fromHtml(store.getName() + " <br><br>" + getString(storeDetail.getAddress())));
        }
        phoneStore.setText(storeDetail.getPhone());
        emailStore.setText(storeDetail.getEmail());
        siteStore.setText(storeDetail.getSite());
        doneIfEmpty(phoneStore, storeDetail.getPhone());
        doneIfEmpty(emailStore, storeDetail.getEmail());
        doneIfEmpty(siteStore, storeDetail.getSite());
        if (store.isPartner()) {
            imageVip.setVisibility(View.VISIBLE);
        } else {
            imageVip.setVisibility(View.GONE);
        }
        coordinatorLayout.setVisibility(View.VISIBLE);

        // The MapView needs onCreate before getMapAsync; the map is only set up after details
        // load, while the screen is already resumed.
        mapView.onCreate(null);
        mapView.onResume();
        mapView.getMapAsync(this);

        View v = getWindow().getDecorView();
        layoutFavorite.setOnClickListener(new OnClickFavorite(v, store, index));
        layoutShared.setOnClickListener(new OnClickShared(store));
        layoutLikes.setOnClickListener(new OnClickLike(v, store, index));
        // For 12 likes this shows "12 " followed by the likes string resource; this getString is
        // the Activity's resource lookup, not the String overload below.
        likes.setText(store.getLikes() + " " + getString(R.string.likes));
        // Closing the dialog last keeps the spinner up until every view and listener is set.
        getProgress().close();
    }

    private void setupImageStore() {
        // With no image the photo view keeps its layout visibility and gets no tap handler.
        if (!Utils.isEmpty(store.getImage())) {
            ImageView ivStore = findById(R.id.iv_photo);
            ivStore.setVisibility(View.VISIBLE);
            ivStore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the photo opens DetailPhotoStoreDetail for this store as a dialog
                    // fragment tagged SIDialog.
                    DetailPhotoStoreDetail.newInstance(store)
                            .show(getSupportFragmentManager(), "SIDialog");
                }
            });
            Utils.loadImageOrNoPhoto(getContext(), ivStore, store.getImage(), R.drawable.no_image);
        }
    }

    private void getDetail(Store store) {
        // The dialog is shown before the call so both callbacks have one to close.
        getProgress().show();
        Call<StoreDetail> call = ApiService.build().getDetail(store.getId(), store.getPlace_id());
        call.enqueue(new Callback<StoreDetail>() {
            @Override
            public void onResponse(Call<StoreDetail> call, Response<StoreDetail> response) {
                // body() is null for an unsuccessful HTTP status; setupStore then works from an
                // empty StoreDetail, so the screen still opens with only the store's own fields.
                storeDetail = response.body();
                setupStore();
            }

            @Override
            public void onFailure(Call<StoreDetail> call, Throwable t) {
                // On a network or parsing failure the content stays hidden and the dialog closes
                // with an error toast.
                getProgress().close(R.string.error_operation);
            }
        });
    }

    /**
     * Overloads the Activity's getString(int) with a String parameter: null or empty gives "",
     * otherwise every "null" substring is removed, so "12 Main St null" becomes "12 Main St ".
     */
    private String getString(String s) {
        return TextUtils.isEmpty(s) ? "" : s.replace("null", "");
    }
}
