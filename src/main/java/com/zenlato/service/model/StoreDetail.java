/*
 * Serializable holder for a store's text details: description, address, phone, email and site.
 * With only the implicit no-argument constructor, every field starts null and is filled through
 * setters.
 */
package com.zenlato.service.model;

import java.io.Serializable;

public class StoreDetail implements Serializable {
    private String description;
    private String address;
    private String phone;
    private String email;
    private String site;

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
}
