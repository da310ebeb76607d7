package com.dradario.custoppromos.promos.counter;

import android.content.Context;
import android.content.SharedPreferences;

import com.dradario.custoppromos.Counter;
import com.dradario.custoppromos.CounterFactory;

/**
 * Counters kept in private shared preferences, one int per counter name, starting at 0.
 */
public class PreferencesCounterFactory extends CounterFactory {
    private static final String PREFS_NAME = "Promo Counters";

    private final SharedPreferences prefs;

    public PreferencesCounterFactory(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public Counter create(final String name) {
        return new Counter() {
            @Override
            public int get() {
                return prefs.getInt(name, 0);
            }

            @Override
            public void set(int value) {
                prefs.edit().putInt(name, value).apply();
            }
        };
    }
}
