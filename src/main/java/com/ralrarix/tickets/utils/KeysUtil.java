/*
 * Looks up an API key by source type: getApiKey(DISCOVERY_TYPE) and getApiKey(OMGONE_TYPE) return
 * the matching stored key, while any other int, such as 3, falls to the default branch and returns
 * null.
 */
package com.ralrarix.tickets.utils;

public final class KeysUtil {

    /**
     * The private constructor blocks instantiation, so all access is static.
     */
    private KeysUtil() {
    }

    private static String discoveryApiKey = "YOUR_DISCOVERY_API_KEY";

    private static String omgOneApiKey = "YOUR_OMGONE_API_KEY";

    public static final int DISCOVERY_TYPE = 1;

    public static final int OMGONE_TYPE = 2;

    public static String getApiKey(int type) {

        String result = null;

        try {
            switch (type) {
                case DISCOVERY_TYPE:
                    result = discoveryApiKey;
                    break;
                case OMGONE_TYPE:
                    result = omgOneApiKey;
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }
}
