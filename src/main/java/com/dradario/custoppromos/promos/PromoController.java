/*
 * Contract for the promo engine. It receives app events and day counts, reports which promos
 * handle an event, and lets the app set a listener for promo actions, one interceptor per promo
 * type and a filter on event names. EMPTY is an implementation that does nothing.
 */
package com.dradario.custoppromos.promos;

import io.reactivex.Observable;

import kotlin.jvm.functions.Function1;

import com.dradario.custoppromos.PromoEvent;
import com.dradario.custoppromos.PromoOnEventListener;
import com.dradario.custoppromos.promos.promo.BasePromo;
import com.dradario.custoppromos.promos.promo.PromoActionListener;
import com.dradario.custoppromos.promos.promo.PromoType;

import java.util.List;

public interface PromoController extends PromoOnEventListener{

    void setActionListener(PromoActionListener actionListener);

    /**
     * Registers the interceptor used for promos of the given type.
     */
    void setAdapter(PromoType promoType, PromoActionInterceptor actionInterceptor);

    /**
     * Emits the promos that have a handler for the named event.
     */
    Observable<List<BasePromo>> getPromosForEvent(String eventName);

    /**
     * The filter is given each event's name; resetEventFilter restores the default.
     */
    void setEventFilter(Function1<String, Boolean> filter);

    void resetEventFilter();

    PromoController EMPTY = new PromoController() {
        @Override
        public void setActionListener(PromoActionListener actionListener) {

        }

        @Override
        public void setAdapter(PromoType promoType, PromoActionInterceptor actionInterceptor) {

        }

        @Override
        public Observable<List<BasePromo>> getPromosForEvent(String eventName) {
            return null;
        }

        @Override
        public void onEvent(PromoEvent promoEvent) {

        }

        @Override
        public void onDayEvent(int days) {

        }

        @Override
        public void setEventFilter(Function1<String, Boolean> filter) {

        }

        @Override
        public void resetEventFilter() {

        }
    };
}
