/*
 * Builds a comma-separated summary of the tour languages marked selected in Preferences, shortened
 * for display.
 */
package com.jalrevel.tourpal.utils;

import com.jalrevel.tourpal.base.Preferences;
import com.jalrevel.tourpal.model.SelectionItem;

import java.util.ArrayList;

public class TourLanguageHelper {
    public static String getTourLanguages() {
        StringBuilder sBuilder = new StringBuilder();
        ArrayList<SelectionItem> languages = Preferences.getInstance().getTourLanguagesList();
        for (SelectionItem language : languages) {
            if (language.isSelected) {
                sBuilder.append(language.name + ", ");
            }
        }
        // Every append adds at least two characters, so this strips the trailing ", " whenever any
        // language was added.
        if(sBuilder.length() > 1){
                sBuilder.setLength(sBuilder.length() - 2);
        }
        // Text longer than 70 characters is cut to 70 and "..." is appended, giving 73 characters.
        return sBuilder.length() > 70 ? sBuilder.substring(0 , 70) + "..." : sBuilder.toString();
    }
}
