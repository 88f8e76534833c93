// Stand-in for Google Maps (com.google.android.gms.maps, Google Play services): told when a map can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
