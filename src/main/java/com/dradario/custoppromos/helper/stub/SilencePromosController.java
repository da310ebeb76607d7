/*
 * Counts promo events while never offering any promos. onEvent bumps the counter that each event
 * picks from the shared CounterFactory. onDayEvent stores the day number in both the OnDay event
 * counter and the days counter. getPromosForEvent always returns an empty stream, and the
 * listener, adapter and filter methods only write a log line.
 */
package com.dradario.custoppromos.helper.stub;

import io.reactivex.Observable;

import kotlin.jvm.functions.Function1;

import com.dradario.custoppromos.CounterFactory;
import com.dradario.custoppromos.PromoConstants;
import com.dradario.custoppromos.PromoEvent;
import com.dradario.custoppromos.logger.Logger;
import com.dradario.custoppromos.promos.PromoActionInterceptor;
import com.dradario.custoppromos.promos.PromoController;
import com.dradario.custoppromos.promos.promo.BasePromo;
import com.dradario.custoppromos.promos.promo.PromoActionListener;
import com.dradario.custoppromos.promos.promo.PromoType;

import java.util.List;

public class SilencePromosController implements PromoController {

    private Logger mLogger;

    private static final String TAG = "SilencePromosController";

    private CounterFactory mFactory;

    public SilencePromosController(Logger logger,
                                   CounterFactory factory) {
        mLogger = logger;
        mFactory = factory;
    }

    @Override
    public void onEvent(PromoEvent event) {
        // The event decides which counter the factory returns, so one factory serves every event
        // type.
        event.getCounter(mFactory).increment();
        mLogger.d(TAG, "onEvent event : " + event);
    }

    @Override
    public void onDayEvent(int daysAfterInstall) {
        mLogger.d(TAG, "onDayEvent daysAfterInstall : " + daysAfterInstall);
        // Both counters are set rather than incremented, so calling with 5 leaves each at 5
        // however often the call repeats.
        mFactory.getForEvent(PromoConstants.DefaultEvents.OnDay).set(daysAfterInstall);
        mFactory.getDaysCounter().set(daysAfterInstall);
    }

    @Override
    public void setActionListener(PromoActionListener listener) {
        mLogger.v(TAG, "addActionListener not implemented!");
    }

    @Override
    public void setAdapter(PromoType forType,
                           PromoActionInterceptor adapter) {
        mLogger.e(TAG, "setAdapter forType : " + forType + " , adapter : " + adapter + " not implemented!");
    }

    @Override
    public Observable<List<BasePromo>> getPromosForEvent(String event) {
        mLogger.d(TAG, "hasPromosForEvent " + event);
        // Completes without emitting, so subscribers get onComplete but never even an empty list.
        return Observable.empty();
    }

    @Override
    public void setEventFilter(Function1<String, Boolean> filter) {
        mLogger.e(TAG, "setEventFilter not implemented!");
    }

    @Override
    public void resetEventFilter() {
        mLogger.e(TAG, "resetEventFilter not implemented!");
    }

}
