/*
 * Adapts a campaign Placement to the PromoEventHandler interface: the event name is read from the
 * placement at construction, and both check and isTimeToPrecache forward their arguments unchanged
 * apart from unwrapping the counter.
 */
package com.dradario.custoppromos.promos.eventhandlers;

import com.dradario.custoppromos.Counter;
import com.dradario.custoppromos.PromoConstants;
import com.dradario.custoppromos.campaign.placement.Placement;

import java.util.Collections;
import java.util.Map;

/**
 * Hands matching and precache timing to the Placement. The counter's current value is passed as
 * the event number.
 */
public final class CampaignPromoEventHandler implements PromoEventHandler {

    private final Placement placement;
    private final String eventName;

    private final Map<String, String> eventParams;

    public CampaignPromoEventHandler(Placement placement) {
        this.placement = placement;
        this.eventName = placement.getEventName();
        // Parameters are not carried by this handler; getEventParams always returns this shared,
        // immutable empty map.
        this.eventParams = Collections.emptyMap();
    }

    @Override
    public PromoConstants.PromoComparator getEventComparator() {
        // Equal is reported whatever the placement is, but check never uses it; matching is left
        // entirely to the placement.
        return PromoConstants.PromoComparator.Equal;
    }

    @Override
    public String getEventName() {
        return eventName;
    }

    @Override
    public int getImpressionIndex() {
        return impressionIndex;
    }

    @Override
    public Map<String, String> getEventParams() {
        return eventParams;
    }

    @Override
    public int getImpressionStartIndex() {
        return impressionStartIndex;
    }

    @Override
    public boolean check(String eventName, Map<String, String> eventParams, Counter counter) {
        // Only the counter's value at the moment of the call reaches the placement.
        return placement.check(eventName, eventParams, counter.get());
    }

    @Override
    public boolean isTimeToPrecache(String eventName, Map<String, String> eventParams, int eventNumber, int precacheStep) {
        return placement.isTimeToPrecache(eventName, eventParams, eventNumber, precacheStep);
    }

    private int impressionStartIndex;
    private int impressionIndex;
}
