/*
 * Routes the library's Logger calls to android.util.Log, prefixing every tag, so tag "Ads" is
 * written as "PromoLib: Ads".
 */
package com.dradario.custoppromos.logger;

import android.util.Log;

/**
 * Default logging to Android log, with "PromoLib" tag prefix.
 */
public final class DefaultAndroidLogger implements Logger {

    @Override
    public void d(String withTag, String text) {
        Log.d(withPromoTag(withTag), text);
    }

    @Override
    public void v(String withTag, String text) {
        // Verbose messages are written with Log.w, so they appear at warn level.
        Log.w(withPromoTag(withTag), text);
    }

    @Override
    public void e(String withTag, String text) {
        Log.e(withPromoTag(withTag), text);
    }

    @Override
    public void e(String withTag, Throwable throwable) {
        // A null throwable writes nothing.
        if (throwable != null) {
            Log.e(withPromoTag(withTag), throwable.getMessage(), throwable);
        }
    }

    private String withPromoTag(String withTag) {
        return "PromoLib: " + withTag;
    }

}
