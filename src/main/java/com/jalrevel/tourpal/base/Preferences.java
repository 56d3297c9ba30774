/*
 * Wraps the app's default SharedPreferences as a lazily created singleton that stores settings
 * such as languages, sorting, tour filters, device ID and the queue of pending download tasks.
 * init(Context) must run before the other calls, because it sets the context, the preferences and
 * the single editor that every setter writes through and commits synchronously. Multi-value
 * settings are kept either as string sets or as comma-terminated strings. The selection-list
 * helpers split those strings and match them against parallel display-name and request-ID arrays
 * from Constants. Several getters write a default back on the first read, so a read can change
 * stored state.
 */
package com.jalrevel.tourpal.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.enums.MapPoiType;
import com.jalrevel.tourpal.enums.StyleFilter;
import com.jalrevel.tourpal.enums.TourType;
import com.jalrevel.tourpal.model.SelectionItem;
import com.jalrevel.tourpal.utils.Logger;
import com.jalrevel.tourpal.utils.SpecLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class Preferences {

    public Context context;
    private static Preferences instance = null;
    /**
     * Null until init runs; every accessor depends on it.
     */
    private SharedPreferences sharedPreferences;
    /**
     * One editor reused by all setters; each put is followed by a synchronous commit.
     */
    private SharedPreferences.Editor editor;
    /**
     * Assigned only false in this class, so the non-below-15 arrays are the ones chosen wherever
     * this flag is tested.
     */
    private static boolean isBelowAPILevel15;
    /**
     * Set in init and initImei from a case-insensitive check of the package name.
     */
    static boolean isELALversion;
    private String API_PID;

    // Shared Preferences
    private static final String PREF_FIRST_TIME = "First_time";
    private static final String PREF_SORT = "Sort_by" ;
    private static final String PREF_INIT_STATE = "initState" ;
    private static final String PREF_APP_LANGUAGE = "appLanguage" ;
    private static final String PREF_APP_LANGUAGE_CHANGED = "appLanguageChanged" ;
    private static final String PREF_TOURS_LANGUAGES = "toursLanguage" ;
    private static final String PREF_TOUR_LENGTH = "tourLength" ;
    private static final String PREF_TOUR_DIFFICULTY = "tourDifficulty";
    private static final String PREF_AUTO_PLAY = "autoPlay";

    private static final String PREF_DEVICE_ID = "deviceId";
    private static final String PREF_DOWNLOADING = "downloading";
    private static final String PREF_OFFLINE_TOURIDS = "offllineTourId";

    private static final String PREF_SQLITE_MIGRATION = "sqlite_migration";

    private static final String PREF_TOUR_TYPE = "_tourType";
    private static final String PREF_TOUR_STYLE = "_tourStyle";

    private static final String PREF_FACEBOOK_ID = "facebookId";

    private static final String PREF_ALBUM_DIALOG_STATE = "albumDialogState";

    private static final String OFFER_REWARD = "offerReward";

    private static final String IZI_SWITCH = "iziSwitch";

    private static final String PREF_SELECTED_POI_LAYERS =  "tourpal_pref_sel_poi_layers" ;

    private static final String PREF_LAST_KNOWN_CURRENT_ADDRESS =  "tourpal_last_know_current_city" ;

    /**
     * Separates entries in the comma-terminated list strings and in the joined request parameters.
     */
    private static final String DELIMITER = ",";

    private static final String EVENT_TRANSLATE_LANGUAGE = "eventTranslateLanguage";

    private static final String UPGRADE_STATE = "upgradedState";

    public SpecLogger logger = new SpecLogger(this.getClass().getSimpleName());

    String getAPI_PID() {
        return API_PID;
    }

    /**
     * Created on first call; the instance cannot read or write preferences until init(Context) has
     * run.
     */
    public static Preferences getInstance() {
        if (instance == null) {
            instance = new Preferences();
        }

        return instance;
    }

    /**
     * Repeats init's device-ID, flag and API_PID setup, but stores the device ID on every call
     * rather than only on first run. Does nothing when no context has been set yet.
     */
    public void initImei() {
        if (context != null) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String imei = tm.getDeviceId();
                if (imei != null) {
                    setStringPreference(PREF_DEVICE_ID, imei );
                }
            } catch (Exception e) {
                Logger.logException(e.toString() );
            }

            isELALversion = (context.getPackageName().toLowerCase().contains("elal"));

            isBelowAPILevel15 = false;

            API_PID = context.getResources().getString(R.string.API_PID);

        }
    }

    @SuppressLint("CommitPrefEdits")
    void init( Context context) {
        this.context = context;

        // The one editor created here serves every later setter.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        editor.apply();

        // The first-run flag defaults to true, so the device ID is stored on the first init after
        // install; this method does not clear the flag itself.
        if (getIsFirstTime()) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String imei = tm.getDeviceId();
                if (imei != null) {
                    setStringPreference(PREF_DEVICE_ID, imei );
                }
            } catch (Exception e) {
                Logger.logException(e.toString() );
            }

        }

        isELALversion = (context.getPackageName().toLowerCase().contains("elal"));

        isBelowAPILevel15 = false;

        API_PID = context.getResources().getString(R.string.API_PID);

    }

    public boolean isStyleOn(StyleFilter style) {

        // The returned set is only read here, so no copy is needed, unlike in the setters.
        Set<String> set  = sharedPreferences.getStringSet(PREF_TOUR_STYLE, new HashSet<String>());
        return set.contains(String.valueOf(style.getConfigNameID()));

    }

    public void setStyleON(StyleFilter style) {

        // Copied because the set returned by getStringSet must not be modified in place; editing a
        // fresh copy is what lets putStringSet save the change.
        Set<String> set = new HashSet<>(sharedPreferences.getStringSet(PREF_TOUR_STYLE, new HashSet<String>()));
        set.add(String.valueOf(style.getConfigNameID()));
        editor.putStringSet(PREF_TOUR_STYLE, set) ;
        editor.commit();
    }

    public void setStyleOFF(StyleFilter style) {

        Set<String> set = new HashSet<>(sharedPreferences.getStringSet(PREF_TOUR_STYLE, new HashSet<String>()));
        if(set.contains(String.valueOf(style.getConfigNameID()))) {
            set.remove(String.valueOf(style.getConfigNameID()));
        }
        editor.putStringSet(PREF_TOUR_STYLE, set) ;
        editor.commit();
    }

    public boolean isTypeOn( TourType type) {
        Set<String> set  = sharedPreferences.getStringSet(PREF_TOUR_TYPE, new HashSet<String>());
        return set.contains(String.valueOf(type.getConfigID()));
    }

    /**
     * Adds or removes the type's config ID as a string; removing an ID that is absent leaves the
     * set unchanged.
     */
    public void setType(TourType type, boolean on) {
        Set<String> set = new HashSet<>(sharedPreferences.getStringSet(PREF_TOUR_TYPE, new HashSet<String>()));

        if(on) {
            set.add(String.valueOf(type.getConfigID()));
        } else {
            if(set.contains(String.valueOf(type.getConfigID()))) {
                set.remove(String.valueOf(type.getConfigID()));
            }
        }

        editor.putStringSet(PREF_TOUR_TYPE, set) ;
        editor.commit();
    }

    public String getSelectedTypes() {
        logger.showLog("-- GET SELECTED TYPES");
        Set<String> set = sharedPreferences.getStringSet(PREF_TOUR_TYPE, new HashSet<String>());

        String result = "";

        // Each stored ID is parsed as an int and used as a string resource ID. HashSet order is
        // unspecified, so the order of names can vary. Names A and B give 'A,B,', which becomes
        // 'A,B' after trimming.
        for(String stringID : set) {
            logger.showLog("SelectedType: " + stringID);
            result += context.getString(Integer.parseInt(stringID)) + DELIMITER;
        }

        result = removeLastDelimiter(result);

        logger.showLog("-- result: " +  result);
        return result;
    }

    public void addSelectedMapPoiLayers(MapPoiType... types) {
        Set<String> set = new HashSet<>(sharedPreferences.getStringSet(PREF_SELECTED_POI_LAYERS, new HashSet<String>()));
        for (MapPoiType type : types) {
            if (!set.contains(type)) {
                set.add(type.getLabel());
            }
        }
        editor.putStringSet(PREF_SELECTED_POI_LAYERS, set);
        editor.commit();

    }

    public ArrayList<MapPoiType> getSelectedMapPoiLayers() {
        ArrayList<MapPoiType> selectedPoiLayers = new ArrayList<>();
        Set<String> set = sharedPreferences.getStringSet(PREF_SELECTED_POI_LAYERS, new HashSet<String>());
        for (String string : set) {
            // Each stored label is turned back into its MapPoiType by MapPoiType.getMapPoiType.
            selectedPoiLayers.add(MapPoiType.getMapPoiType(string) );
        }
        return selectedPoiLayers;
    }

    public boolean clearSelectedMapPoiLayers() {
        Set<String> set = new HashSet<>();
        editor.putStringSet(PREF_SELECTED_POI_LAYERS, set);
        editor.commit();
        // Reads the key back, so this returns true once the empty set has been committed.
        return sharedPreferences.getStringSet(PREF_SELECTED_POI_LAYERS, new HashSet<String>()).isEmpty();
    }

    public void setUpgradeState( boolean state) {
        setBooleanPreference( UPGRADE_STATE , state);
    }

    public boolean getUpgradeState() {
        return getBooleanPreference( UPGRADE_STATE, false);
    }

    public void setLastKnownCurrentAddress( String cityName ) {
        editor.putString( PREF_LAST_KNOWN_CURRENT_ADDRESS, cityName ) ;
        editor.commit();
    }

    public String getLastKnownCurrentAddress() {
        return sharedPreferences.getString( PREF_LAST_KNOWN_CURRENT_ADDRESS, "" );
    }

    public void setEventTranslateLangugage( String language ) {
        setStringPreference(EVENT_TRANSLATE_LANGUAGE, language );
    }

    public String getEventTranslateLanguage() {
        return getStringPreference( EVENT_TRANSLATE_LANGUAGE );
    }

    public void removeReward() {
        removeKey(OFFER_REWARD);
    }

    /**
     * Removing a key that is absent leaves the other stored values unchanged.
     */
    private void removeKey(String key){
        editor.remove(key).commit();
    }

    /**
     * Missing keys read as the empty string, which callers treat as not set.
     */
    private String getStringPreference(String key) {
        return sharedPreferences.getString(key, "");
    }

    private void setStringPreference(String key, String value) {
        editor.putString(key, value );
        editor.commit();
    }

    public void setAlbumDialogState( boolean state ) {
        setBooleanPreference( PREF_ALBUM_DIALOG_STATE , state );
    }

    public boolean getAlbumDialogState() {
        return getBooleanPreference( PREF_ALBUM_DIALOG_STATE, false);
    }

    private boolean getBooleanPreference(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    private void setBooleanPreference( String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    private int getIntPreference(String pref, int defValue) {
        return sharedPreferences.getInt(pref, defValue);
    }

    private void setIntPreference(String pref, int value) {
        editor.putInt(pref, value);
        editor.commit();
    }

    private float getFloatPreference(String pref, float defValue) {
        return sharedPreferences.getFloat(pref, defValue);
    }

    private void setFloatPreference(String pref, float value) {
        editor.putFloat(pref, value);
        editor.commit();
    }

    /**
     * Strips one trailing comma only: 'a,b,' becomes 'a,b', while '' and 'a,b' come back
     * unchanged.
     */
    private String removeLastDelimiter(String str) {
        try {
            if (str.length() > 0 && str.charAt(str.length() - 1)== DELIMITER.charAt(0))
                str = str.substring(0, str.length()-1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Marks each selectable name that equals any entry of the comma-separated selection.
     * String.split drops the trailing empty field, so 'English,' yields just 'English'.
     */
    private static ArrayList<SelectionItem> createSelectionList(String[] selectableList, String selectionString) {

        ArrayList<SelectionItem> list = new ArrayList<>();
        String[] selections = selectionString.split(DELIMITER);

        for (String selectable : selectableList) {

            SelectionItem languageItem = new SelectionItem();
            languageItem.name = selectable;

            for (String selection : selections) {
                if (languageItem.name.equals(selection)) {
                    languageItem.isSelected = true;
                    break;
                }
            }

            list.add(languageItem);
        }

        return list;
    }

    /**
     * Like the overload above, but matches on the ID at the same index as each name, so
     * selectableListIds needs at least as many entries as selectableList.
     */
    private static ArrayList<SelectionItem> createSelectionList(String[] selectableList, String[] selectableListIds,
                                                         String selectionString)
    {
        ArrayList<SelectionItem> list = new ArrayList<>();
        String[] selections = selectionString.split(DELIMITER);

        int size = selectableList.length;
        for (int i=0; i<size; i++) {

            String selectable = selectableList[i];
            SelectionItem languageItem = new SelectionItem();
            languageItem.name = selectable;
            languageItem.id = selectableListIds[i];

            list.add(languageItem);

            for (String selection : selections) {
                if (languageItem.id.equals(selection))
                {
                    languageItem.isSelected = true;
                    break;
                }
            }
        }
        return list;
    }

    private String getToursLanguages() {
        // preferences values
        String prefLang = getStringPreference(PREF_TOURS_LANGUAGES);
        boolean found ;

        // first we take from preferences
        if (!prefLang.equals("")) {
            return prefLang;
        }

        // With nothing stored, a default is derived from the device's default language and written
        // back through addTourLanguage.
        String def = LocalizationManager.getInstance().getDefaultLang();
        found = false;
        for (String language : Constants.tourLanguages) {
            if (language.equals(def)) {
                prefLang = language;

                // A match other than English is stored after the first tour language. With first
                // entry X and default French, 'X,French,' is stored and 'X,French' is returned.
                if (!prefLang.equalsIgnoreCase("english")) {
                    prefLang = Constants.tourLanguages[0] + DELIMITER + prefLang;
                }
                addTourLanguage(prefLang);
                found = true;
                break;
            }
        }

        // A default language that is not among the tour languages falls back to the first entry.
        if (!found) {
            prefLang = Constants.tourLanguages[0];
            addTourLanguage(prefLang);
        }

        return prefLang;
    }

    private String getSortByPreference() {

        String sortBy = getStringPreference(PREF_SORT);
        if ( sortBy.equals("") ) {
            // An empty sort setting falls back to the third request ID, which is written back so
            // later reads return it directly.
            String def = Constants.SORTING_OPTINS_REQUEST[2];
            setSortByPreference(def);
            sortBy = def;
        }
        return sortBy;
    }

    public boolean isRTL() {
        String rtl = getStringPreference(PREF_APP_LANGUAGE);
        // Matches right-to-left languages by English name or native script anywhere in the stored
        // value.
        return rtl.contains("Arabic") ||
                rtl.contains("Hebrew") ||
                rtl.contains("עברית") ||
                rtl.contains("العربية");
    }

    public ArrayList<SelectionItem> getAppLanguagesList() {
        String appLanguage = getApplicationLanguage();
        String[] languages = isBelowAPILevel15 ? Constants.appLanguagesBelowAPI15
                : Constants.appLanguages;
        String[] languageRequests = isBelowAPILevel15
                ? Constants.appLanguagesRequestBelowAPI15
                : Constants.appLanguagesRequest;

        // Items are matched by request ID against the stored application language.
        return createSelectionList(languages, languageRequests, appLanguage );
    }

    public void setApplicationLanguage( String name ) {

        // Only the empty string is ignored here; a null name goes on to the comparison below.
        if ((name != null) && (name.equals("")))
            return;

        // getApplicationLanguage may itself write a default before this comparison.
        String prevLang = getApplicationLanguage();
        if (!prevLang.equals(name)) { // means new language selected

            // The changed flag is raised only when the new name differs from the current language.
            setBooleanPreference(PREF_APP_LANGUAGE_CHANGED, true);

            // Now we remember the new application language
            setStringPreference(PREF_APP_LANGUAGE, name);
        }
    }

    public  String getApplicationLanguage() {
        // preferences values
        String prefLang = getStringPreference(PREF_APP_LANGUAGE);
        boolean found ;

        logger.addTag("LOCX");
        logger.showLog("preflang: " +   prefLang);

        // first we take from preferences
        if (!prefLang.equals("")) {
            logger.showLog("return preflang: " +   prefLang);
            return prefLang;
        }

        String def = LocalizationManager.getInstance().getDefaultLang();
        logger.showLog("deflang: " +   def);

        String[] languages = isBelowAPILevel15 ? Constants.appLanguagesBelowAPI15
                : Constants.appLanguages;
        String[] languagesIds = isBelowAPILevel15
                ? Constants.appLanguagesRequestBelowAPI15
                : Constants.appLanguagesRequest;

        found = false;
        int i = 0 ;

        // i advances only on a mismatch, so at a match it is that language's index, and the
        // parallel ID array supplies the stored value.
        for (String language : languages) {
            logger.showLog("languages[" + i +  "]: " +   languages[i]);

            if (!language.equals(def)) {
                i++;
                continue;
            }

            prefLang = languagesIds[i];

            logger.showLog("found: " +   prefLang);

            setStringPreference(PREF_APP_LANGUAGE, prefLang);
            found = true;
            break;

        }
        // With no match, the first request ID is used and also written back.
        if (!found) {
            prefLang = languagesIds[0];
            setStringPreference(PREF_APP_LANGUAGE, prefLang);
        }

        logger.showLog("return preflang: " +   prefLang);

        return prefLang;
    }

    public void setApplicationInitState( boolean state ) {
        setBooleanPreference( PREF_INIT_STATE, state );
    }

    public boolean getApplicationInitState() {
        return getBooleanPreference(PREF_INIT_STATE, false);
    }

    public ArrayList<SelectionItem> getTourLanguagesList() {
        String[] languages  = Constants.tourLanguages;
        String toursLanguageString = getToursLanguages();
        return createSelectionList( languages, toursLanguageString );

    }
    /**
     * Entries are kept comma-terminated, and checking for the name plus a comma stops a second add
     * of the same name from being appended.
     */
    public void addTourLanguage( String name ) {
        String toursLanguage = getStringPreference(PREF_TOURS_LANGUAGES);

        // Append only if not already stored
        if (!toursLanguage.contains(name + DELIMITER)) {
            String toursLanguageNew =  toursLanguage + name + DELIMITER;
            setStringPreference(PREF_TOURS_LANGUAGES, toursLanguageNew);
        }
    }

    public void removeTourLanguage( String name ) {
        String toursLanguage = getStringPreference(PREF_TOURS_LANGUAGES);

        String toRemove = name + DELIMITER;
        // Replaces every occurrence of 'name,', so removing B from 'A,B,' leaves 'A,'.
        toursLanguage = toursLanguage.replace(toRemove,"");
        setStringPreference(PREF_TOURS_LANGUAGES, toursLanguage);
    }

    public ArrayList<SelectionItem> getSortingOptionList() {
        String sortByValue = getSortByPreference();

        String[] sortingOptions = Constants.SORTING_OPTINS;
        String[] sortingOptionsIds = Constants.SORTING_OPTINS_REQUEST;

        return createSelectionList( sortingOptions, sortingOptionsIds, sortByValue );
    }

    public void setSortByPreference( String value) {
        setStringPreference(PREF_SORT, value);
    }

    /**
     * Defaults to true, so a fresh install reads as the first run.
     */
    public boolean getIsFirstTime() {
        return getBooleanPreference(PREF_FIRST_TIME, true);
    }

    public void setIsFirstTime( boolean isFirstTime ) {
        setBooleanPreference( PREF_FIRST_TIME, isFirstTime);
    }

    //tourLength
    public float getTourLength() {
        // Defaults to 100 when never set.
        return getFloatPreference( PREF_TOUR_LENGTH , 100);
    }

    public void setTourLength( float length)
    {
        setFloatPreference(PREF_TOUR_LENGTH , length);
    }

    //tourDifficulty
    public int getTourDifficulty() {
        // Defaults to 2 when never set.
        return getIntPreference(PREF_TOUR_DIFFICULTY, 2);
    }

    public void setTourDifficulty( int dif)
    {
        setIntPreference( PREF_TOUR_DIFFICULTY, dif );
    }

    /**
     * An empty stored ID is reported as 'noDeviceId'.
     */
    public String getDeviceId() {
        String dId = getStringPreference(PREF_DEVICE_ID);
        if (dId.length()==0)
            dId = "noDeviceId";

        return dId;
    }

    /**
     * An empty stored ID is returned as null rather than ''.
     */
    public String getFacebookId()
    {
        String fId = getStringPreference(PREF_FACEBOOK_ID);
        if (fId.length()==0)
            fId = null;

        return fId;
    }

    public void setFacebookId(String fid)
    {
        setStringPreference(PREF_FACEBOOK_ID, fid);
    }

    public boolean getAutoPlay()
    {
        return getBooleanPreference(PREF_AUTO_PLAY, true);
    }

    public void setAutoPlay( boolean enable )
    {
        setBooleanPreference( PREF_AUTO_PLAY, enable );
    }


    public String getTourLengthParams() {
        float f = getTourLength() ;
        // The cast truncates toward zero: 100.7 becomes '100'.
        int tmp = (int)f;
        String str = Integer.toString(tmp);
        return str;
    }

    public String getTourDifficultyParams() {
        // Difficulty is read as an int and compared as a float. The default 2 maps to Easy, 50 to
        // Moderate, and 100 or more to Difficult.
        float f = getTourDifficulty();
        String dif;
        if (f < 50){
            dif = "Easy";
        } else if(f < 100){
            dif = "Moderate";
        }else {
            dif = "Difficult";
        }
        return dif;
    }

    /**
     * For each selected tour language, finds its display name in the name array and appends the
     * request ID at the same index. Selections at indices 0 and 2 give 'id0,id2' after the
     * trailing comma is trimmed.
     */
    public String getToursLanguageParams() {
        StringBuilder stringBuilder = new StringBuilder();
        ArrayList<SelectionItem> languages = getTourLanguagesList()  ;

        String[] langs = null;
        String[] langIds = null;
        int l = 0;

        if (isBelowAPILevel15)
        {
            langs = Constants.appLanguagesBelowAPI15;
            langIds = Constants.appLanguagesRequestBelowAPI15;
            l = Constants.appLanguagesBelowAPI15.length;
        } else {
            langs = Constants.tourLanguages;
            langIds = Constants.tourLanguageRequest;
            l = Constants.tourLanguages.length;
        }

        for( SelectionItem language : languages )
        {
            if( language.isSelected == true )
            {
                for(int k = 0; k < l; k++) {
                    if((language.name.equals(langs[k]) && (langIds.length >= k))) {
                        String param = langIds[k] ;
                        stringBuilder.append(param).append(DELIMITER);
                        break;
                    }
                }
            }
        }
        return removeLastDelimiter(stringBuilder.toString());
    }
    /**
     * Returns the request ID of the first selected option only, or an empty string when none is
     * selected.
     */
    public String getSortingParams() {
        StringBuilder stringBuilder = new StringBuilder();
        ArrayList<SelectionItem> list = getSortingOptionList();

        for( SelectionItem language : list ) {
            if( language.isSelected == true ) {

                int l = Constants.SORTING_OPTINS.length;
                for(int k = 0; k < l; k++) {
                    if(language.name.equals(Constants.SORTING_OPTINS[k])) {
                        String param = Constants.SORTING_OPTINS_REQUEST[k];
                        stringBuilder.append(param);
                        return stringBuilder.toString();
                    }
                }
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Splits the comma-terminated task list, and split drops the trailing empty field.
     * 'CityPurchaseTask#7,DownloadCityDataTask#12,' gives two entries, and an empty store gives an
     * empty list.
     */
    ArrayList<String> getDownloadings() {
        ArrayList<String> downloadingsList = new ArrayList<>();
        String downloadings = getStringPreference(PREF_DOWNLOADING);

        Log.i("xxxxxx", "DL " + downloadings);

        if (!downloadings.equals("")) {
            String[] strs = downloadings.split(DELIMITER);
            Collections.addAll(downloadingsList, strs);
        }

        return downloadingsList;
    }

    /**
     * Uses the same comma-terminated format as the tour languages, so getDownloadings can split it
     * and removeDownloadingTask can match 'name,'.
     */
    public void addDownloadingTask( String name ) {
        String downloading = getStringPreference(PREF_DOWNLOADING);
        // Append only if not already stored
        if (!downloading.contains(name + DELIMITER)) {
            String downloadingNew =  downloading + name + DELIMITER;
            setStringPreference(PREF_DOWNLOADING, downloadingNew);
        }
    }

    public String getOfflineIds() {
        String ids = getStringPreference(PREF_OFFLINE_TOURIDS) ;
        return ids;
    }

    public void removeDownloadingTask( String name ) {
        String downloading = getStringPreference(PREF_DOWNLOADING);
        String toRemove = name + DELIMITER;
        // Removes every copy of 'name,', matching the form written by addDownloadingTask.
        downloading = downloading.replace(toRemove, "");
        setStringPreference(PREF_DOWNLOADING, downloading);
    }

    public boolean getLegacySQLiteMigrationDone() {
        return getBooleanPreference(PREF_SQLITE_MIGRATION, false);
    }

    public void setLegacySQLiteMigrationDone(boolean isDone) {
        setBooleanPreference( PREF_SQLITE_MIGRATION, isDone );
    }

    public void setIziSwitch(boolean state) {
        setBooleanPreference(IZI_SWITCH, state);
    }

    public boolean getIziSwitch() {
        return getBooleanPreference( IZI_SWITCH, false);
    }

    public void setOfferReward( String offerData ) {
        setStringPreference( OFFER_REWARD, offerData );
    }

    public String getOfferReward() {
        return getStringPreference(OFFER_REWARD );
    }

}
