/*
 * Listener for promo actions. Implementers handle a single onEvent, and the final helpers wrap
 * click, close and impression into event details. Only onShow marks the details as promo shown.
 */
package com.dradario.custoppromos.promos.promo;

import android.support.annotation.NonNull;

import com.dradario.custoppromos.promos.config.PromoConfig;

public abstract class PromoActionListener {
	public abstract void onEvent(@NonNull PromoEventDetails details, @NonNull PromoConfig config);
	public final void onClick(@NonNull PromoConfig config) {
		onEvent(new PromoEventDetails(InternalPromoAction.PROMO_CLICKED), config);
	}
	public final void onCancel(@NonNull PromoConfig config) {
		onEvent(new PromoEventDetails(InternalPromoAction.PROMO_CLOSED), config);
	}
	public final void onShow(@NonNull PromoConfig config) {
		onEvent(new PromoEventDetails(InternalPromoAction.PROMO_IMPRESSION, true), config);
	}

}
