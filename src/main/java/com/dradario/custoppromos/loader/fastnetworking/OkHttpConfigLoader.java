/*
 * Fetches a promo configuration by POSTing a JSON body to the given URL and hands the result to a
 * ConfigLoaderListener. It falls back to a cached copy or a bundled default when the network is
 * down, when the server answers with anything but 200, or when the request fails. When the
 * EtagStore holds a tag for the device language, the request carries If-None-Match, so a 304 reply
 * goes down the cache-or-default branch. The HTTP call runs on the RxJava io scheduler, while the
 * mapping and listener callbacks run on the Android main thread.
 */
package com.dradario.custoppromos.loader.fastnetworking;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableMaybeObserver;

import android.content.Context;

import com.dradario.custoppromos.ConfigResponse;
import com.dradario.custoppromos.loader.ConfigLoader;
import com.dradario.custoppromos.loader.ConfigLoaderListener;
import com.dradario.custoppromos.loader.LoadersUtils;
import com.dradario.custoppromos.loader.RequestDataProvider;
import com.dradario.custoppromos.loader.fastnetworking.reactive.LoaderOnSubscribe;
import com.dradario.custoppromos.loader.fastnetworking.reactive.LoaderResult;
import com.dradario.custoppromos.loader.localization.EtagStore;
import com.dradario.custoppromos.logger.LoadingAnalyticsKt;
import com.dradario.custoppromos.logger.Logger;
import com.dradario.custoppromos.promos.cache.Cache;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OkHttpConfigLoader extends ConfigLoader {

    private final static String IF_NONE_MATCH_KEY = "If-None-Match";
    private final static String LOG_TAG = "OkHttpConfigLoader";
    private final static String TAG = OkHttpConfigLoader.class.getSimpleName();
    private final static String DATA_DIR = "data/";
    private final static String EMPTY_STRING = "";

    /**
     * Returned by getUrl; loadConfig requests its configURL argument instead.
     */
    private final String url;
    private final Context mContext;
    private final String mConfigFile;
    private final RequestDataProvider requestDataProvider;
    private final Cache mCache;
    private final Logger mLogger;
    private final EtagStore mEtags;

    public OkHttpConfigLoader(Context context,
                              String configFile,
                              Cache cache,
                              EtagStore store,
                              Logger logger,
                              String url,
                              RequestDataProvider requestDataProvider) {
        this.mContext = context;
        this.mCache = cache;
        this.mLogger = logger;
        this.mConfigFile = configFile;
        this.mEtags = store;
        this.url = url;
        this.requestDataProvider = requestDataProvider;
    }

    @Override
    public void loadConfig(String configURL, long networkTimeout, ConfigLoaderListener listener) {
        // The start event is sent before the listener check, so a call without a listener still
        // records a start and an end tagged no listener.
        LoadingAnalyticsKt.sendStartLoadingConfig();
        if (listener == null) {
            LoadingAnalyticsKt.sendEndLoadingConfig("no listener");
            return;
        }
        // Without a network, the listener is called synchronously on the calling thread, before
        // loadConfig returns.
        if (!LoadersUtils.isNetworkAvailable(mContext)) {
            listener.onConfigUpdated(getCacheOrDefault());
            LoadingAnalyticsKt.sendEndLoadingConfig("network is not available");
            return;
        }
        Request.Builder builder = new Request.Builder()
                .url(configURL)
                .post(buildRequestBody());

        log("Making request to " + configURL);
        // The tag is looked up by device language, for example en, so a tag stored for another
        // language is not sent.
        if (mEtags.hasEtagFor(getLanguage())) {
            String etag = mEtags.getEtagFor(getLanguage());
            if (mLogger != null) {
                mLogger.d(TAG, "added ETag to request : " + etag);
            }
            builder.addHeader(IF_NONE_MATCH_KEY, etag);
        }
        OkHttpClient client = OkHttpClientBuilderKt.buildHttpClient(getUserAgent(), networkTimeout);

        // firstElement turns the stream into a Maybe, so only the first LoaderResult is used;
        // subscribeOn moves the blocking OkHttp execute onto an io thread, and observeOn brings
        // the map and the callbacks back to the main thread.
        LoaderOnSubscribe.deferObservable(builder.build(), client)
                .firstElement()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<LoaderResult, ConfigResponse>() {
                    @Override
                    public ConfigResponse apply(LoaderResult loaderResult) {
                        // Only code 200 carries headers and a body; a 304 or another 2xx result
                        // arrives with null headers and body, so for example code 304 maps to
                        // getCacheOrDefault.
                        if (loaderResult.code == HttpURLConnection.HTTP_OK) {
                            return ConfigResponse.fromNetwork(loaderResult.headers, loaderResult.body);
                        }
                        return getCacheOrDefault();
                    }
                })
                .subscribe(new DisposableMaybeObserver<ConfigResponse>() {
                    @Override
                    public void onSuccess(ConfigResponse configResponse) {
                        LoadingAnalyticsKt.sendEndLoadingConfig();
                        processResponse(listener, configResponse);
                    }

                    @Override
                    public void onError(Throwable e) {
                        log(e);
                        useCachedResponse(listener);
                        String message = "error: " + ((e == null) ? "undefined" : e.getMessage());
                        LoadingAnalyticsKt.sendEndLoadingConfig(message);
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }

    @Override
    public ConfigResponse getDefault() {
        // Reads the bundled asset data/<configFile>; if opening or reading it throws IOException,
        // an empty string goes to takeDefault instead.
        try {
            return ConfigResponse.takeDefault(LoadersUtils.getString(mContext.getAssets().open(DATA_DIR + mConfigFile)));
        } catch (IOException e) {
            return ConfigResponse.takeDefault(EMPTY_STRING);
        }
    }

    @Override
    public ConfigResponse getCacheOrDefault() {
        ConfigResponse result = null;
        if (mCache.hasCache(mConfigFile)) {
            log("receive from cache");
            result = mCache.get(mConfigFile, ConfigResponse.class);
            if (result != null && result.hasError()) {
                result = null;
            }
        }
        if (result == null) {
            log("use default config");
            result = getDefault();
        }
        return result;
    }

    @Override
    protected String getUrl() {
        return url;
    }

    private String getLanguage() {
        return mContext.getResources().getConfiguration().locale.getLanguage();
    }

    private RequestBody buildRequestBody() {
        return new JsonRequestBody(requestDataProvider.getConfigRequestData().getDataMap());
    }

    /**
     * Forms system agent/app id/app version; for example, agent A, id B and version 3 give A/B/3.
     */
    private String getUserAgent() {
        return System.getProperty("http.agent") + "/" + getAppId() + "/" + getAppVersion();
    }

    /**
     * Falls back to the cache or default and, if even that result reports an error, signals
     * failure instead of passing that config on.
     */
    private void useCachedResponse(ConfigLoaderListener listener) {
        final ConfigResponse cached = getCacheOrDefault();
        if (cached.hasError()) {
            listener.onConfigUpdateFailed();
        } else {
            listener.onConfigUpdated(cached);
        }
    }

    /**
     * A network response that reports an error is not delivered; the cache-or-default path is
     * tried instead.
     */
    private void processResponse(ConfigLoaderListener listener, ConfigResponse configResponse) {
        if (configResponse.hasError()) {
            useCachedResponse(listener);
        } else {
            log("Config received: " + configResponse.getJSON().toString());
            listener.onConfigUpdated(configResponse);
        }
    }

    /**
     * The logger is optional, so both helpers skip logging when it is null.
     */
    private void log(String message) {
        if (mLogger != null) {
            mLogger.d(LOG_TAG, message);
        }
    }

    private void log(Throwable e) {
        if (mLogger != null) {
            mLogger.e(LOG_TAG, e);
        }
    }
}
