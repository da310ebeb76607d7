/*
 * Keeps per-user state in one private SharedPreferences file whose name comes from a string
 * resource: a random user number, a session timestamp, a first-seen install time, a comma-joined
 * history of launched version names, a paid flag, cached purchase ids, a JSON map of purchase
 * types and an HTML banner name. The user number and install date are created lazily: a getter
 * that finds the stored default generates a value, saves it and returns it. Every method is static
 * and uses its Context only to reach preferences, the package manager or the locale. Most writes
 * use commit, which writes before returning, while the user number and banner name use apply.
 */
package com.dradario.custoppromos.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dradario.custoppromos.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class UserOptionsUtil {
    private static final String INSTALL_DATE = "INSTALL_DATE";
    private static final String USER_SESSION_KEY = "USER_SESSION";
    private static final String EMPTY_STRING = "";
    private static final String LAUNCHED_VERSIONS = "LAUNCHED_VERSIONS";
    private static final int INSTALL_DATE_DEFAULT = 0;
    private static final String VERSIONS_SEPARATOR = ",";

    private static final Long DEFAULT_SESSION_TIME = -1L;
    private static final int USER_NUMBER_DEFAULT = -1;
    private static final String USER_NUMBER = "USER_NUMBER";
    private static final String PAID_USER = "PAID_USER";
    private static final String PURCHASED_ITEMS_KEY = "PURCHASED_ITEMS_KEY";
    private static final String PURCHASED_TYPES_MAP_KEY = "PURCHASED_TYPES_MAP_KEY";
    private static final String HTML_BANNER_NAME_KEY = "HTML_BANNER_NAME_KEY";

    /**
     * apply writes in the background, but the in-memory preferences update at once, so a later
     * getUserNumber in the same process reads the new value instead of drawing again.
     */
    private static void setUserNumber(Context context, int number) {
        SharedPreferences defaultSharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor edit = defaultSharedPreferences.edit();
        edit.putInt(USER_NUMBER, number);
        edit.apply();
    }

    /**
     * Returns a number from 1 to 100 that stays fixed for this install: the first call draws and
     * stores it, and later calls read it back.
     */
    public static int getUserNumber(Context context) {
        int userNumber = getSharedPreferences(context).getInt(USER_NUMBER, USER_NUMBER_DEFAULT);

        if (userNumber == USER_NUMBER_DEFAULT) {
            userNumber = getRandomUserNumber();
            setUserNumber(context, userNumber);
        }

        return userNumber;
    }

    /**
     * Every key in this class lives in this single file, and package-private access lets other
     * classes in the package share it.
     */
    static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    private static int getRandomUserNumber() {
        Random rand = new Random();
        // nextInt(100) gives 0 to 99 and the +1 shifts that to 1 to 100, so the result can never
        // equal the -1 "unset" default.
        return rand.nextInt(100) + 1;
    }

    public static String getUserRegionISO(Context context) {
        // Country code of the configuration locale, such as "US" for en_US, or an empty string
        // when the locale has no country.
        return context.getResources().getConfiguration().locale.getCountry();
    }

    public static String getUserLanguageISO(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * Returns the comma-joined version history and appends the current version the first time it
     * is seen, e.g. stored "1.0,1.1" with current "1.2" saves and returns "1.0,1.1,1.2". An empty
     * current version, from a failed lookup, is never added.
     */
    private static String getLaunchedVersionsString(Context context) {
        String currentVersion = getCurrentAppVersionString(context);
        String launchedVersion = getSharedPreferences(context).getString(LAUNCHED_VERSIONS, EMPTY_STRING);

        if (!currentVersion.equals(EMPTY_STRING)
                && !Arrays.asList(launchedVersion.split(VERSIONS_SEPARATOR)).contains(currentVersion)) {
            launchedVersion = addLaunchedVersion(context, launchedVersion, currentVersion);
        }

        return launchedVersion;
    }

    /**
     * A session that was never stored counts as expired; otherwise it is expired once the elapsed
     * time reaches expirationMillis, e.g. stored 1000, now 61000, expiration 60000 gives 60000 >=
     * 60000, so true.
     */
    public static boolean isSessionExpired(Context context, long expirationMillis) {
        long oldSessionTime = getSharedPreferences(context)
                .getLong(USER_SESSION_KEY, DEFAULT_SESSION_TIME);
        if (oldSessionTime == DEFAULT_SESSION_TIME) {
            return true;
        }
        long currentTime = System.currentTimeMillis();
        long oldTime = oldSessionTime;
        long interval = expirationMillis;

        return ((currentTime - oldTime) >= interval);
    }

    /**
     * Starts a new session window by storing the current time, which isSessionExpired measures
     * from.
     */
    public static void resetSessionTime(Context context) {
        long currentTime = System.currentTimeMillis();
        SharedPreferences.Editor edit = getSharedPreferences(context).edit();
        edit.putLong(USER_SESSION_KEY, currentTime);
        edit.commit();
    }

    private static String addLaunchedVersion(Context context, String versionsString, String newVersionsString) {
        // Avoids a leading separator: an empty history plus "1.0" stores "1.0", not ",1.0".
        if (!versionsString.equals(EMPTY_STRING)) {
            newVersionsString = versionsString + VERSIONS_SEPARATOR + newVersionsString;
        }
        SharedPreferences.Editor edit = getSharedPreferences(context).edit();
        edit.putString(LAUNCHED_VERSIONS, newVersionsString);
        edit.commit();
        return newVersionsString;
    }

    /**
     * Returns the manifest versionName, or an empty string when the package lookup throws.
     */
    public static String getCurrentAppVersionString(Context context) {
        Context appContext = context.getApplicationContext();
        PackageManager manager = appContext.getPackageManager();
        String outVersion = EMPTY_STRING;
        try {
            PackageInfo info = manager.getPackageInfo(appContext.getPackageName(), 0);
            outVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return outVersion;
    }

    private static long saveInstallDate(Context context) {
        long currentDate = System.currentTimeMillis();

        SharedPreferences.Editor edit = getSharedPreferences(context).edit();
        edit.putLong(INSTALL_DATE, currentDate);
        edit.commit();

        return currentDate;
    }

    /**
     * The install date is the time of the first call here, not the package install time, and 0
     * means none is stored yet.
     */
    private static long getInstallDate(Context context) {
        long installDate = getSharedPreferences(context).getLong(INSTALL_DATE, INSTALL_DATE_DEFAULT);
        if (installDate == INSTALL_DATE_DEFAULT) {
            installDate = saveInstallDate(context);
        }
        return installDate;
    }

    public static int getDaysAfterInstall(Context context) {
        long currentTime = System.currentTimeMillis();
        long installDate = getInstallDate(context);
        // Whole days, truncated: 36 hours gives 1. The very first call saves the current time and
        // so returns 0.
        long daysAfterInstall = TimeUnit.MILLISECONDS.toDays(currentTime - installDate);
        return (int) daysAfterInstall;
    }

    public static boolean checkPaid(Context context) {
        // False until savePaid has stored a value.
        return getSharedPreferences(context).getBoolean(PAID_USER, false);
    }

    public static void savePaid(Context context, Boolean purchased) {
        SharedPreferences.Editor edit = getSharedPreferences(context).edit();
        // The Boolean is unboxed here, so a null argument throws NullPointerException.
        edit.putBoolean(PAID_USER, purchased);
        edit.commit();
    }

    public static List<String> getCachedPurchasedItems(Context context) {
        Set<String> purchases = getSharedPreferences(context).getStringSet(PURCHASED_ITEMS_KEY, new HashSet<String>());
        // Gives a new list copied from the stored set, empty when nothing is cached; its order is
        // not defined.
        return new ArrayList<>(purchases);
    }

    public static void cachePurchaseItems(Context context, Set<String> items) {
        // Stores a copy, so later changes to the caller's set do not change what is passed to the
        // editor.
        Set<String> itemsToSave = new HashSet<>(items);
        getSharedPreferences(context).edit().putStringSet(PURCHASED_ITEMS_KEY, itemsToSave).commit();
    }

    public static void cachePurchaseTypesMap(Context context, Map<String, String> items) {
        if (items == null) {
            throw new IllegalArgumentException("map can't be null");
        }

        // Gson turns the map into one JSON string, which replaces any map stored before; a null
        // map is rejected above.
        String mapToSave = new Gson().toJson(items);
        getSharedPreferences(context).edit().putString(PURCHASED_TYPES_MAP_KEY, mapToSave).commit();
    }

    public static Map<String, String> getPurchaseTypesMap(Context context) {
        Map<String, String> outMap = null;
        String mapToParse = getSharedPreferences(context).getString(PURCHASED_TYPES_MAP_KEY, null);

        // Null means no map was ever cached; otherwise the JSON is parsed back into a map.
        if (mapToParse == null) {
            return outMap;
        }
        outMap = new Gson().fromJson(mapToParse, Map.class);
        return outMap;
    }

    public static void saveHtmlBannerName(Context context, String bannerName) {
        getSharedPreferences(context).edit()
                .putString(HTML_BANNER_NAME_KEY, bannerName).apply();
    }

    public static String getHtmlBannerName(Context context) {
        // Null when no banner name has been saved.
        return getSharedPreferences(context).getString(HTML_BANNER_NAME_KEY, null);
    }
}
