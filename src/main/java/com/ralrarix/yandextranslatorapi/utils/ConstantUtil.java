/*
 * Constants for the translator client; the base URL can be overridden at startup through the
 * tourpal.server system property.
 */
package com.ralrarix.yandextranslatorapi.utils;

public class ConstantUtil {
    public static final String yandexApiKey = "YOUR_YANDEX_API_KEY";
    public static final String baseYandexTranslateUrl = System.getProperty("tourpal.server", "https://translate.yandex.net");
    public static final String baseYandexTranslatePath = "/api/v1.5/tr.json/translate?";
}
