package com.dradario.custoppromos.promos.interceptors.custom_action;

import android.app.Activity;
import android.content.Intent;

import com.dradario.custoppromos.compat.ActivityResultHandler;
import com.dradario.custoppromos.promos.PromoActionInterceptor;
import com.dradario.custoppromos.promos.promo.InternalPromoAction;

import java.lang.ref.WeakReference;

/**
 * Тот кто вернул ресалт с помощью ресалт лисенера не должен быть закоррапчен или отречаблен
 */
public abstract class ActivityPromoInterceptor extends PromoActionInterceptor {

    private final int requestCode;
    /**
     * Held weakly so this interceptor does not keep the handler alive. get() returns null once the
     * handler is collected.
     */
    private WeakReference<ActivityResultHandler> mHandlerRef;

    public ActivityPromoInterceptor(ActivityResultHandler handler, int requestCode) {
        mHandlerRef = new WeakReference<>(handler);
        this.requestCode = requestCode;
    }

    @Override
    public boolean interceptEvent(InternalPromoAction event, final FlowController flowController) {

        switch (event) {

            case PROMO_IMPRESSION: {

                // The handler must still be reachable at impression time. A null here throws on
                // the next line.
                final ActivityResultHandler handler = mHandlerRef.get();
                handler.setOnActivityResultListener(new ActivityResultHandler.OnActivityResultListener() {
                    @Override
                    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                        // Only a result for this requestCode reaches the flow: RESULT_OK that
                        // checkResult accepts is a click, anything else a cancel. Results for
                        // other request codes are left to others.
                        if (ActivityPromoInterceptor.this.requestCode == requestCode) {
                            switch (resultCode) {
                                case Activity.RESULT_OK: {

                                    if (checkResult(data)) {
                                        flowController.click();
                                    } else {
                                        flowController.cancel();
                                    }
                                    break;
                                }
                                default:
                                    flowController.cancel();
                            }

                            // The listener detaches after this request's result, so it fires at
                            // most once.
                            handler.setOnActivityResultListener(null);
                            return true;
                        }
                        return false;
                    }
                });
            }
        }

        return true;
    }

    /**
     * Decides from the returned Intent whether RESULT_OK counts as a click. Returning false
     * cancels.
     */
    protected abstract boolean checkResult(Intent data);

}
