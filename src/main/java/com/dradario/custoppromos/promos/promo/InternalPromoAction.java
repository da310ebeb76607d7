/*
 * Kinds of promo action passed to listeners inside event details.
 */
package com.dradario.custoppromos.promos.promo;

public enum InternalPromoAction {
	PROMO_CLICKED,
	PROMO_CLOSED,
	PROMO_IMPRESSION,
	PROMO_PRECACHE
}
