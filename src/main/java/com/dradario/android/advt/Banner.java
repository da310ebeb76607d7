/*
 * Shows and hides an ad held in an Android View and tracks the size it takes on screen. show and
 * onLoaded defer measuring to the view's next pre-draw pass, hide reports 0 x 0 at once, and the
 * listener set through setSizeChangedListener is notified only when width or height differ from
 * the last stored values.
 */
package com.dradario.android.advt;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Class Banner represent Banner view with all necessary methods:
 * {@link #loadAd(AdvtParams)}
 * {@link #show(Activity)}
 * {@link #hide()}
 */

public abstract class Banner<T extends View> extends Advt<T> {

    /**
     * Called when the banner's size changes.
     */
    public interface OnSizeChangedListener {
        <V extends View> void onSizeChanged(Banner<V> banner, int width, int height);
    }

    /**
     * One reusable task; it reads getView() when it runs, so it measures whatever view is set at
     * that time.
     */
    private SizeUpdateTask updateSizeRunnable = new SizeUpdateTask();
    private OnSizeChangedListener sizeChangedListener;

    protected AdvtSize advtSize = AdvtSize.AUTO;
    /**
     * Last reported size, starting at 0 x 0, so a first measurement of 0 x 0 triggers no callback.
     */
    protected int width;
    protected int height;

    public Banner(Activity activity) {
        super(activity, AdvtType.BANNER);
    }

    @Override
    public void show(Activity activity) {
        // The activity argument is not used; the subclass must have set view before this call.
        view.setVisibility(View.VISIBLE);
        // Requests a redraw so the pre-draw listener added next gets to fire.
        view.invalidate();
        updateSizePreDraw();
    }

    public void hide() {
        view.setVisibility(View.GONE);
        // Reported at once, since a GONE view takes no space.
        updateSize(0, 0);
    }

    @Override
    protected void onLoaded() {
        // super runs first, so listeners hear onAdLoaded before the size is measured.
        super.onLoaded();
        updateSizePreDraw();
    }

    private void updateSizePreDraw() {
        runPreDraw(view, updateSizeRunnable);
    }

    private void runPreDraw(final View view, final Runnable runnable) {
        // view may still be null before the subclass sets it; then nothing is measured.
        if (view != null) {
            view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (runnable != null)
                        runnable.run();
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });
        }
    }

    private void updateSize(View view) {
        if (view != null) {
            int width = view.getWidth();
            int height = view.getHeight();

            // Negative widths or heights clamp to 0.
            if (width <= 0)
                width = 0;
            if (height <= 0)
                height = 0;

            updateSize(width, height);
        }
    }

    private void updateSize(int width, int height) {
        // Example: 320 x 50 measured twice notifies once; a later hide changes it to 0 x 0 and
        // notifies again.
        if (width != this.width || height != this.height) {
            this.width = width;
            this.height = height;
            onSizeChanged(width, height);
        }
    }

    /**
     * Subclasses may override to react to size changes; by default it only forwards to the
     * listener.
     */
    protected void onSizeChanged(int width, int height) {
        if (sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged(this, width, height);
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public AdvtSize getAdvtSize() {
        return advtSize;
    }

    public OnSizeChangedListener getSizeChangedListener() {
        return sizeChangedListener;
    }

    public void setSizeChangedListener(OnSizeChangedListener sizeChangedListener) {
        this.sizeChangedListener = sizeChangedListener;
    }

    private class SizeUpdateTask implements Runnable {
        @Override
        public void run() {
            updateSize(getView());
        }
    }
}
