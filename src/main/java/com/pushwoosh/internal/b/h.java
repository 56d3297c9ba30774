/*
 * Base type for a request: subclasses name the endpoint method and add their own fields, while
 * getParams supplies the fields common to every call. After a send, parseResponse keeps the
 * response text or setException records a failure, and setProcessed then reports one or the other
 * to the listener, if one is set. getParams calls buildParams last, so a subclass can overwrite
 * any common field.
 */
package com.pushwoosh.internal.b;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class h {
    /**
     * Holds the raw response text; stays empty until parseResponse gets a non-null object.
     */
    String a = "";

    private Exception b_3 = null;
    private i c = null;

    public abstract String getMethod();

    protected void buildParams(Context context, Map<String, Object> params) {

    }

    public final Map<String, Object> getParams(Context context) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("application", com.pushwoosh.internal.utils.h.e(context));
        result.put("hwid", com.pushwoosh.internal.utils.b.a(context));
        result.put("v", "4.8.0");

        if (com.pushwoosh.internal.utils.b.a()) {
            result.put("device_type", 9);
        } else {
            result.put("device_type", 3);
        } 

        String userId = com.pushwoosh.internal.utils.h.j(context);
        if(!TextUtils.isEmpty(userId))
        {
            result.put("userId", userId);
        }

        buildParams(context, result);
        return result;
    }

    public void parseResponse(JSONObject response) throws JSONException {
        if (response != null) {
            a = response.toString();
        }
    }

    public void setListener(i listener) {
        this.c = listener;
    }

    public Exception getException() {
        return b_3;
    }

    public void setException(Exception exception) {
        this.b_3 = exception;
    }

    public void setProcessed() {
        if (c != null) {
            // An exception set on the request takes priority over any stored response.
            if (getException() != null) {
                c.a(getException());
            } else {
                c.a(this);
            }
        }
    }

    /**
     * @return Response text
     */
    public String getRawResponse(){
        return a;
    }
}
