/*
 * Implements the configured, non-campaign event rule: check first requires an exact event name
 * match, then reads the counter and applies the stored comparator, optionally after a start index.
 * Parameters play no part in matching, and precaching is never triggered.
 */
package com.dradario.custoppromos.promos.eventhandlers;

import com.dradario.custoppromos.Counter;
import com.dradario.custoppromos.PromoConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * Matches an event by name, then compares the event counter with impressionIndex. A start
 * index of -1 means there is no start offset.
 */
public class OldPromoEventHandler implements PromoEventHandler {
    private final PromoConstants.PromoComparator eventComparator;
    private final String eventName;
    private final int impressionStartIndex;
    private final int impressionIndex;

    @Override
    public PromoConstants.PromoComparator getEventComparator() {
        return eventComparator;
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
        // A new empty map on every call, so changes a caller makes to it never carry over.
        return new HashMap<>();
    }

    @Override
    public int getImpressionStartIndex() {
        return impressionStartIndex;
    }

    public OldPromoEventHandler(String eventName, int impressionStartIndex, int impressionIndex, PromoConstants.PromoComparator eventComparator) {
        this.eventComparator = eventComparator;
        this.eventName = eventName;
        this.impressionStartIndex = impressionStartIndex;
        this.impressionIndex = impressionIndex;
    }

    @Override
    public boolean check(String eventName, Map<String, String> eventParams, Counter counter) {
        // A null incoming name is a caller error and a null configured name a setup error; both
        // throw instead of returning false.
        if (eventName == null) {
            throw new IllegalArgumentException();
        }
        if (this.eventName == null) {
            throw new IllegalStateException();
        }
        if (!this.eventName.equals(eventName)) {
            return false;
        }
        int eventCount = counter.get();

        if (impressionStartIndex == -1) {
            return eventComparator.invoke(eventCount, impressionIndex);
        } else {
            // Before the start index is reached no comparator runs; with a start of 3, counts 0 to
            // 2 give false.
            if (impressionStartIndex > eventCount) {
                return false;
            } else {
                // Only Mod uses the offset: with a start of 3, count 3 fires outright and count 8
                // passes 5 to the comparator against impressionIndex.
                if (eventComparator == PromoConstants.PromoComparator.Mod) {
                    if (eventCount == impressionStartIndex) {
                        return true;
                    } else {
                        return eventComparator.invoke(eventCount - impressionStartIndex, impressionIndex);
                    }
                } else {
                    // Other comparators compare the raw count, so here the start index only acts
                    // as a lower bound.
                    return eventComparator.invoke(eventCount, impressionIndex);
                }
            }
        }
    }

    @Override
    public String toString() {
        return "OldPromoEventHandler{" +
                "eventComparator=" + eventComparator +
                ", mEvent=" + eventName +
                ", impressionIndex=" + impressionIndex +
                '}';
    }

    @Override
    public boolean isTimeToPrecache(String eventName, Map<String, String> eventParams, int eventNumber, int precacheStep) {
        return false;
    }
}
