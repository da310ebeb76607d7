/*
 * Fetches a bitmap for a URL on a background thread and delivers it to a callback on the handler's
 * thread, with a cache keyed by the URL's last path segment. load stores the callback and runs
 * getBitmap through LoadersUtils.runInThread. getBitmap serves a cache hit directly, or else
 * checks connectivity and downloads with up to RETRY_COUNT attempts. After a download it writes a
 * Base64 PNG copy to the cache in a further task. Network failures reach the callback through
 * propagateError before the null result is posted.
 */
package com.dradario.custoppromos.loader;

import io.reactivex.functions.Consumer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.dradario.custoppromos.promos.cache.Cache;
import com.dradario.custoppromos.utils.Functional;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.concurrent.Callable;

/**
 * Image loader. Loads image from URL and keeps a copy in the cache.
 */
public class ImageLoader {

    private static final String TAG = "ImageLoader";

    public static final int EMPTY_RESULT = 12;
    public static final int NO_CONNECTION = 13;
    /**
     * Counts attempts in total, not retries after the first, so at most three calls to loadBitmap
     * are made.
     */
    public static final int RETRY_COUNT = 3;

    public interface LoaderCallback {

        void onReceive(Bitmap result);

        void onError(Throwable error);

    }

    /**
     * Throws IllegalStateException unless called on the main thread, so the two-argument
     * constructor is usable only there, and its callbacks then run on the main thread.
     */
    private static Handler getHandler() {
        LoadersUtils.ensureMainLooper();
        return new Handler(Looper.myLooper());
    }

    private Context mContext;

    private LoaderCallback mCallback;

    private Cache mCache;

    private Handler mHandler;

    public ImageLoader(Context context, Cache cache) {
        this(context, getHandler(), cache);
    }

    /**
     * The handler decides where onReceive, onError and the cache write's completion are posted.
     */
    public ImageLoader(Context context, Handler handler, Cache cache) {
        mHandler = handler;
        mContext = context;
        mCache = cache;
    }

    public Functional.Disposable load(final String url, LoaderCallback callback) {
        if (url == null) {
            throw new IllegalArgumentException();
        } else {
            // A loader keeps a single callback. A second load replaces it, so both results go to
            // the newest callback, and disposing either, or an error reported by either, clears it
            // for both.
            mCallback = callback;
            LoadersUtils.runInThread(mHandler, new Callable<Bitmap>() {
                @Override
                public Bitmap call() {
                    return getBitmap(url);
                }
            }, new Consumer<Bitmap>() {
                @Override
                public void accept(Bitmap bitmap) {
                    // A result for a loader that was disposed before delivery is dropped here.
                    if (mCallback != null) {
                        if (bitmap != null) {
                            mCallback.onReceive(bitmap);
                        } else {
                            // A null bitmap comes from a cache entry that fails to decode, a
                            // download that yielded nothing, or a network failure. In the last
                            // case propagateError has already cleared mCallback, so nothing is
                            // reported twice.
                            mCallback.onError(new IllegalStateException("Can't load bitmap from " + url));
                        }
                    }
                }
            });
            return new Functional.Disposable() {
                @Override
                public void dispose() {
                    mCallback = null;
                }
            };
        }
    }

    public static String getCacheKey(String url) {
        String[] parts = url.split("/");
        return parts == null || parts.length == 0 ? url : parts[parts.length - 1];
    }

    /**
     * Reads the Base64 text written by bitmapToString. It returns null on IOException, or when the
     * decoded bytes are not an image.
     */
    public static Bitmap getFromCache(Cache cache, String key) {
        InputStream stream = cache.get(key, InputStream.class);
        try {
            byte[] decodedString = Base64.decode(LoadersUtils.getString(stream), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private Bitmap getFromCache(String key) {
        return getFromCache(mCache, key);
    }

    /**
     * A null from decodeStream lets getBitmap try again, while an IOException ends all attempts.
     * The stream and connection are closed in either case.
     */
    private Bitmap loadBitmap(String url) throws IOException {
        URL connectUrl = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) connectUrl.openConnection();
        connection.setDoInput(true);
        connection.connect();
        InputStream input = connection.getInputStream();
        if (input == null) {
            Log.e(TAG, "loadBitmap: input stream is null");
            return null;
        }
        try {
            return BitmapFactory.decodeStream(input);
        } finally {
            input.close();
            connection.disconnect();
        }
    }

    private Bitmap getBitmap(final String url) {
        final String cacheKey = getCacheKey(url);
        // A cache hit skips the connectivity check, so cached images still load offline.
        if (mCache.hasCache(cacheKey)) {
            return getFromCache(cacheKey);
        } else {
            if (!LoadersUtils.isNetworkAvailable(mContext)) {
                propagateError(new UnknownHostException());
                return null;
            } else {
                try {
                    Bitmap bitmap = null;
                    // Tries runs 0→1, 1→2, 2→3, each time calling loadBitmap while it returns
                    // null. When tries reaches 3 the left test fails first, so no fourth download
                    // happens. A non-null bitmap ends the loop early.
                    int tries = 0;
                    while ((tries++) < RETRY_COUNT && (bitmap = loadBitmap(url)) == null) ;
                    if (bitmap == null) {
                        Log.e(TAG, "getBitmap: not received");
                        return null;
                    }
                    final Bitmap bitmapCopy = Bitmap.createBitmap(bitmap);
                    // Runs as a separate task with no callback, so the bitmap is returned without
                    // waiting for PNG encoding.
                    LoadersUtils.runInThread(mHandler, new Callable<Void>() {
                        @Override
                        public Void call() {
                            mCache.put(cacheKey, bitmapToString(bitmapCopy));
                            return null;
                        }
                    }, null);
                    return bitmap;
                } catch (IOException e) {
                    e.printStackTrace();
                    propagateError(e);
                    return null;
                }
            }
        }
    }

    private void propagateError(final Throwable error) {
        // Delivered on the handler thread, and dropped if the caller has disposed meanwhile. The
        // callback is then released, so the null result posted after this runnable does not
        // report the failure a second time.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onError(error);
                    mCallback = null;
                }
            }
        });
    }

    /**
     * PNG is lossless, so the quality argument 100 has no effect on the output.
     */
    private static String bitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] bytes = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

}
