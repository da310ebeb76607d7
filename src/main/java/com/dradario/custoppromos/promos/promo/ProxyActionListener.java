/*
 * A listener that also takes further listeners to forward events to.
 */
package com.dradario.custoppromos.promos.promo;

public abstract class ProxyActionListener extends PromoActionListener {

	public abstract void addActionListener(PromoActionListener promoActionListener);
}
