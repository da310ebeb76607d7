package com.dradario.custoppromos.promos.eventhandlers;

import com.dradario.custoppromos.Counter;
import com.dradario.custoppromos.PromoConstants;

import java.util.Map;

/**
 * Decides whether a promo fires for a named event, given the event's Counter. isTimeToPrecache
 * says when to begin preloading.
 */
public interface PromoEventHandler {

    PromoConstants.PromoComparator getEventComparator();

    String getEventName();

    int getImpressionIndex();

    Map<String, String> getEventParams();

    int getImpressionStartIndex();

    boolean check(String eventName, Map<String, String> eventParams, Counter counter);

    boolean isTimeToPrecache(String eventName, Map<String, String> eventParams, int eventNumber, int precacheStep);

}
