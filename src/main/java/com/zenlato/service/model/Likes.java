/*
 * Serializable pair of a user string and a store string. The only constructor takes both, so every
 * instance starts with both values given.
 */
package com.zenlato.service.model;

import java.io.Serializable;

public class Likes implements Serializable {
    private String user;
    private String store;

    public Likes(String user, String store) {
        this.user = user;
        this.store = store;
    }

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
}
