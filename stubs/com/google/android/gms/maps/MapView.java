// Stand-in for Google Maps (com.google.android.gms.maps, Google Play services): the view that shows a GoogleMap.
// Markers are child views (tag = the Marker, content description = its title); the my-location
// button is a child ImageButton with content description "My Location". A tap on the view
// (performClick) calls the map's OnMapClickListener with the camera target; a long press calls
// its OnMapLongClickListener the same way. A long press on a draggable marker drags it to the
// camera target. No tiles are drawn, so onResume, onPause and onDestroy have nothing to start or stop.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private ImageButton myLocationButton;
    private GoogleMap map;

    public MapView(Context context) {
        super(context);
        init();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setClickable(true);
        setLongClickable(true);
        myLocationButton = new ImageButton(getContext());
        myLocationButton.setImageResource(android.R.drawable.ic_menu_mylocation);
        myLocationButton.setContentDescription("My Location");
        myLocationButton.setVisibility(View.GONE);
        myLocationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (map != null) {
                    map.myLocationButtonTapped();
                }
            }
        });
        addView(myLocationButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
    }

    /** Must be called before the map is handed out; callbacks asked for earlier wait for it. */
    public void onCreate(Bundle savedInstanceState) {
        if (map == null) {
            map = new GoogleMap(this);
        }
        for (OnMapReadyCallback callback : waiting) {
            deliver(callback);
        }
        waiting.clear();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /** Hands the map to callback.onMapReady on the main looper (never inside this call). */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            waiting.add(callback);
        } else {
            deliver(callback);
        }
    }

    private void deliver(final OnMapReadyCallback callback) {
        final GoogleMap readyMap = map;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(readyMap);
            }
        });
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (map != null && map.tap()) {
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean performLongClick() {
        boolean handled = super.performLongClick();
        if (map != null && map.longPress()) {
            handled = true;
        }
        return handled;
    }

    void showMarker(final Marker marker, BitmapDescriptor icon) {
        ImageView markerView = new ImageView(getContext());
        if (icon != null && icon.getBitmap() != null) {
            markerView.setImageBitmap(icon.getBitmap());
        } else {
            markerView.setImageResource(android.R.drawable.ic_menu_myplaces);
        }
        markerView.setTag(marker);
        markerView.setContentDescription(marker.getTitle());
        markerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (map != null) {
                    map.markerTapped(marker);
                }
            }
        });
        markerView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return map != null && map.markerDragged(marker);
            }
        });
        addView(markerView, indexOfChild(myLocationButton),
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    void removeMarkers() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i).getTag() instanceof Marker) {
                removeViewAt(i);
            }
        }
    }

    void showMyLocationButton(boolean shown) {
        myLocationButton.setVisibility(shown ? View.VISIBLE : View.GONE);
    }
}
