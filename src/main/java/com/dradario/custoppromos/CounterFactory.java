package com.dradario.custoppromos;

/**
 * Gives the named counters the promos are checked against; each name keeps one value.
 */
public abstract class CounterFactory {

    public abstract Counter create(String name);

    /**
     * The counter the event's own PromoEvent counts with.
     */
    public Counter getForEvent(PromoConstants.DefaultEvents event) {
        return PromoEvent.createEvent(event).getCounter(this);
    }

    public Counter getDaysCounter() {
        return create("days_counter");
    }

    public Counter getImpressionsCounter(String promoName) {
        return create("impressions_counter_" + promoName);
    }

    public Counter getClicksCounter(String promoName) {
        return create("clicks_counter_" + promoName);
    }

    public Counter getIndexCounter(String promoName) {
        return create("index_counter_" + promoName);
    }
}
