/*
 * Shows one promo banner image in a fullscreen activity and closes it if the image does not arrive
 * in time. onCreate inflates the views and sets ACTION_CLOSE as the default result. Each onStart
 * calls setupImage, which subscribes to the dependencies, asks their PreCache for the image at the
 * "image_url" extra and posts a timeout on the main looper. The image either replaces the progress
 * spinner or, on error or timeout, closes the banner. Tapping the image opens the
 * "url_to_redirect" extra and finishes with ACTION_CLICK. The close button and Back finish with
 * ACTION_CLOSE, and onStop disposes the dependency subscription.
 */
package com.dradario.custoppromos.promos.activities;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.dradario.custoppromos.R;
import com.dradario.custoppromos.promos.cache.PreCache;
import com.dradario.custoppromos.promos.dependencies.PromosDependencies;
import com.dradario.custoppromos.utils.ActivityUtils;

import java.util.concurrent.TimeUnit;

public final class BannerActivity extends FullscreenOrientatedActivity {

    public static final Companion Companion;
    /**
     * Simple class name, assigned in the static block and used as the log tag, including from the
     * inner callbacks.
     */
    static final String TAG;
    /**
     * Replaced on every setupImage call, that is on every onStart, and disposed in onStop.
     */
    private Disposable loadImageSubscription;

    protected void onCreate(Bundle bundle) {
        Log.d(TAG, "onCreate");
        super.onCreate(bundle);
        this.setupView();
        // Any finish that does not go through finishWithResult still reports ACTION_CLOSE to the
        // caller.
        this.setResult(PromoActivity.ACTION_CLOSE);
    }

    protected void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
        // Loading runs on every start, so coming back from the background requests the image again
        // and arms a fresh timeout.
        this.setupImage();
    }

    protected void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
        // The null check covers a stop before setupImage has stored a subscription.
        Disposable loadImageSubscription = this.loadImageSubscription;
        if (loadImageSubscription != null) {
            loadImageSubscription.dispose();
        }

    }

    public void onBackPressed() {
        // Back closes with the same result as the close button.
        this.finishWithResult(PromoActivity.ACTION_CLOSE);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Navigation is hidden again each time the window regains focus, because the system
            // can bring it back while focus is elsewhere.
            ActivityUtils.hideNavigation(this);
        }

    }

    /**
     * Inflates activity_banner and wires the image to the redirect and the close button to
     * closing; both views must exist in that layout.
     */
    private final void setupView() {
        this.setContentView(R.layout.activity_banner);
        ((ImageView) this.findViewById(R.id.imageView)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                BannerActivity.this.onImageClicked();
            }
        });
        ((ImageView) this.findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                BannerActivity.this.onCloseButtonClicked();
            }
        });
    }

    private final void setupImage() {
        // The timeout must be removed with this same handler and runnable, which is why onReceive
        // captures both.
        final Handler handler = new Handler(Looper.getMainLooper());
        // Closes the banner if the image has not arrived before the timeout
        final Runnable runnable = new Runnable() {
            public final void run() {
                Log.d(BannerActivity.TAG, "image not loaded due to timeout");
                BannerActivity.this.finishWithResult(PromoActivity.ACTION_CLOSE);
            }
        };
        // Written by BannerActivityKt.startBannerActivity under the same key.
        final String imageUrl = this.getIntent().getStringExtra("image_url");
        Consumer<PromosDependencies> consumer = new Consumer<PromosDependencies>() {
            public final void accept(PromosDependencies dependencies) {
                PreCache preCache = dependencies.getPreCache();
                String url = imageUrl;
                // Throws if the intent carried no image URL.
                Intrinsics.checkExpressionValueIsNotNull(url, "url");
                preCache.getImage(url, new PreCache.Callbacks() {
                    public void onReceive(Bitmap bitmap) {
                        Intrinsics.checkParameterIsNotNull(bitmap, "bitmap");
                        // Cancelling the timeout first keeps a banner whose image arrived in time
                        // from being closed later.
                        handler.removeCallbacks(runnable);
                        ProgressBar progressBar = (ProgressBar) BannerActivity.this.findViewById(R.id.progressBar);
                        Intrinsics.checkExpressionValueIsNotNull(progressBar, "progressBar");
                        // The spinner is removed once the image is in.
                        progressBar.setVisibility(View.GONE);
                        ((ImageView) BannerActivity.this.findViewById(R.id.imageView)).setImageBitmap(bitmap);
                    }

                    public void onError(Throwable e) {
                        Intrinsics.checkParameterIsNotNull(e, "e");
                        Log.d(BannerActivity.TAG, "error occurred at ImageLoading stage : " + e);
                        BannerActivity.this.finishWithResult(PromoActivity.ACTION_CLOSE);
                    }
                });
            }
        };
        this.loadImageSubscription = this.getDependencies().subscribe(consumer);
        // The timeout extra is in seconds, with 3 as the default: a missing extra gives 3000 ms
        // and an extra of 5 gives 5000 ms.
        handler.postDelayed(runnable, TimeUnit.SECONDS.toMillis(this.getIntent().getIntExtra("timeout", 3)));
    }

    private final void onCloseButtonClicked() {
        this.finishWithResult(PromoActivity.ACTION_CLOSE);
    }

    private final void onImageClicked() {
        // Throws if the extra is missing, before any URI is opened.
        String url = this.getIntent().getStringExtra("url_to_redirect");
        Intrinsics.checkExpressionValueIsNotNull(url, "intent.getStringExtra(URL_KEY)");
        ActivityUtils.openViewUri(this, url);
        // ACTION_CLICK lets the caller tell a tap on the banner apart from a close.
        this.finishWithResult(PromoActivity.ACTION_CLICK);
    }

    static {
        Companion = new Companion(null);
        TAG = BannerActivity.class.getSimpleName();
    }

    public BannerActivity() {
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
