/*
 * Contract for image precaching: urls are queued for download ahead of time, checkImage tells
 * whether one can be served, and getImage delivers the Bitmap through Callbacks.
 */
package com.dradario.custoppromos.promos.cache;

import android.graphics.Bitmap;

import com.dradario.custoppromos.utils.Functional;

import java.util.List;

/**
 * Cache for cache images
 */
public interface PreCache {

    void addToQueue(String url);

    void addToQueue(List<String> urls);

    Functional.Disposable getImage(String url, Callbacks callbacks);

    boolean checkImage(String url);

    interface Callbacks {
        void onReceive(Bitmap bitmap);

        void onError(Throwable e);
    }

}
