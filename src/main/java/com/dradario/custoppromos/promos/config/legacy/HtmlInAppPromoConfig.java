/*
 * Holds an HTML in-app promo's banner URL, the cache that may hold the downloaded banner, and a
 * weak reference to a Context. The constructor requires banner_url and derives the banner's file
 * name from it. getHasBannerCache asks the cache for that file name.
 */
package com.dradario.custoppromos.promos.config.legacy;

import android.content.Context;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.dradario.custoppromos.promos.cache.Cache;
import com.dradario.custoppromos.utils.FileUtilsKt;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public final class HtmlInAppPromoConfig extends BasePromoConfig {

    public static final Companion Companion = new Companion(null);
    private static final String BANNER_URL = "banner_url";
    private final Cache cache;
    /**
     * Held weakly, so the config does not keep the Context alive. Callers of getContextWeak must
     * handle a cleared reference.
     */
    private final WeakReference<Context> contextWeak ;
    private final String bannerUrl;
    private final String bannerName;

    public HtmlInAppPromoConfig(final JSONObject jsonObject, final Cache cache, final Context context) throws Throwable {
        super(jsonObject);
        Intrinsics.checkParameterIsNotNull(jsonObject, "jsonObject");
        Intrinsics.checkParameterIsNotNull(cache, "cache");
        Intrinsics.checkParameterIsNotNull(context, "context");

        this.cache = cache;
        contextWeak = new WeakReference<>(context);

        String localBannerUrl;

        // Unlike the base constructor, a missing banner_url always throws, even outside verbose
        // mode.
        try {
            localBannerUrl = getString(jsonObject, BANNER_URL);
        } catch (JSONException e) {
            throw new IllegalStateException("Banner url not founded.");
        }

        Intrinsics.checkExpressionValueIsNotNull(localBannerUrl, "getString(jsonObject, BANNER_URL)");
        bannerUrl = localBannerUrl;
        // This file name is the key that getHasBannerCache looks up.
        bannerName = FileUtilsKt.getFileName(bannerUrl);
    }


    public static final class Companion {
       private Companion(){}

       public Companion(DefaultConstructorMarker marker) {
           this();
       }
    }
    public final Cache getCache() {
        return cache;
    }

    public final WeakReference<Context> getContextWeak() {
        return contextWeak;
    }

    public final String getBannerUrl() {
        return bannerUrl;
    }

    public final String getBannerName() {
        return bannerName;
    }

    public final boolean getHasBannerCache() {
        // Asks the cache on every call, so the answer reflects downloads made after construction.
        return cache.hasCache(bannerName);
    }
}
