/*
 * Converts languages between three forms: two-letter codes, the names in
 * Constants.tourLanguageRequest, and the names in Constants.tourLanguages. Codes pair with request
 * names by position in one shared instance, and the two Constants arrays are paired by equal
 * index.
 */
package com.jalrevel.tourpal.utils;

import com.jalrevel.tourpal.base.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LangUtil {

   private String[] langCode = {"en", "he", "es", "fr", "hi", "it", "de", "ru", "ar", "ko", "zh", "ja", "sv", "pt", "nl", "uk", "da"};
   private Map<String,String> langCodeMap = new LinkedHashMap<>();
   private List<String> langNames = new ArrayList<>();

   private static LangUtil instance;

   private LangUtil() {
      init();
   }

   /**
    * langCode[i] pairs with langNames[i], so tourLanguageRequest must list at least 17 entries in
    * the same language order, or get throws IndexOutOfBoundsException.
    */
   private void init() {
      // Initializing list

      Collections.addAll(langNames, Constants.tourLanguageRequest);

      // Constructing map
      for (int i=0;i<langCode.length;i++)
         langCodeMap.put(langCode[i],langNames.get(i));
   }

   public static LangUtil getInstance() {
      if (instance == null)
         instance = new LangUtil();
      return instance;
   }

   /**
    * Returns null for any code not in langCode.
    */
   public String codeToName(String code) {
      if (langCodeMap.containsKey(code))
         return langCodeMap.get(code);
      else return null;
   }

   /**
    * Case-insensitive. The LinkedHashMap keeps langCode order, so codes are tried in that order
    * and the first match wins; returns null when none matches.
    */
   public String nameToCode(String name) {
      Iterator<String> iterator = langCodeMap.keySet().iterator();
      while (iterator.hasNext()) {
         String code = iterator.next();
         if (name.equalsIgnoreCase(langCodeMap.get(code)))
            return code;
      }
      return null;
   }

   /**
    * Falls back to index 0 when no name matches, so an unknown language gives
    * tourLanguageRequest[0].
    */
   public String langToRequest(String langName) {
      int index=0;
      for (int i=0;i< Constants.tourLanguages.length;i++) {
         if (Constants.tourLanguages[i].equalsIgnoreCase(langName)) {
            index = i;
            break;
         }
      }
      return Constants.tourLanguageRequest[index];
   }

    /**
     * The reverse lookup, with the same fallback, so an unknown request name gives
     * tourLanguages[0].
     */
    public String requestToLang(String requestName) {
        int index=0;
        for (int i=0;i< Constants.tourLanguageRequest.length;i++) {
            if (Constants.tourLanguageRequest[i].equalsIgnoreCase(requestName)) {
                index = i;
                break;
            }
        }
        return Constants.tourLanguages[index];
    }

    /**
     * Builds a locale from only the region code and returns its country name in the default
     * locale; for example "FR" gives "France" in an English locale.
     */
    public String getCountryName(String iso){
        Locale loc = new Locale("", iso);
        return loc.getDisplayCountry();
    }
}
