/*
 * Names the game's persistent settings and counters, each a key in the shared AppPreferences
 * store, which flushes on every write. It maps the stored instrument index to
 * StyleRepository.InstrumentType and to asset names, and the stick index to a color and a texture
 * name. It also records launch data: an install time written once and a session count.
 */
package com.dradario.xylophone.utils;

import com.dradario.xylophone.keys.KeyView;

public class GameSettings {

    private AppPreferences preferences;

    public GameSettings() {
        preferences = AppPreferences.getInstance();
    }

    /**
     * One-shot flag: returns false on the first call for a name and true on every later one,
     * because the value is set to true after it is read.
     */
    public boolean consumeFlag(String name) {
        final String key = name + "_";
        boolean value = preferences.getBoolean(key, false);
        preferences.setBoolean(key, true);
        return value;
    }

    public String getInstrumentName(StyleRepository.InstrumentType instrument) {
        switch (instrument) {
            case VIBRAPHONE:
                return "vibraphone";
            case GLOCKENSPIEL:
                return "glockenspiel";
            case MARIMBA:
                return "marimba";
            case TOY:
                return "toy";
            case XYLOPHONE:
            default:
                return "xylophone";
        }
    }

    public String getInstrumentKey() {
        StyleRepository.InstrumentType type = getInstrumentType();
        switch (type) {
            case VIBRAPHONE:
                return "vibraphone";
            case GLOCKENSPIEL:
                return "glockenspiel";
            case MARIMBA:
                return "marimba";
            case TOY:
                return "toy";
            case XYLOPHONE:
            default:
                return "xylophone";
        }
    }

    public void setInstrumentIndex(int index) {
        preferences.setInteger("type", index);
    }

    public void setLetters(boolean enabled) {
        preferences.setBoolean("letters", enabled);
    }

    public boolean isLettersShown() {
        return preferences.getBoolean("letters", false);
    }

    /**
     * Indexes 0 to 4 follow InstrumentType's declaration order, TOY through MARIMBA; any other
     * stored value falls back to TOY, the same as the default 0.
     */
    public StyleRepository.InstrumentType getInstrumentType() {
        int index = getInstrumentIndex();
        switch (index) {
            case 4:
                return StyleRepository.InstrumentType.MARIMBA;
            case 3:
                return StyleRepository.InstrumentType.GLOCKENSPIEL;
            case 2:
                return StyleRepository.InstrumentType.VIBRAPHONE;
            case 1:
                return StyleRepository.InstrumentType.XYLOPHONE;
            default:
            case 0:
                return StyleRepository.InstrumentType.TOY;

        }
    }

    public int getInstrumentIndex() {
        return preferences.getInteger("type", 0);
    }

    public void setStickColor(KeyView.KeyColor stickColor) {
        // Only WHITE stores 0; every other color stores 1, which getStickColor reads back as RED
        // and getStickTextureName as Sticks_hard.
        int index = 1;
        switch (stickColor) {
            case WHITE:
                index = 0;
                break;
        }
        preferences.setInteger("sticks", index);
    }

    public String getStickTextureName() {
        return getStickIndex() != 0 ? "Sticks_hard" : "Sticks_soft";
    }

    public String getNoteLetter(int index) {
        char letter = 'A';
        // Index 0 gives C, and the letters cycle every seven: index 5 wraps to A and index 7 is C
        // again.
        letter += (index + 2) % 7;
        return String.valueOf(letter);
    }

    public int getStickIndex() {
        return preferences.getInteger("sticks", 1);
    }

    public KeyView.KeyColor getStickColor() {
        return getStickIndex() != 0 ? KeyView.KeyColor.RED : KeyView.KeyColor.WHITE;
    }

    public void setRated() {
        preferences.setBoolean("rate", true);
    }

    public void markRatedFromClose() {
        preferences.setBoolean("rate_from_close", true);
    }

    public static void markPaused() {
        AppPreferences.getInstance().setBoolean("paused", true);
    }

    public static void markResumed() {
        AppPreferences.getInstance().setBoolean("paused", false);
    }

    public void setComingSoon() {
        preferences.setBoolean("comingSoon", true);
    }

    public boolean isComingSoon() {
        return preferences.getBoolean("comingSoon", false);
    }

    public int getColumnCount() {
        return isComingSoon() ? 5 : 6;
    }

    public void setNotInstalledClicked() {
        preferences.setBoolean("notInstalledClick", true);
    }

    public boolean isNotInstalledClicked() {
        return preferences.getBoolean("notInstalledClick", false);
    }

    public int getSessionCount() {
        return preferences.getInteger("session_1", 0);
    }

    public void incrementSessionCount() {
        // Reads, then writes, so the count rises by one per call, starting from 0.
        preferences.setInteger("session_1", getSessionCount() + 1);
    }

    public boolean checkInstallDate() {
        // Returns whether an install time was already stored; on the first call it stores the
        // current time, so later calls return true.
        boolean installSet = getInstallDate() != -1L;
        if (!installSet) {
            preferences.setLong("install_date_1", System.currentTimeMillis());
        }
        return installSet;
    }

    /**
     * Stores the install time on the first launch and counts the session.
     */
    public void registerLaunch() {
        checkInstallDate();
        incrementSessionCount();
    }

    public boolean shouldTrackDays() {
        return getInstallDate() != -1L;
    }

    public long getInstallDate() {
        return preferences.getLong("install_date_1", -1L);
    }

    public long getDaysSinceInstall(){
        // With no stored install time, the fallback 0 makes this count whole days since the epoch;
        // integer division drops partial days, so 47 hours gives 1.
        long date = preferences.getLong("install_date_1", 0);
        return (System.currentTimeMillis() - date) / (24 * 60 * 60 * 1000);
    }

    public String getInstallAgeBucket() {
        long installDate = preferences.getLong("install_date_1", 0);
        long timeDiff = System.currentTimeMillis() - installDate;

        // Ages are compared in milliseconds at one, three, six and fourteen days: 2 days
        // (172800000 ms) returns 1-3. Anything past fourteen days returns null, and so does the
        // case of no stored time.
        if (timeDiff <= 86400000L) {
            return "0";
        }
        if (timeDiff <= 259200000L) {
            return "1-3";
        }
        if (timeDiff <= 518400000L) {
            return "4-6";
        }
        if (timeDiff <= 1209600000L) {
            return "7-14";
        }

        return null;
    }

    public void setBannerHidden(boolean hidden) {
        preferences.setBoolean("banner_hide", hidden);
    }

    public boolean isBannerHidden(){
        return preferences.getBoolean("banner_hide", false);
    }
}
