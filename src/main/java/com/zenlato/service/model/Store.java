/*
 * Serializable store summary with ids, name, image, category and position arrays, distance, like
 * count, and partner and favourite flags. getDistanceFormated is the one method with logic: it
 * turns the distance into a label formatted for the default locale.
 */
package com.zenlato.service.model;

import java.io.Serializable;
import java.util.Locale;

public class Store implements Serializable {
    private String id;
    private String place_id;
    private String name;
    private String image;
    /**
     * Several category strings per store; null when none were set.
     */
    private String[] category;
    private double[] position;
    /**
     * Starts at zero until set, which formats as "0 m".
     */
    private double distance;
    private long likes;
    private boolean partner;
    private boolean favorite;
    private String update;

    /**
     * The distance comes from the API in metres: under 1 km it reads "350 m", above it "1,2 km".
     */
    public String getDistanceFormated() {
        // The branch is chosen before rounding. 350 gives "350 m". 1234 becomes 1.234 and prints
        // "1.2 km", with the decimal mark taken from the default locale. 999.6 stays below 1000
        // and prints "1000 m".
        return distance < 1000 ? String.format(Locale.getDefault(), "%.0f m", distance)
                : String.format(Locale.getDefault(), "%.1f km", distance / 1000);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPlace_id() {
        return place_id;
    }

    public void setPlace_id(String place_id) {
        this.place_id = place_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String[] getCategory() {
        return category;
    }

    public void setCategory(String[] category) {
        this.category = category;
    }

    public double[] getPosition() {
        return position;
    }

    public void setPosition(double[] position) {
        this.position = position;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public long getLikes() {
        return likes;
    }

    public void setLikes(long likes) {
        this.likes = likes;
    }

    public boolean isPartner() {
        return partner;
    }

    public void setPartner(boolean partner) {
        this.partner = partner;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getUpdate() {
        return update;
    }

    public void setUpdate(String update) {
        this.update = update;
    }
}
