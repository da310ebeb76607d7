/*
 * Typed accessors for a few app-wide settings kept in a PreferenceStore under fixed keys. When
 * preferences is null, as after the protected no-argument constructor, writes are skipped and
 * reads return false or 0.
 */
package com.dradario.core.settings;

public class AppSettings {
    protected PreferenceStore preferences;

    private static final String VERSION_CODE = "sets_version_code";
    private static final String MORE_WAS_APP_CLICKED = "sets_more_was_app_clicked";
    private static final String START_COUNTER = "sets_start_count";

    protected AppSettings() {
    }

    public AppSettings(PreferenceStore preferences) {
        this.preferences = preferences;
    }

    public void setVersionCode(int versionCode) {
        if (preferences != null)
            preferences.putInt(VERSION_CODE, versionCode);
    }

    public boolean isMoreWasAppClicked() {
        if (preferences != null)
            return preferences.getBool(MORE_WAS_APP_CLICKED, false);
        return false;
    }

    public int getStartCount() {
        if (preferences != null) {
            return preferences.getInt(START_COUNTER, 0);
        }
        return 0;
    }

    /**
     * Reads and then writes, e.g. 4 becomes 5; the change reaches disk only on save, which flushes
     * the store.
     */
    public void incrementStartCount() {
        if (preferences != null) {
            preferences.putInt(START_COUNTER, getStartCount() + 1);
        }
    }

    /**
     * Writes the registered entries again, as save() does, before the stored values are read.
     */
    public void refresh() {
        save();
    }

    public void save() {
        if (preferences != null)
            preferences.applyAll();
    }
}
