/*
 * Holds the registered promos and acts as the one listener for all of them, passing each promo
 * event on to a single replaceable listener.
 */
package com.dradario.custoppromos.promos;

import com.dradario.custoppromos.promos.config.PromoConfig;
import com.dradario.custoppromos.promos.promo.BasePromo;
import com.dradario.custoppromos.promos.promo.PromoActionListener;
import com.dradario.custoppromos.promos.promo.PromoEventDetails;

import java.util.ArrayList;
import java.util.List;

public final class PromoContainer extends PromoActionListener {

    /**
     * getPromos returns this list as is, so callers see it live and can change it.
     */
    private final List<BasePromo<?>> promos = new ArrayList<>();

    private PromoActionListener listener;

    public final List<BasePromo<?>> getPromos() {
        return promos;
    }

    public final PromoActionListener getListener() {
        return listener;
    }

    public final void setListener(PromoActionListener promoActionListener) {
        this.listener = promoActionListener;
    }

    @Override
    public void onEvent(PromoEventDetails eventDetails, PromoConfig params) {
        // Read once into a local so the null check and the call use the same value.
        PromoActionListener listener = this.listener;
        if (listener != null) {
            listener.onEvent(eventDetails, params);
        }
    }

    public final void addPromo(BasePromo<?> promo) {
        promos.add(promo);
        // Registers this container as the promo's listener, which sends the promo's events to
        // onEvent.
        promo.addActionListener(this);
    }
}
