/*
 * Bundles one request: URL, callback, name-value parameters starting empty, and the response
 * object.
 */
package com.jalrevel.tourpal.base;

import com.jalrevel.tourpal.interfaces.NameValuePair;

import java.util.ArrayList;

public class Task {

    public TaskCallBack callBack;
    public String url;
    public ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
    public Object response;
}
