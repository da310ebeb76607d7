/*
 * Immutable record of a promo action, whether its promo was shown (default false), and whether
 * analytics are needed (default true).
 */
package com.dradario.custoppromos.promos.promo

internal data class PromoEventDetails @JvmOverloads constructor(
    val action: InternalPromoAction,
    val isPromoShown: Boolean = false,
    val isAnalyticsNeeded: Boolean = true
)
