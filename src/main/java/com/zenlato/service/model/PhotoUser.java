/*
 * Serializable pair of an id and an image string. Its single constructor takes both, and there is
 * no no-argument constructor.
 */
package com.zenlato.service.model;

import java.io.Serializable;

public class PhotoUser implements Serializable {
    private String id;
    private String image;

    public PhotoUser(String id, String image) {
        this.id = id;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
