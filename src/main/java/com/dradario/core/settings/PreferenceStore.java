/*
 * Wraps a libGDX Preferences file and a list of registered PreferenceEntry objects whose values
 * are written into it. register adds an entry and writes its value through put, while applyAll
 * writes every registered value again and then flushes to disk. getInstance lazily creates one
 * process-wide store using the default file name. An optional ChangeListener is told of each put
 * before the write.
 */
package com.dradario.core.settings;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;
import com.dradario.core.settings.entry.PreferenceEntry;
import com.dradario.core.utils.DebugLog;
import com.dradario.core.utils.TextUtils;

public class PreferenceStore {

    private final String name;
    private Preferences preferences;
    private final Array<PreferenceEntry> entries;
    private ChangeListener listener;

    private static volatile PreferenceStore instance;

    private PreferenceStore(String preferenceFileName) {
        // An empty name falls back to the application listener's toString, which then also becomes
        // name.
        if (TextUtils.isEmpty(preferenceFileName))
            preferenceFileName = Gdx.app.getApplicationListener().toString();
        preferences = Gdx.app.getPreferences(preferenceFileName);
        entries = new Array<PreferenceEntry>(4);
        name = preferenceFileName;
    }

    /**
     * Double-checked locking: instance is volatile, so a thread that sees it non-null sees it
     * fully built.
     */
    public static PreferenceStore getInstance() {
        PreferenceStore localInstance = instance;
        if (localInstance == null) {
            synchronized (PreferenceStore.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new PreferenceStore(null);
                }
            }
        }
        return localInstance;
    }

    /**
     * Linear search with a case-insensitive key match; the first match wins, and null means the
     * key is not registered.
     */
    public PreferenceEntry getEntry(String key) {
        Array<PreferenceEntry> entries = this.entries;
        for (int i = 0; i < entries.size; i++) {
            PreferenceEntry entry = entries.get(i);
            if (key.equalsIgnoreCase(entry.key))
                return entry;
        }
        return null;
    }

    public PreferenceStore register(PreferenceEntry entry) {
        // contains with false compares with equals, so an equal entry (same class, key and value)
        // is not added twice, but its value is still written.
        if (!entries.contains(entry, false))
            entries.add(entry);
        put(entry.getKey(), entry.getValue());
        return this;
    }

    public <T> PreferenceStore put(String key, T value) {
        // getEntry gives null here for keys never registered, e.g. values written through putInt.
        if (listener != null)
            listener.onValueChanged(key, getEntry(key), value);
        // Dispatch is on the exact runtime class; any other type is only logged and not stored,
        // and a null value throws NullPointerException after the listener call.
        if (value.getClass().equals(Boolean.class))
            preferences.putBoolean(key, (Boolean) value);
        else if (value.getClass().equals(Integer.class))
            preferences.putInteger(key, (Integer) value);
        else if (value.getClass().equals(Long.class))
            preferences.putLong(key, (Long) value);
        else if (value.getClass().equals(Float.class))
            preferences.putFloat(key, (Float) value);
        else if (value.getClass().equals(String.class))
            preferences.putString(key, (String) value);
        else
            DebugLog.log("Unsupported type " + value.getClass());
        return this;
    }

    public boolean getBool(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }

    public PreferenceStore putInt(String key, int value) {
        return put(key, Integer.valueOf(value));
    }

    public int getInt(String key, int def) {
        return preferences.getInteger(key, def);
    }

    public void applyAll() {
        Array<PreferenceEntry> entries = this.entries;
        // register never grows the list for an entry already in it, so the captured size stays
        // valid through the loop.
        int size = entries.size;
        for (int i = 0; i < size; i++)
            register(entries.get(i));
        // Until flush, put calls change only the in-memory preferences.
        preferences.flush();
    }

    public interface ChangeListener {
        <T> void onValueChanged(String key, T entry, T newValue);
    }
}
