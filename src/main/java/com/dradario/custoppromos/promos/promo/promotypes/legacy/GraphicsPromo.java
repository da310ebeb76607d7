/*
 * Shows an image promo in GraphicsActivity, but only once the image is already in the pre-cache.
 * When it is shown, the rotator base first advances the config index. It then registers a one-shot
 * result listener if the host activity supports one, and starts the activity for a result. The
 * returned action code is translated into click, event or cancel callbacks on the promo listeners.
 * InAppPromo reuses this flow and only replaces the intent.
 */
package com.dradario.custoppromos.promos.promo.promotypes.legacy;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.Log;

import com.dradario.custoppromos.Counter;
import com.dradario.custoppromos.campaign.configsettings.PromoOrientation;
import com.dradario.custoppromos.compat.ActivityResultHandler;
import com.dradario.custoppromos.promos.activities.GraphicsActivity;
import com.dradario.custoppromos.promos.cache.PreCache;
import com.dradario.custoppromos.promos.config.legacy.GraphicsPromoConfig;
import com.dradario.custoppromos.promos.promo.InternalPromoAction;
import com.dradario.custoppromos.promos.promo.PromoEventDetails;

import java.util.ArrayList;
import java.util.Map;

public class GraphicsPromo extends RotatorPromo<GraphicsPromoConfig> {

    /**
     * This is the request code that the result listener matches for the close, click and
     * remove-ads actions.
     */
    protected static final int SHOW_GRAPHICS_CODE = 90;

    private PreCache mPreCache;
    private PromoOrientation mOrientation;

    public GraphicsPromo(GraphicsPromoConfig promoConfig, PreCache preCache, PromoOrientation orientation) {
        super(promoConfig);
        mPreCache = preCache;
        mOrientation = orientation;
    }

    /**
     * Turns the configured orientation into the int sent to GraphicsActivity. Landscape uses the
     * sensor variant, so either landscape rotation is allowed.
     */
    protected int getOrientation(Activity activity) {
        switch (mOrientation) {
            case PORTRAIT:
                // GraphicsActivity reads only SCREEN_ORIENTATION_PORTRAIT as portrait.
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            case LANDSCAPE:
                return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            default:
                // This falls back to the device's current Configuration.orientation. Its portrait
                // value is 1, the same number as SCREEN_ORIENTATION_PORTRAIT, so a portrait device
                // still reads as portrait.
                return activity.getResources().getConfiguration().orientation;
        }
    }

    /**
     * This is overridable so that subclasses can add extras or change the target activity while
     * keeping the base extras.
     */
    protected Intent createIntent(GraphicsPromoConfig promoConfig, Activity activity) {
        Intent intent = new Intent(activity, GraphicsActivity.class);
        intent.putExtra(GraphicsActivity.IMAGE_KEY, promoConfig.getImageUrl());
        intent.putExtra(GraphicsActivity.URL_KEY, promoConfig.getUrl());
        intent.putExtra(GraphicsActivity.DEFAULT_ORIENTATION_KEY, getOrientation(activity));

        // Only the map's values are sent, in the map's iteration order; the keys are dropped.
        ArrayList<String> analyticParams = new ArrayList<>(promoConfig.getAnalyticsParams().values());
        intent.putStringArrayListExtra(GraphicsActivity.PROMO_PARAMS_KEY, analyticParams);
        return intent;
    }

    private void startActivity(GraphicsPromoConfig promoConfig, Activity context) {
        Intent intent = createIntent(promoConfig, context);
        context.startActivityForResult(intent, SHOW_GRAPHICS_CODE);
    }

    @Override
    public void show(Activity activity, Counter impressionCounter, Map<String, String> promoParams) {
        // If the image is not pre-cached, the method returns without calling the base show, so
        // nothing is started.
        boolean isImageAvailable = mPreCache.checkImage(config.getImageUrl());
        if (!isImageAvailable) {
            return;
        }
        super.show(activity, impressionCounter, promoParams);
    }

    @Override
    protected void handleShow(final Activity activity, int impressionsCount) {
        // The base call updates the rotator index with the impression count before the activity is
        // launched.
        super.handleShow(activity, impressionsCount);
        // Results are only reported when the host activity implements ActivityResultHandler;
        // otherwise the activity still starts but no click, event or cancel is delivered.
        if (activity instanceof ActivityResultHandler) {
            final ActivityResultHandler activityResultHandler = (ActivityResultHandler) activity;
            activityResultHandler.setOnActivityResultListener(new ActivityResultHandler.OnActivityResultListener() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // A successful result from the graphics view request counts as a click. The
                    // listener stays registered afterwards, so a later SHOW_GRAPHICS_CODE result
                    // can still be handled.
                    if (requestCode == GraphicsActivity.GRAPHICS_PROMO_VIEW_REQUEST && resultCode == Activity.RESULT_OK) {
                        listeners.onClick(getPromoConfig());
                        return true;
                    }
                    // Returning false leaves results with other request codes for other handlers.
                    if (requestCode != SHOW_GRAPHICS_CODE) {
                        return false;
                    }

                    // With no data, no action can be read; the result is left unhandled and the
                    // listener stays registered.
                    if (data == null) {
                        return false;
                    }
                    // The default of -1 matches no case, so an unknown or missing action reports
                    // nothing but still clears the listener below.
                    int action = data.getIntExtra(GraphicsActivity.Companion.getACTION_KEY(), -1);
                    switch (action) {
                        case GraphicsActivity.ACTION_CLICK: {
                            listeners.onClick(getPromoConfig());
                            break;
                        }
                        case GraphicsActivity.ACTION_REMOVE_ADS: {
                            listeners.onEvent(new PromoEventDetails(InternalPromoAction.PROMO_IMPRESSION),
                                    getPromoConfig());
                            break;
                        }
                        case GraphicsActivity.ACTION_CLOSE: {
                            listeners.onCancel(getPromoConfig());
                            break;
                        }
                    }
                    // The listener is cleared after a single handled result, so results from a
                    // later launch are not reported against this promo.
                    activityResultHandler.setOnActivityResultListener(null);
                    return true;
                }
            });
        }
        Log.d("PromoLib GraphicsPromo", "starting Activity thread id = " + Thread.currentThread().getId());
        // The activity is started only after the listener is in place, so its result cannot come
        // back before it is being listened for.
        startActivity(config, activity);
    }
}
