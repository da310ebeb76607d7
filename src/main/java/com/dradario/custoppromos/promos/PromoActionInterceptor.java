/*
 * Sits between a promo and its real listener. Each promo event is first offered to the subclass's
 * interceptEvent, and only events it reports as unhandled go on to the wrapped listener. The
 * subclass gets a FlowController for each event so it can replay click, cancel or show later.
 * setWrapped must be called before any event or addActionListener call, because both use the
 * wrapped listener directly.
 */
package com.dradario.custoppromos.promos;

import android.util.Log;

import com.dradario.custoppromos.promos.config.PromoConfig;
import com.dradario.custoppromos.promos.promo.InternalPromoAction;
import com.dradario.custoppromos.promos.promo.PromoActionListener;
import com.dradario.custoppromos.promos.promo.PromoEventDetails;
import com.dradario.custoppromos.promos.promo.ProxyActionListener;

public abstract class PromoActionInterceptor extends ProxyActionListener {

    private static final String TAG = "PromoActionInterceptor";

    /**
     * Given to the subclass with each event so it can replay click, cancel or show for that config
     * later, straight to the wrapped listener. Each call throws IllegalStateException if no
     * wrapped listener is set by then.
     */
    public class FlowController {
        private final PromoConfig config;

        private FlowController(PromoConfig config) {
            this.config = config;
        }

        public void click() {
            ensureWrapped();
            PromoActionInterceptor.this.wrapped.onClick(config);
        }

        public void cancel() {
            ensureWrapped();
            PromoActionInterceptor.this.wrapped.onCancel(config);
        }

        public void show() {
            ensureWrapped();
            PromoActionInterceptor.this.wrapped.onShow(config);
        }

        public PromoConfig getPromoConfig() {
            return config;
        }

        private void ensureWrapped() {
            if (PromoActionInterceptor.this.wrapped == null) {
                throw new IllegalStateException("something wrong with interceptor lifecycle");
            }
        }
    }

    /**
     * Must be set through setWrapped before onEvent or addActionListener runs.
     */
    private ProxyActionListener wrapped = null;


    public abstract boolean interceptEvent(InternalPromoAction action, FlowController flowController);

    public void setWrapped(ProxyActionListener actionListener) {
        this.wrapped = actionListener;
    }

    public ProxyActionListener getWrapped() {
        return wrapped;
    }

    @Override
    public void addActionListener(PromoActionListener actionListener) {
        // Listeners are registered on the wrapped listener, not on this interceptor.
        wrapped.addActionListener(actionListener);
    }

    @Override
    public final void onEvent(PromoEventDetails eventDetails, PromoConfig config) {
        Log.d("PromoLib interceptor:", "for Promo : " + config.getPromoName() + "onEvent : " + eventDetails.getAction().name());
        // A new FlowController is made for each event and bound to that event's config.
        boolean isHandledEvent = interceptEvent(eventDetails.getAction(), new FlowController(config));
        // true means the subclass took the event; the wrapped listener then sees it only if the
        // subclass replays it through the controller.
        if (!isHandledEvent) {
            wrapped.onEvent(eventDetails, config);
        }
    }

}
