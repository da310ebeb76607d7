/*
 * Fetches HTML banners over HTTP and keeps them in a Cache under a file name that
 * FileUtilsKt.getFileName derives from the url. Both addToQueue and getHtml go through
 * loadAndSaveBanner, which answers from the cache when it can and otherwise downloads. addToQueue
 * passes no Callbacks, so it only fills the cache. Each downloaded banner replaces the one whose
 * name UserOptionsUtil recorded, so only the most recent name is tracked. Downloads run on the io
 * scheduler, and results, including cache writes, are handled on the Android main thread.
 */
package com.dradario.custoppromos.promos.cache;

import android.content.Context;
import android.util.Log;

import com.dradario.custoppromos.loader.fastnetworking.reactive.LoaderOnSubscribe;
import com.dradario.custoppromos.loader.fastnetworking.reactive.LoaderResult;
import com.dradario.custoppromos.utils.FileUtilsKt;
import com.dradario.custoppromos.utils.UserOptionsUtil;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableMaybeObserver;
import io.reactivex.schedulers.Schedulers;
import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class HtmlDiskPreCache implements HtmlPreCache {
    private final  Cache cache;
    private final  Context context;
    private static final  String TAG;
    public static final Companion Companion = new Companion(null);

    public HtmlDiskPreCache(Cache cache, Context context) {
        this.cache = cache;
        this.context = context;
    }

    @Override
    public void addToQueue(String url) {
        this.loadAndSaveBanner(url, null);
    }

    @Override
    public void addToQueue(List<String> urls) {
        for (String url : urls) {
            this.addToQueue(url);
        }

    }

    @Override
    public boolean isCached(String url) {
        return this.cache.hasCache(FileUtilsKt.getFileName(url));
    }

    @Override
    public void getHtml(String url, HtmlPreCache.Callbacks callbacks) {
        this.loadAndSaveBanner(url, callbacks);
    }

    private final void loadAndSaveBanner(final String url, final HtmlPreCache.Callbacks callbacks) {
        // A cache hit is answered synchronously within this call; a miss is answered later, on the
        // main thread.
        if (this.isCached(url)) {
            Log.d(TAG, "Htlm banner is getting from cache by " + url + ".");
            if (callbacks != null) {
                callbacks.onReceive(this.getHtmlBannerFromCache(url));
            }
        } else {
            Log.d(TAG, "Start loading html banner from " + url + '.');
            // A new OkHttpClient is built for each call, and firstElement keeps only the first
            // LoaderResult. subscribeOn moves the request to an io thread and observeOn brings
            // results back to the main thread. The subscription is not stored, so the load cannot
            // be cancelled.
            LoaderOnSubscribe.deferObservable((new Request.Builder()).url(url).get().build(), new OkHttpClient()).firstElement().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableMaybeObserver<LoaderResult>() {
                @Override
                public void onSuccess(LoaderResult response) {
                    String bodyBanner = response.body;
                    // A null body is not cached and is reported as an IllegalArgumentException. A
                    // non-null body is saved before the caller is told.
                    if (bodyBanner != null) {
                        HtmlDiskPreCache.this.updateHtmlBannerCache(FileUtilsKt.getFileName(url), bodyBanner);
                        if (callbacks != null) {
                            callbacks.onReceive(bodyBanner);
                        }

                        if (bodyBanner != null) {
                            return;
                        }
                    }

                    if (callbacks != null) {
                        callbacks.onError(new IllegalArgumentException("No response body!"));
                    }

                }

                @Override
                public void onError(Throwable e) {
                    Log.e(HtmlDiskPreCache.Companion.getTAG(), "Error has occurred during loading html banner from " + url, e);
                    if (callbacks != null) {
                        callbacks.onError(e);
                    }

                }

                // Runs when the source ends without emitting a result, and no callback is invoked
                // in that case.
                @Override
                public void onComplete() {
                    Log.d(HtmlDiskPreCache.Companion.getTAG(), "Loading html banner from " + url + " finished successfully.");
                }
            });
        }

    }

    private final String getHtmlBannerFromCache(String url) {
        return this.cache.get(FileUtilsKt.getFileName(url), String.class);
    }

    private final void updateHtmlBannerCache(String keyName, String htmlBanner) {
        Context context = this.context;
        // Cleaning comes before saving. When the same url is loaded again, the recorded name
        // equals keyName, and the reverse order would delete the banner just written.
        this.removePreviousHtmlBanner(context);
        this.saveNewHtmlBanner(context, keyName, htmlBanner);
    }

    /**
     * Returns null when no banner name is stored and Unit after cleaning; the caller ignores the
     * value.
     */
    private final Unit removePreviousHtmlBanner(Context context) {
        Unit result;
        String htmlBannerCacheKey = UserOptionsUtil.getHtmlBannerName(context);
        if (htmlBannerCacheKey != null) {
            this.cache.clean(htmlBannerCacheKey);
            result = Unit.INSTANCE;
        } else {
            result = null;
        }

        return result;
    }

    private final void saveNewHtmlBanner(Context context, String keyName, String htmlBanner) {
        this.cache.put(keyName, htmlBanner);
        // Records keyName so the next download can find and remove this banner.
        UserOptionsUtil.saveHtmlBannerName(context, keyName);
    }

    static {
        String simpleName = HtmlDiskPreCache.class.getSimpleName();
        if (simpleName == null) {
            simpleName = "";
        }

        TAG = simpleName;
    }

    /**
     * Gives static access to TAG; the constructor taking DefaultConstructorMarker is the one the
     * Companion field uses.
     */
    public static final class Companion {
		
		private Companion() {
        }

        public final String getTAG() {
            return HtmlDiskPreCache.TAG;
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
