package com.zenlato.service.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Holds one photo in two forms, Base64 text and Bitmap. The setters are independent, so either can
 * be null. A Bitmap is not Serializable, so only the Base64 form survives serialization.
 */
public class CameraResult implements Serializable {
    private String photoBase64;
    private transient Bitmap photoBitmap;

    public CameraResult() {
    }

    public String getPhotoBase64() {
        return photoBase64;
    }

    public void setPhotoBase64(String photoBase64) {
        this.photoBase64 = photoBase64;
    }

    public Bitmap getPhotoBitmap() {
        return photoBitmap;
    }

    public void setPhotoBitmap(Bitmap photoBitmap) {
        this.photoBitmap = photoBitmap;
    }
}
