// Stand-in for Unity Ads MetaData: set entries are written to shared preferences on commit.
package com.unity3d.ads.metadata;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Each value is saved as its String.valueOf text, so a boolean true reads back as the string
 * "true".
 */
public class MetaData {
    private final Context context;
    private final Map<String, Object> entries = new HashMap<>();

    public MetaData(Context context) {
        this.context = context;
    }

    public void set(String key, Object value) {
        entries.put(key, value);
    }

    public void commit() {
        SharedPreferences.Editor editor = context.getSharedPreferences("unityads_metadata", Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, Object> entry : entries.entrySet())
            editor.putString(entry.getKey(), String.valueOf(entry.getValue()));
        editor.apply();
    }
}
