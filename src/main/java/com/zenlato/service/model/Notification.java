/*
 * Serializable notification record in which every field is a string, including the id, type and
 * status. Only the implicit no-argument constructor exists, so fields are set one by one and start
 * null.
 */
package com.zenlato.service.model;

import java.io.Serializable;

public class Notification implements Serializable {
    private String idNofication;
    private String title;
    private String message;
    private String image;
    private String type;
    private String status;
    /**
     * Stored as given text and never parsed here; any date handling must parse it separately.
     */
    private String dtNofication;

    public String getIdNofication() {
        return idNofication;
    }

    public void setIdNofication(String idNofication) {
        this.idNofication = idNofication;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDtNofication() {
        return dtNofication;
    }

    public void setDtNofication(String dtNofication) {
        this.dtNofication = dtNofication;
    }
}
