/*
 * Applies the language saved in Preferences to the resources of the context given to init, mapping
 * a few language names to ISO codes, and keeps that context so getString can resolve string
 * resources. A lazily created singleton whose methods are package-private.
 */
package com.jalrevel.tourpal.base;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.jalrevel.tourpal.utils.Logger;
import com.jalrevel.tourpal.utils.SpecLogger;

import java.util.Locale;

public class LocalizationManager {

    private static LocalizationManager instance;
    private Context context;

    private SpecLogger logger = new SpecLogger(this.getClass().getSimpleName());

    private LocalizationManager() {

    }

    static LocalizationManager getInstance() {
        if (instance == null) {
            instance = new LocalizationManager();
        }
        return instance;
    }

    /**
     * setLocale runs first so the stored context and the chosen locale are in place before
     * Constants.init.
     */
    void init(Context context) {
        logger.addTag("LOCX");
        logger.showLog("setAdSize of locman");
        setLocale(context);
        // init constants for languages
        Constants.init();
    }

    /**
     * A null or empty saved language leaves resources untouched. "Spanish" must match exactly
     * while the other four names ignore case; any other value is used as the code itself, so "en"
     * stays "en" and "RUSSIAN" becomes "ru". Exceptions are logged, not thrown.
     */
    void setLocale(Context uiContext) {
        try {
            //get the application language from prefs
            logger.showLog("setLocale.");
            context = uiContext;

            String lang = Preferences.getInstance().getApplicationLanguage();
            logger.showLog("app-lang: " + lang);
            if (lang != null && !lang.equals("")) {
                logger.showLog("lang is not null, not equals \"\"");
                String languagecode = lang;
                if ("Spanish".equals(lang)) {
                    languagecode = "es";
                } else if ("russian".equalsIgnoreCase(lang)) {
                    languagecode = "ru";
                } else if ("italian".equalsIgnoreCase(lang)) {
                    languagecode = "it";
                } else if ("French".equalsIgnoreCase(lang)) {
                    languagecode = "fr";
                } else if ("Deutsch".equalsIgnoreCase(lang)) {
                    languagecode = "de";
                }

                //get the context resources
                Resources res = uiContext.getResources();
                //create a new locale object
                Locale newLocale = new Locale(languagecode);
                //create a new configuration object
                Configuration newConfig = new Configuration();
                //set the locale of the new configuration
                newConfig.locale = newLocale;
                // get the display metrics of the current configuration
                DisplayMetrics dm = res.getDisplayMetrics();
                //update the configuration of the resources
                res.updateConfiguration(newConfig, dm);
            }
        } catch (Exception e) {
            Logger.logException(LocalizationManager.class, e.toString());
        }
    }

    /**
     * Returns "" until setLocale has stored a context.
     */
    String getString(int id) {
        return context != null ? context.getString(id) : "";
    }

    /**
     * Gives the default locale's language name, such as "English", not a code like "en".
     */
    String getDefaultLang() {
        return Locale.getDefault().getDisplayLanguage();
    }
}
