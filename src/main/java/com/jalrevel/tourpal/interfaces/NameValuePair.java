/*
 * Read-only contract exposing a name string and a value string.
 */
package com.jalrevel.tourpal.interfaces;

public interface NameValuePair {

    String getName();

    String getValue();
}
