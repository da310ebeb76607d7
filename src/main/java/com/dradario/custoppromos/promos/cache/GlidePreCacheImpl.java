/*
 * Hands image precaching to Glide: addToQueue fetches urls into Glide's own cache, and getImage
 * asks Glide for a full-size bitmap and passes the outcome to PreCache.Callbacks. Besides the
 * Context given to Glide.with, no state is kept.
 */
package com.dradario.custoppromos.promos.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.transition.Transition;
import com.dradario.custoppromos.utils.Functional;

import java.util.List;

public final class GlidePreCacheImpl implements PreCache {

    private final Context context;

    public GlidePreCacheImpl(Context context) {
        this.context = context;
    }

    @Override
    public void addToQueue(String url) {
        // The returned future is not kept; the request only fills Glide's cache so that a later
        // getImage can be answered from it.
        Glide.with(context)
                .downloadOnly()
                .load(url)
                .submit();
    }

    @Override
    public void addToQueue(List<String> urls) {
        for (String url : urls) addToQueue(url);
    }

    @Override
    public Functional.Disposable getImage(String url, final Callbacks callbacks) {
        Glide.with(context)
                .asBitmap()
                .load(url)
                .apply(RequestOptions.noTransformation().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(new BaseTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap,
                                                Transition<? super Bitmap> transition) {
                        callbacks.onReceive(bitmap);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        callbacks.onError(new IllegalStateException("can't load image"));
                    }

                    @Override
                    public void getSize(SizeReadyCallback sizeReadyCallback) {
                        // Reports SIZE_ORIGINAL for both sides at once, so the image is decoded at
                        // its own dimensions. No size callback is ever left pending, which is why
                        // removeCallback has nothing to do.
                        sizeReadyCallback.onSizeReady(SIZE_ORIGINAL, SIZE_ORIGINAL);
                    }

                    @Override
                    public void removeCallback(SizeReadyCallback sizeReadyCallback) {
                    }
                });

        // The target is not tracked, so the caller cannot detach its Callbacks.
        return Functional.Disposable.EMPTY;
    }

    @Override
    public boolean checkImage(String url) {
        // Always true: Glide is left to fetch whatever is missing when getImage runs.
        return true;
    }
}
