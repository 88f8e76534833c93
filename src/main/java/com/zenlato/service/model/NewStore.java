/*
 * Serializable set of values for a new store: name, category, description, contact details, image,
 * user and a position array. Only the implicit no-argument constructor exists, so every value is
 * filled in through setters. Any value left unset stays null, including position.
 */
package com.zenlato.service.model;

import java.io.Serializable;

public class NewStore implements Serializable {
    private String name;
    private String category;
    private String description;
    private String address;
    private String phone;
    private String email;
    private String site;
    private String image;
    private String user;
    /**
     * Holds doubles of whatever length the caller gives; this class fixes neither their count nor
     * their order.
     */
    private double[] position;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public double[] getPosition() {
        return position;
    }

    public void setPosition(double[] position) {
        // Keeps the caller's array itself, so later changes to that array show through here.
        this.position = position;
    }
}
