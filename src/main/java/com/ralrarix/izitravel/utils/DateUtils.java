/*
 * Checks whether a string parses as a day-month-year date.
 */
package com.ralrarix.izitravel.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtils {
    public static boolean validateDateFormat(String date){
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        // Parsing is lenient and may stop before the end of the text, so "31-02-2020x" still
        // returns true; null or unparseable input lands in the catch and returns false.
        try {
            dateFormatter.parse(date);
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
