/*
 * Plain enum of four constants with no fields or methods.
 */
package com.zenlato.service.model;

public enum CameraOptions {
    CAMERA_ONLY,
    GALLERY_ONLY,
    GALLERY_CAMERA,
    GET_IMAGE_CODE;
}
