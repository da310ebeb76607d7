/*
 * Preloads images by url into a Cache through ImageLoader and later hands the decoded Bitmap to a
 * caller. addToQueue starts a load on the UI handler's thread unless the url is already cached,
 * and records it in runningRequests. checkImage reports whether an image is cached or, when the
 * network is up, makes sure a load is queued. getImage, which must run on the main looper, either
 * attaches the caller's Callbacks to a running load or answers at once from the cache. When a load
 * ends, its DecoratedCallbacks forwards the result and drops its own entry from runningRequests.
 */
package com.dradario.custoppromos.promos.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.dradario.custoppromos.loader.ImageLoader;
import com.dradario.custoppromos.loader.LoadersUtils;
import com.dradario.custoppromos.logger.Logger;
import com.dradario.custoppromos.utils.Functional;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implementation of PreCache with DiskCache
 */
@Deprecated
public class DiskPreCacheImpl implements PreCache {

    private static final String TAG = "DiskPreCacheImpl";
    private static DiskPreCacheImpl sInstance;
    private Handler mUIHandler;

    /**
     * Keyed by the raw url, not the cache key. Entries are added on the UI handler and removed
     * when a load delivers its bitmap or fails.
     */
    private Map<String, DecoratedCallbacks> runningRequests = new HashMap<>();

    private Context mContext;
    private Cache mCache;
    private Logger mLogger;

    public DiskPreCacheImpl(Context context, Handler uiHandler, Cache cache, Logger logger) {
        mUIHandler = uiHandler;
        // Only the application context is kept, so a long-lived instance does not hold on to an
        // Activity passed in.
        mContext = context.getApplicationContext();
        mCache = cache;
        mLogger = logger;
    }


    /**
     * Handler for the convenience constructor, bound to the main looper after
     * LoadersUtils.ensureMainLooper has run its check.
     */
    private static Handler getUIHandler() {
        LoadersUtils.ensureMainLooper();
        return new Handler(Looper.getMainLooper());
    }

    public DiskPreCacheImpl(Context context, Cache cache, Logger logger) {
        this(context, getUIHandler(), cache, logger);
    }

    @Override
    public void addToQueue(final String url) {
        mLogger.d(TAG, "addToQueue url : " + url);
        // Run on the handler's thread, at once when already there, so a getImage right after
        // checkImage finds the entry. The cache is checked when the runnable runs, so a url
        // cached in the meantime is not loaded again.
        Runnable load = new Runnable() {
            @Override
            public void run() {
                String cacheKey = ImageLoader.getCacheKey(url);
                DecoratedCallbacks callbacks = new DecoratedCallbacks();
                if (!mCache.hasCache(cacheKey)) {
                    new ImageLoader(mContext, mCache).load(url, callbacks);
                    runningRequests.put(url, callbacks);
                }
            }
        };
        if (Looper.myLooper() == mUIHandler.getLooper()) load.run(); else mUIHandler.post(load);
    }


    @Override
    public void addToQueue(List<String> urls) {
        for (String url : urls)
            addToQueue(url);
    }

    @Override
    public boolean checkImage(String url) {
        // The cache is asked first and ensureRequestInQueue runs only on a miss, so a cached image
        // is reported true even when offline.
        boolean result = (mCache.hasCache(ImageLoader.getCacheKey(url)) ||
                ensureRequestInQueue(url));
        mLogger.d(TAG, "checkImage url : " + url + " result : " + result);
        return result;
    }

    /**
     * Returns false only when no network is available, and then queues nothing. Otherwise a url
     * not yet in runningRequests goes to addToQueue and true is returned, even though the load has
     * not finished and may be skipped if the cache fills meanwhile.
     */
    public boolean ensureRequestInQueue(String url) {
        if (!LoadersUtils.isNetworkAvailable(mContext))
            return false;
        if (!runningRequests.containsKey(url)) {
            addToQueue(url);
        }
        return true;
    }

    @Override
    public Functional.Disposable getImage(String url, Callbacks callbacks) {
        LoadersUtils.ensureMainLooper();

        String cacheKey = ImageLoader.getCacheKey(url);
        // A load in flight gets the caller's Callbacks attached. A running load holds a single
        // Callbacks, so a second getImage for the same url replaces the first. The returned
        // Disposable detaches by clearing it.
        if (runningRequests.containsKey(url)) {
            final DecoratedCallbacks decorated = runningRequests.get(url);
            decorated.injectImpl(callbacks);
            return new Functional.Disposable() {
                @Override
                public void dispose() {
                    decorated.injectImpl(null);
                }
            };
        } else if (!mCache.hasCache(cacheKey)) {
            mLogger.e(TAG, "can't find image cacheKey : " + cacheKey);
            callbacks.onError(new IllegalStateException("can't find image"));
        } else {
            mLogger.d(TAG, "onReceive cacheKey : " + cacheKey);
            callbacks.onReceive(ImageLoader.getFromCache(mCache, cacheKey));
        }
        // The two branches above deliver their result before returning, so there is nothing to
        // detach.
        return Functional.Disposable.EMPTY;
    }

    /**
     * Bridges ImageLoader results to whichever PreCache.Callbacks is attached at delivery time.
     * With none attached the bitmap is dropped, but the entry is still removed.
     */
    private class DecoratedCallbacks implements ImageLoader.LoaderCallback {

        private Callbacks impl;

        public void injectImpl(Callbacks impl) {
            this.impl = impl;
        }

        @Override
        public void onReceive(Bitmap bitmap) {
            if (impl != null)
                impl.onReceive(bitmap);
            removeFromMap();
        }

        /**
         * The map is keyed by url, which this object does not keep, so the entry is found by
         * scanning for the value that is this very instance.
         */
        private void removeFromMap() {
            Map.Entry<String, DecoratedCallbacks> result = null;
            for(Map.Entry<String,DecoratedCallbacks> entry : runningRequests.entrySet())
                if(entry.getValue() == this) {
                    result = entry;
                    break;
                }
            if (result != null)
                runningRequests.remove(result.getKey());
        }

        @Override
        public void onError(Throwable e) {
            if (impl != null)
                impl.onError(e);
            // A failed url is no longer running, so it can be queued again.
            removeFromMap();
        }
    }


}
