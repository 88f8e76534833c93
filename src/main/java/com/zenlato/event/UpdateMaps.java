/*
 * Event object carrying a map position as LatLng together with an address string.
 */
package com.zenlato.event;

import com.google.android.gms.maps.model.LatLng;

public class UpdateMaps {

    public LatLng latLng;
    public String address;

    public UpdateMaps(LatLng latLng,String address){
         this.latLng = latLng;
         this.address =address;
    }
}
