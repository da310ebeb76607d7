/*
 * Holds back app background and foreground events until the user clicks an interstitial or
 * graphics promo; all other events pass. One flag is shared by two roles: apply acts as the event
 * filter, and interceptEvent, run as an action interceptor, turns the flag on.
 */
package com.dradario.custoppromos.promos;

import io.reactivex.functions.Function;

import com.dradario.custoppromos.PromoConstants;
import com.dradario.custoppromos.PromoEvent;
import com.dradario.custoppromos.promos.promo.InternalPromoAction;
import com.dradario.custoppromos.promos.promo.PromoType;

import java.util.concurrent.atomic.AtomicBoolean;

public class AppStateEventsFilter extends PromoActionInterceptor implements Function<PromoEvent,Boolean> {

    /**
     * Starts false and is only ever set to true here, so once open the gate stays open for this
     * instance.
     */
    private AtomicBoolean passStateEvents = new AtomicBoolean(false);

    @Override
    public Boolean apply(PromoEvent promoEvent) {
        String eventName = promoEvent.getName();
        final String foregroundEventName = PromoConstants.DefaultEvents.OnEnterForeground.getName();
        if (PromoConstants.DefaultEvents.OnEnterBackground.getName().equals(eventName) || foregroundEventName.equals(eventName)) {
            return passStateEvents.get();
        } else {
            return Boolean.TRUE;
        }
    }

    @Override
    public boolean interceptEvent(InternalPromoAction action, FlowController controller) {
        // Returns false on every path, so each action still reaches the wrapped listener.
        PromoType promoType = controller.getPromoConfig().getPromoType();
        if (promoType == PromoType.INTERSTITIAL || promoType == PromoType.GRAPHICS_PROMO) {
            if (InternalPromoAction.PROMO_CLICKED == action) {
                passStateEvents.set(true);
            }
        } else {
            return false;
        }
        return false;
    }
}
