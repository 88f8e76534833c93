/*
 * Serializable record linking a user to a store. It holds the store's category as a string and,
 * separately, the full Store object.
 */
package com.zenlato.service.model;

import java.io.Serializable;

public class FavoriteStore implements Serializable {
    private String user;
    private String store;
    private String category;
    /**
     * Kept beside the store string, but nothing here keeps the two in step, so either can be set
     * without the other.
     */
    private Store storeObject;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getStore() {
        return store;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Store getStoreObject() {
        return storeObject;
    }

    public void setStoreObject(Store storeObject) {
        this.storeObject = storeObject;
    }
}
