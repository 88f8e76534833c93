/*
 * Serializable API reply with a success flag, a message and an untyped object. ApiService reads
 * the message from both normal and error bodies.
 */
package com.zenlato.service.model;

import java.io.Serializable;

public class ReturnResult implements Serializable {
    private boolean success;
    private String message;
    /**
     * When Gson fills this field, JSON objects arrive as maps and arrays as lists.
     */
    private Object object;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
