/*
 * Interstitial promo whose show step only logs. Beyond the base trigger logic, it can tell whether
 * an event is due for precaching and can fire a precache event through the listener chain.
 */
package com.dradario.custoppromos.promos.promo.promotypes;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.Log;

import com.dradario.custoppromos.Counter;
import com.dradario.custoppromos.PromoEvent;
import com.dradario.custoppromos.promos.config.PromoConfig;
import com.dradario.custoppromos.promos.config.campaign.InterstitialPromoConfig;
import com.dradario.custoppromos.promos.eventhandlers.PromoEventHandler;
import com.dradario.custoppromos.promos.promo.BasePromo;
import com.dradario.custoppromos.promos.promo.InternalPromoAction;
import com.dradario.custoppromos.promos.promo.PromoEventDetails;

import java.util.List;

public class InterstitialPromo extends BasePromo<InterstitialPromoConfig> {
	private static final String TAG = InterstitialPromo.class.getSimpleName();

	public InterstitialPromo(@NonNull InterstitialPromoConfig config) {
		super(config);
	}

	@Override
	protected void handleShow(Activity activity, int impressionsCount) {
		Log.d(TAG, "handleShow");
	}

	/**
	 * Uses this promo's precache step with the handlers of the passed promo. Returns true as soon
	 * as any handler reports a precache point for this event name, its parameters and the count;
	 * an empty handler list gives false.
	 */
	public final boolean isTimeToPrecache(Counter eventCounter, PromoEvent event, BasePromo<PromoConfig> basePromo) {
		final int precacheStep = config.getPrecacheStep();
		final int eventNumber = eventCounter.get();
		final List<PromoEventHandler> basePromoHandlers = basePromo.getPromoHandlers();
		boolean isTimeToPrecache = false;
		for (PromoEventHandler promoEventHandler : basePromoHandlers) {
			if (promoEventHandler.isTimeToPrecache(event.getName(), event.getParams(), eventNumber, precacheStep)) {
				isTimeToPrecache = true;
				break;
			}
		}

		return isTimeToPrecache;
	}

	public final void cache() {
		// The event goes through the renderer's default branch, which removes the interceptor when
		// the details say the promo is not shown.
		listeners.onEvent(new PromoEventDetails(InternalPromoAction.PROMO_PRECACHE), getPromoConfig());
	}
}
