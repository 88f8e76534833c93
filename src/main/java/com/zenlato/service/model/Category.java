/*
 * Serializable bean for a category: an id, the description that the spinner adapter shows, and an
 * icon string.
 */
package com.zenlato.service.model;

import java.io.Serializable;

public class Category implements Serializable {
    private String id;
    private String description;
    private String icon;

    public Category() {
    }

    /**
     * Sets only id and description, so icon starts null.
     */
    public Category(String id, String description) {
        this.id = id;
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
