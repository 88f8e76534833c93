// Stand-in for Google Maps (com.google.android.gms.maps, Google Play services): an image for a marker.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The image the map draws for the marker (the map view shows it). */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
