package com.ralrarix.here.utils;

public class ConstantUtil {

    public static final String baseHereUrl = "http://route.cit.api.here.com";

    public static final String baseHerePath =
            "http://route.cit.api.here.com/routing/7.2/calculateroute.json?";

    public static final String appId = "YOUR_APP_ID";

    public static final String appCode = "YOUR_APP_CODE";
}
