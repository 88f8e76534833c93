/*
 * Generic factory interface whose single create method returns a built instance.
 */
package com.zenlato.service.model;

public interface Builder<T> {
    T create();
}
