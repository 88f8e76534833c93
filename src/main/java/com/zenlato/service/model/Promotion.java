/*
 * Serializable promotion with an id, description text and an image string. PromotionActivity
 * receives it as an intent extra, renders desc as HTML and loads image into a view.
 */
package com.zenlato.service.model;

import java.io.Serializable;

public class Promotion implements Serializable {
    private String id;
    private String desc;
    private String image;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
