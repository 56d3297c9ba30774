/*
 * Adapts Android's Pair to the NameValuePair interface: getName returns the pair's first element
 * and getValue its second.
 */
package com.jalrevel.tourpal.utils;

import android.util.Pair;

import com.jalrevel.tourpal.interfaces.NameValuePair;

public class BasicNameValuePair extends Pair<String, String> implements NameValuePair {

    public BasicNameValuePair(String name, String value) {
        super(name, value);
    }

    @Override
    public String getName() {
        return first;
    }

    @Override
    public String getValue() {
        return second;
    }

}
