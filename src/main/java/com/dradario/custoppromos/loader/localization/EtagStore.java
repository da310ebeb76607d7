/*
 * Persists HTTP ETag values per locale in private SharedPreferences, under keys like ETAG_KEY/en.
 * A shared reset flag defaults to true, so hasEtagFor answers false while the flag is absent or
 * true, even if a tag string is stored. getEtagFor ignores the flag and returns null when nothing
 * has been saved.
 */
package com.dradario.custoppromos.loader.localization;

import android.content.Context;
import android.content.SharedPreferences;

public class EtagStore {

    private Context mContext;
    private static final String ETAG_KEY = "ETAG_KEY";
    private static final String RESET_ETAG_KEY = "RESET_ETAG_KEY";
    private static final String SHARED_PREFS_NAME = "Etag Preferences";

    public EtagStore(Context context) {
        mContext = context;
    }

    private static String getKey(String localization) {
        return ETAG_KEY + '/' + localization;
    }

    private SharedPreferences getPrefs() {
        return mContext.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean hasEtagFor(String locale) {
        boolean hasResetFlag = getPrefs().getBoolean(RESET_ETAG_KEY, true);
        if (hasResetFlag) {
            return false;
        }
        String key = getKey(locale);
        return getPrefs().getString(key, null) != null;
    }

    public String getEtagFor(String locale) {
        String key = getKey(locale);
        return getPrefs().getString(key, null);
    }

    public void saveEtag(String etag, String locale) {
        String key = getKey(locale);
        getPrefs().edit().putString(key, etag).apply();
        // The flag is global, so saving a tag for one locale also makes tags stored for every
        // other locale visible to hasEtagFor.
        getPrefs().edit().putBoolean(RESET_ETAG_KEY, false).apply();
    }


}
