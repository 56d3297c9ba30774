/*
 * Base for request builders: subclasses fill qMap and extras, then build wraps them in a new
 * RequestParams on each call.
 */
package com.ralrarix.izitravel.builders;

import android.os.Bundle;

import com.ralrarix.izitravel.network.RequestParams;

import java.util.Map;

public class BaseParamsBuilder {

    protected RequestParams params;
    protected Map<String, String> qMap;
    protected Bundle extras;

    protected RequestParams build() {
        params = new RequestParams();
        params.setQueryMap(qMap);
        params.setExtras(extras);
        return params;
    }
}
