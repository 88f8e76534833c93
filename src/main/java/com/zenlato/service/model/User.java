/*
 * Serializable account record with identity, credentials, image and two forms of favourites: a
 * list of FavoriteStore records and a set of store strings. isLoggerSocialNetWork decides the
 * login kind from idFacebook alone. Nothing here keeps the favourites list and set consistent with
 * each other.
 */
package com.zenlato.service.model;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

public class User implements Serializable {
    private String id;
    private String idFacebook;
    private String username;
    private String email;
    private String password;
    private String image;
    private List<FavoriteStore> listFavorites;
    /**
     * Being a set, it holds each store string at most once.
     */
    private Set<String> storesFavorites;

    public User() {
    }

    /**
     * Leaves id, idFacebook, image and both favourite collections null, so a user built this way
     * does not count as a Facebook account.
     */
    public User(String username, String email, String password) {
        this.username = username;
        this.email = email;
        this.password = password;
    }

    /**
     * An account that came from Facebook carries its Facebook id.
     */
    public boolean isLoggerSocialNetWork() {
        // Both null and the empty string mean there is no Facebook id.
        return idFacebook != null && !idFacebook.isEmpty();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdFacebook() {
        return idFacebook;
    }

    public void setIdFacebook(String idFacebook) {
        this.idFacebook = idFacebook;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public List<FavoriteStore> getListFavorites() {
        return listFavorites;
    }

    public void setListFavorites(List<FavoriteStore> listFavorites) {
        // Keeps the caller's list itself, not a copy.
        this.listFavorites = listFavorites;
    }

    public Set<String> getStoresFavorites() {
        return storesFavorites;
    }

    public void setStoresFavorites(Set<String> storesFavorites) {
        this.storesFavorites = storesFavorites;
    }
}
