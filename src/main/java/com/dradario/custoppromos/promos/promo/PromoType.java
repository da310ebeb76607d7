/*
 * Kinds of promo, with a case-insensitive lookup by name. The static find delegates to the
 * Companion instance, which does the search.
 */
package com.dradario.custoppromos.promos.promo;

import kotlin.text.StringsKt;

public enum PromoType {
	SIMPLE_ALERT,
	INTERSTITIAL,
	SIMPLE_CROSS_PROMO,
	GRAPHICS_PROMO,
	WEB_GRAPHICS_PROMO,
	CUSTOM_ACTION,
	IN_APP_PROMO,
	HTML_IN_APP_PROMO,
	NOTIFICATION,
	CROSS_PROMO,
	BANNER,
	INTERSTITIAL_STATIC,
	INTERSTITIAL_VIDEO,
	HTML;

	public static final Companion Companion = new Companion();

	public static PromoType find(String value) {
		return Companion.find(value);
	}

	public static final class Companion {
		private Companion() {
		}

		/**
		 * e.g. "banner" or "Banner" returns BANNER. A value matching no constant throws
		 * IllegalStateException rather than returning null.
		 */
		public final PromoType find(String value) {
			for (PromoType promoType : PromoType.values()) {
				if (StringsKt.equals(value, promoType.name(), true)) {
					return promoType;
				}
			}
			throw new IllegalStateException(value + " not found in " + PromoType.class.getSimpleName());
		}
	}
}
