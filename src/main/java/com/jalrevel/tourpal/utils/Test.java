/*
 * create returns null for any class passed, typed to that class by its generic signature.
 */
package com.jalrevel.tourpal.utils;

public class Test {
    public <T> T create(final Class<T> service) {
        return null;
    }
}
