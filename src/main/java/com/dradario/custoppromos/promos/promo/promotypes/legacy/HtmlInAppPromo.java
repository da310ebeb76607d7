/*
 * Keeps a locally cached copy of an HTML banner up to date. On construction, if the config reports
 * no cached banner, it downloads the banner URL with OkHttp on the IO scheduler and handles the
 * result on the main thread. A non-null body replaces the previously saved banner: the old name
 * recorded in user options is cleaned from the cache, and then the new body is stored under the
 * config's banner name and that name is recorded. Showing does nothing here.
 */
package com.dradario.custoppromos.promos.promo.promotypes.legacy;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableMaybeObserver;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import kotlin.Unit;

import com.dradario.custoppromos.loader.fastnetworking.reactive.LoaderOnSubscribe;
import com.dradario.custoppromos.loader.fastnetworking.reactive.LoaderResult;
import com.dradario.custoppromos.promos.config.legacy.HtmlInAppPromoConfig;
import com.dradario.custoppromos.promos.promo.BasePromo;
import com.dradario.custoppromos.utils.UserOptionsUtil;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class HtmlInAppPromo extends BasePromo<HtmlInAppPromoConfig> {

    public static final Companion Companion = new Companion();

    /**
     * The empty-string fallback keeps TAG non-null for the log calls.
     */
    private static final String TAG = HtmlInAppPromo.class.getSimpleName() != null ? HtmlInAppPromo.class.getSimpleName() : "";

    public HtmlInAppPromo(HtmlInAppPromoConfig config) {
        super(config);

        // The download starts from the constructor, so just creating the promo causes network
        // traffic whenever no cache exists.
        if (!config.getHasBannerCache()) {
            loadAndSaveBanner();
        }
    }

    private void loadAndSaveBanner() {
        final String url = config.getBannerUrl();
        Log.d(TAG, "Start loading html banner from " + url + ".");
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        // load on a background scheduler, deliver the result on the main thread
        LoaderOnSubscribe.deferObservable(request, new OkHttpClient())
                .firstElement().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableMaybeObserver<LoaderResult>() {
            @Override
            public void onSuccess(LoaderResult response) {
                // A response with no body leaves the existing cache untouched.
                String body = response.body;
                if (body != null) {
                    updateBannerCache(body);
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "Error has occurred during loading html banner from " + url, e);
            }

            // With firstElement, this runs only when the source completes without emitting; after
            // a success, onSuccess is called instead.
            @Override
            public void onComplete() {
                Log.d(TAG, "Loading html banner from " + url + " finished successfully.");
            }
        });
    }

    /**
     * The context comes from a weak reference in the config; if it has already been collected,
     * nothing is removed or saved, and null is returned.
     */
    private Context updateBannerCache(String body) {
        Context context = config.getContextWeak().get();
        if (context != null) {
            removePreviousBanner(context);
            saveNewBanner(context, body);
        }
        return context;
    }

    /**
     * Returns Unit when a previous banner name was found and cleaned, and null when none was
     * recorded.
     */
    private Unit removePreviousBanner(Context context) {
        String nameBannerToRemove = UserOptionsUtil.getHtmlBannerName(context);
        if (nameBannerToRemove != null) {
            config.getCache().clean(nameBannerToRemove);
            return Unit.INSTANCE;
        }
        return null;
    }

    /**
     * The name is recorded after the body is stored, so the next update knows which entry to
     * clean. If the new name equals the old one, the entry is first removed and then written
     * again.
     */
    private void saveNewBanner(Context context, String body) {
        config.getCache().put(config.getBannerName(), body);
        UserOptionsUtil.saveHtmlBannerName(context, config.getBannerName());
    }

    @Override
    protected void handleShow(Activity activity, int impressionsCount) {
    }

    public static final class Companion {
        private Companion() {
        }

        public final String getTAG() {
            return TAG;
        }

    }
}
