/*
 * Routing service settings; the base URL comes from the tourpal.server system property when set,
 * else a built-in default.
 */
package com.ralrarix.here.utils;

public class ConstantUtil {

    public static final String baseHereUrl = System.getProperty("tourpal.server", "http://route.cit.api.here.com");

    public static final String baseHerePath =
            baseHereUrl + "/routing/7.2/calculateroute.json?";

    public static final String appId = "YOUR_APP_ID";

    public static final String appCode = "YOUR_APP_CODE";
}
