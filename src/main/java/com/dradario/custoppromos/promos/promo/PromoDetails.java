/*
 * Read-only holder of a promo's name, type and analytics parameters. The map is kept as passed, so
 * later changes to it show through getAnalyticParams.
 */
package com.dradario.custoppromos.promos.promo;

import java.util.Map;

public class PromoDetails {
	private final String name;
	private final PromoType type;
	private final Map<String, String> analyticParams;

	public PromoDetails(
			String name,
			PromoType type,
			Map<String, String> analyticParams
	) {
		this.name = name;
		this.type = type;
		this.analyticParams = analyticParams;
	}

	public final String getName() {
		return name;
	}

	public final PromoType getType() {
		return type;
	}

	public final Map<String, String> getAnalyticParams() {
		return analyticParams;
	}
}
