/*
 * Shows a fullscreen promo image with a close button and uses its own extra keys, result codes,
 * fullscreen setup and orientation rule. onCreate hides the bars, fixes the orientation, inflates
 * getLayoutId, wires the image and the close button, and sets ACTION_CLOSE as the default result.
 * Each onStart subscribes to the dependencies and asks their PreCache for the image at IMAGE_KEY,
 * and onStop disposes that subscription. Tapping the image opens URL_KEY and finishes with
 * ACTION_CLICK; the close button, Back and a load error finish with ACTION_CLOSE.
 */
package com.dradario.custoppromos.promos.activities;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dradario.custoppromos.R;
import com.dradario.custoppromos.promos.cache.PreCache;
import com.dradario.custoppromos.promos.dependencies.PromosDependencies;

public class GraphicsActivity extends PromoActivity {

    private final static String TAG = "GraphicsActivity";
    public final static int CLOSE_WITH_ERROR = 132;
    /**
     * These constants hide PromoActivity's ACTION_CLOSE and ACTION_CLICK, so calls in this class
     * pass 0 and 4541.
     */
    public static final int ACTION_CLOSE = 0;
    public static final int ACTION_REMOVE_ADS = 146;
    public static final int ACTION_CLICK = 4541;
    public static final int GRAPHICS_PROMO_VIEW_REQUEST = 807;

    /**
     * Keys take the form "GraphicsActivity.ImageUrl", unlike BannerActivity's plain keys, so a
     * starter must use these constants.
     */
    public static final String IMAGE_KEY = GraphicsActivity.class.getSimpleName() + ".ImageUrl";
    public static final String URL_KEY = GraphicsActivity.class.getSimpleName() + ".Url";
    public static final String PROMO_PARAMS_KEY = GraphicsActivity.class.getSimpleName() + ".PromoName";
    public static final String DEFAULT_ORIENTATION_KEY = GraphicsActivity.class.getSimpleName() + ".Orientation";
    public static final String ACTION_KEY = GraphicsActivity.class.getSimpleName() + ".Result";

    /**
     * Default orientation is sensor landscape; portrait is used only when requested.
     *
     * @param intent the intent used to create the activity.
     * @return ActivityInfo.SCREEN_ORIENTATION_* constant.
     * @see ActivityInfo#SCREEN_ORIENTATION_SENSOR_LANDSCAPE
     * @see ActivityInfo#SCREEN_ORIENTATION_SENSOR_PORTRAIT
     */

    private static int getOrientation(Intent intent) {
        // A missing extra reads as -1 and gives sensor landscape.
        int graphicsOrientation = intent.getIntExtra(DEFAULT_ORIENTATION_KEY, -1);
        return graphicsOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ?
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE :
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
    }

    private ImageView mImageView;
    private ImageView mCloseButton;
    private Disposable mSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // hideStatusBar calls requestWindowFeature, which Android requires before setContentView,
        // so this order must stay.
        hideStatusBar();
        hideNavigation();
        setOrientation();
        // Any layout returned by an override must still contain contentView, buttonClose and
        // progressBar.
        setContentView(getLayoutId());

        mImageView = (ImageView) findViewById(R.id.contentView);
        mCloseButton = (ImageView) findViewById(R.id.buttonClose);

        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onImageClicked();
            }
        });

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseButtonClicked();
            }
        });

        // Any finish that does not go through finishWithResult reports ACTION_CLOSE.
        setResult(ACTION_CLOSE);
    }

    // Sets the orientation to landscape or portrait
    private void setOrientation() {
        setRequestedOrientation(getOrientation(getIntent()));
    }

    private void hideStatusBar() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    private void hideNavigation() {
        // Also reapplied from onWindowFocusChanged whenever the window regains focus.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Only valid after onCreate, which assigns mCloseButton.
     */
    protected void setCloseButtonVisible(boolean isVisible) {
        mCloseButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    protected int getLayoutId() {
        return R.layout.activity_graphics;
    }

    protected void onCloseButtonClicked() {
        finishWithResult(ACTION_CLOSE);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideNavigation();
        }
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();

        // Passed to getImage as it is, without a null check.
        final String url = getIntent().getStringExtra(IMAGE_KEY);

        mSubscription = getDependenciesObservable().subscribe(new Consumer<PromosDependencies>() {
            @Override
            public void accept(PromosDependencies dependencies) {
                dependencies.getPreCache().getImage(url, new PreCache.Callbacks() {
                    @Override
                    public void onReceive(Bitmap bitmap) {
                        findViewById(R.id.progressBar).setVisibility(View.GONE);
                        mImageView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // This message is logged under "PromoLibrary" rather than TAG.
                        Log.d("PromoLibrary", "error occurred at ImageLoading stage : " + e);
                        finishWithResult(ACTION_CLOSE);
                    }
                });
            }
        });
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
        // onStart always runs before onStop and sets this field, so each stop disposes the
        // subscription from the latest start.
        mSubscription.dispose();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finishWithResult(ACTION_CLOSE);
    }

    protected void onImageClicked() {
        Intent intent = getIntent();
        openUri(intent.getStringExtra(URL_KEY));
        finishWithResult(ACTION_CLICK);
    }

    /**
     * Opens the given url with Intent.ACTION_VIEW; does nothing if no app can handle it.
     *
     * @param url the url to open
     */
    private void openUri(String url) {
        Intent urlIntent = new Intent(Intent.ACTION_VIEW);
        urlIntent.setData(Uri.parse(url));
        try {
            startActivity(urlIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
