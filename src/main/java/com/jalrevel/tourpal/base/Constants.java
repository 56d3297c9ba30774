package com.jalrevel.tourpal.base;

import android.content.Context;

import com.jalrevel.tourpal.R;

import java.net.URLEncoder;
import java.util.Locale;

/**
 * Server addresses, the language and sorting tables and the store key.
 * Every server address is built from one base, the system property "tourpal.server", which
 * defaults to the real backend. The addresses are built when the class loads and again in init,
 * so a changed setting is taken at the next application start.
 */
public class Constants {

    private static final String SERVER_SETTING = "tourpal.server";
    private static final String SERVER_DEFAULT = "http://www.app-backend.example";

    /**
     * Public key of the app's Play store listing, base64, used by IabHelper to verify purchase
     * signatures. The real key is not part of this tree: this placeholder is not a key at all, so
     * every signature check fails.
     */
    public static String KEY = "YOUR_PLAY_PUBLIC_KEY";

    /**
     * Light city list; ContentManager appends "&language=..&page=..". Sent as GET.
     */
    public static String urlGetPopularCitylistUrl;
    /**
     * Tour list; ContentManager appends "&" and posts the parameters.
     */
    public static String urlGetTourlistUrl;
    /**
     * One city with its tours; "{id}" is replaced by the city id.
     */
    public static String urlGetCityByIdlistUrl;
    /**
     * The tours of one city (answer read by GetCityFullCallback); "{id}" is replaced by the city
     * id, as ContentManager.getCityFullData does.
     */
    public static String urlGetCityToursUrl;
    public static String urlRestore;
    public static String urlchkcoupon;

    /**
     * App languages: the request ids are the names the server and the code compare ("Hebrew",
     * "Spanish", "Deutsch", ...). The shown names are each language in its own script, as the
     * platform names it, so Preferences can match them with the device language's display name.
     */
    private static final String[] APP_LANGUAGE_CODES = {"en", "he", "es", "fr", "it", "de", "ru", "ar"};
    public static String[] appLanguagesRequest = {"English", "Hebrew", "Spanish", "French", "Italian", "Deutsch", "Russian", "Arabic"};
    public static String[] appLanguages = nativeNames(APP_LANGUAGE_CODES);

    /**
     * Same tables without the right-to-left languages, for platforms below API 15.
     */
    private static final String[] APP_LANGUAGE_CODES_BELOW_API15 = {"en", "es", "fr", "it", "de", "ru"};
    public static String[] appLanguagesRequestBelowAPI15 = {"English", "Spanish", "French", "Italian", "Deutsch", "Russian"};
    public static String[] appLanguagesBelowAPI15 = nativeNames(APP_LANGUAGE_CODES_BELOW_API15);

    /**
     * Tour languages. Index i matches LangUtil's code i (en, he, es, fr, hi, it, de, ru, ar, ko, zh,
     * ja, sv, pt, nl, uk, da). The request ids are English names; the shown names start in English
     * and init replaces them with the names in the app language.
     */
    public static String[] tourLanguageRequest = {"English", "Hebrew", "Spanish", "French", "Hindi", "Italian",
            "German", "Russian", "Arabic", "Korean", "Chinese", "Japanese", "Swedish", "Portuguese", "Dutch",
            "Ukrainian", "Danish"};
    public static String[] tourLanguages = {"English", "Hebrew", "Spanish", "French", "Hindi", "Italian",
            "German", "Russian", "Arabic", "Korean", "Chinese", "Japanese", "Swedish", "Portuguese", "Dutch",
            "Ukrainian", "Danish"};
    private static final int[] TOUR_LANGUAGE_NAMES = {R.string.tour_language_english, R.string.tour_language_hebrew,
            R.string.tour_language_spanish, R.string.tour_language_french, R.string.tour_language_hindi,
            R.string.tour_language_italian, R.string.tour_language_german, R.string.tour_language_russian,
            R.string.tour_language_arabic, R.string.tour_language_korean, R.string.tour_language_chinese,
            R.string.tour_language_japanese, R.string.tour_language_swedish, R.string.tour_language_portuguese,
            R.string.tour_language_dutch, R.string.tour_language_ukrainian, R.string.tour_language_danish};

    /**
     * Tour list sort orders, sent as "sort". Index 2, nearest first, is the default.
     */
    public static String[] SORTING_OPTINS_REQUEST = {"popularity", "rating", "distance", "price"};
    public static String[] SORTING_OPTINS = {"Most popular", "Top rated", "Nearest", "Price"};
    private static final int[] SORTING_NAMES = {R.string.sorting_option_popularity, R.string.sorting_option_rating,
            R.string.sorting_option_distance, R.string.sorting_option_price};

    static {
        setupUrls();
    }

    /**
     * Called by LocalizationManager.init after the app locale is set: builds the server addresses
     * again and takes the shown tour language and sorting names from the resources.
     */
    public static void init() {
        setupUrls();

        LocalizationManager localizationManager = LocalizationManager.getInstance();
        for (int i = 0; i < TOUR_LANGUAGE_NAMES.length; i++) {
            tourLanguages[i] = localizationManager.getString(TOUR_LANGUAGE_NAMES[i]);
        }
        for (int i = 0; i < SORTING_NAMES.length; i++) {
            SORTING_OPTINS[i] = localizationManager.getString(SORTING_NAMES[i]);
        }
    }

    public static String getPlayStoreUrl(Context context) {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    /**
     * The partner id (R.string.API_PID, read by Preferences) goes into every "pid"; until
     * Preferences has read it, it is empty.
     */
    private static void setupUrls() {
        String base = System.getProperty(SERVER_SETTING, SERVER_DEFAULT);
        String pid = Preferences.getInstance().getAPI_PID();
        try {
            pid = pid == null ? "" : URLEncoder.encode(pid, "UTF-8");
        } catch (Exception e) {
            pid = "";
        }

        urlGetPopularCitylistUrl = base + "/2/cities?pid=" + pid;
        urlGetTourlistUrl = base + "/2/tours?pid=" + pid;
        urlGetCityByIdlistUrl = base + "/2/cities/{id}?pid=" + pid;
        urlGetCityToursUrl = base + "/2/cities/{id}/tours?pid=" + pid;
        urlRestore = base + "/Mobileapi03/restore?";
        urlchkcoupon = base + "/Mobileapi03/chkcoupon?";
    }

    private static String[] nativeNames(String[] codes) {
        String[] names = new String[codes.length];
        for (int i = 0; i < codes.length; i++) {
            Locale locale = new Locale(codes[i]);
            names[i] = locale.getDisplayLanguage(locale);
        }
        return names;
    }
}
