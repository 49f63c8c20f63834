/*
 * Keeps a fixed table from short language codes to Locale objects, stores the chosen code in
 * private shared preferences, and pushes a Locale into the context's resource configuration. A
 * caller stores a code with setSelectedLocale and applies it with setLocaleTo, or calls
 * setAppLocaleToSelected to read the stored code back and apply it in one step. A stored value
 * outside the known codes resolves to the system language, and a code with no table entry resolves
 * to the system locale.
 */
package com.lorlavan.quavalia.Localization;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Locale;

public class LocalizationModel {

    public static final String LOCALE_ENGLISH = "en";
    public static final String LOCALE_SPANISH = "es";
    public static final String LOCALE_FRENCH = "fr";
    public static final String LOCALE_INDONESIAN = "in";
    public static final String LOCALE_HINDI = "hi";
    public static final String LOCALE_PORTUGUESE = "pt";
    /**
     * No Locale is registered for this code, so getLocaleOf returns null for it and setLocaleTo
     * keeps the system locale.
     */
    public static final String LOCALE_CHINIESE = "ch";


    /**
     * Name of the private preferences file; the read in getSelectedLocale and the write in
     * setSelectedLocale must both use it, together with the key below.
     */
    private static final String LOCALE_STORE_KEY = "localeStore";
    private static final String LOCALE_SELECTED_LANG_KEY = "selectedLang";

    /**
     * Supplies both the resources whose configuration is changed and the preferences store, and is
     * held for the model's lifetime.
     */
    Context mContext;
    /**
     * Filled once by setupLocaleList during construction, with six entries keyed by the LOCALE_
     * constants.
     */
    private HashMap<String, Locale> mAppLocales;


    //constructor
    public LocalizationModel(Context context) {
        mContext = context;
        // Must run here, before any lookup, because getLocaleOf reads the map without a null
        // check.
        setupLocaleList();
    }

    /**
     * Example: with nothing stored and a system language of de, getSelectedLocale returns de,
     * getLocaleOf finds no entry and returns null, and setLocaleTo then applies
     * Locale.getDefault().
     */
    public void setAppLocaleToSelected() {
        Locale locale = getLocaleOf(getSelectedLocale());
        setLocaleTo(locale);
    }

    /**
     * Changes the configuration of this context's resources in place; screens already drawn keep
     * their text until recreated. A null locale (a code without an entry) sets the system one.
     */
    public void setLocaleTo(Locale locale) {

        //set locale
        Resources res = mContext.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = locale != null ? locale : Locale.getDefault();
        // Writes the changed configuration back with the current display metrics, so later
        // resource lookups resolve against the new locale.
        res.updateConfiguration(conf, dm);
    }

    private void setupLocaleList() {
        mAppLocales = new HashMap<String, Locale>();

        mAppLocales.put(LOCALE_ENGLISH, getLocaleFrom("en", "US"));
        mAppLocales.put(LOCALE_SPANISH, getLocaleFrom("es", "ES"));
        mAppLocales.put(LOCALE_FRENCH, getLocaleFrom("fr", "FR"));
        // A country of a single space has length 1, so getLocaleFrom builds a two-argument Locale
        // for this entry and for the Portuguese one.
        mAppLocales.put(LOCALE_INDONESIAN, getLocaleFrom("in", " "));
        mAppLocales.put(LOCALE_HINDI, getLocaleFrom("hi", "IN"));
        mAppLocales.put(LOCALE_PORTUGUESE, getLocaleFrom("pt", " "));
    }

    public Locale getLocaleOf(String localeCode) {
        return mAppLocales.get(localeCode);
    }

    private String getSelectedSystemLocale() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * returns last selected locale from shared prefs. If not found, returns system app locale
     *
     * @return selected locale.
     */
    public String getSelectedLocale() {
        // Reads null when nothing has been stored yet, which sends the chain below to its
        // system-language branch.
        String selectedLocale = mContext.getSharedPreferences(LOCALE_STORE_KEY, Context.MODE_PRIVATE).
                getString(LOCALE_SELECTED_LANG_KEY, null);

        // Only the seven known codes pass through unchanged; anything else, such as a stored de or
        // null, yields the system language code, so the result is never null.
        return (selectedLocale!=null && selectedLocale.equals(LocalizationModel.LOCALE_CHINIESE))?LocalizationModel.LOCALE_CHINIESE
                        :(selectedLocale!=null && selectedLocale.equals(LocalizationModel.LOCALE_SPANISH))?LocalizationModel.LOCALE_SPANISH
                        :(selectedLocale!=null && selectedLocale.equals(LocalizationModel.LOCALE_FRENCH))?LocalizationModel.LOCALE_FRENCH
                        :(selectedLocale!=null && selectedLocale.equals(LocalizationModel.LOCALE_INDONESIAN))?LocalizationModel.LOCALE_INDONESIAN
                        :(selectedLocale!=null && selectedLocale.equals(LocalizationModel.LOCALE_HINDI))?LocalizationModel.LOCALE_HINDI
                        :(selectedLocale!=null && selectedLocale.equals(LocalizationModel.LOCALE_PORTUGUESE))?LocalizationModel.LOCALE_PORTUGUESE
                        :(selectedLocale!=null && selectedLocale.equals(LocalizationModel.LOCALE_ENGLISH))?LocalizationModel.LOCALE_ENGLISH
                        //return system locale
                        : String.valueOf(Locale.getDefault().getLanguage());
    }

    /**
     * sets selected locale in shared prefs.
     *
     * @param locale
     */
    public void setSelectedLocale(String locale) {
        SharedPreferences prefs = mContext.getSharedPreferences(LOCALE_STORE_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(LOCALE_SELECTED_LANG_KEY, locale);
        // commit writes synchronously, so the value is persisted before the caller goes on to
        // restart the activity.
        editor.commit();
    }

    /**
     * Only a null or zero-length country gives a language-only Locale; for example (es, ES) gives
     * es_ES, while (hi, null) gives hi.
     */
    public static Locale getLocaleFrom(String language, String country) {
        return (country != null && country.length() > 0) ?
                new Locale(language, country)
                : new Locale(language);
    }
}
