/*
 * A placement that fires on an arithmetic series of event numbers: first at startingFrom, then
 * every repeatsEvery occurrences, after the shared event name and parameter test. isTimeToPrecache
 * applies the same series test to the number that lies stepBeforeActualEvent ahead.
 */
package com.dradario.custoppromos.campaign.placement;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public final class PlacementRepeatEvery extends Placement {
    private final int startingFrom;
    /**
     * Zero turns matching off, since both methods test for it before taking the remainder.
     */
    private final int repeatsEvery;

    // bit 0x10 of defaultsMask selects the default (null) for eventParams
    public PlacementRepeatEvery(String id, String name, String slug, String eventName,
                                Map<String, String> eventParams, int startingFrom, int repeatsEvery,
                                int defaultsMask, DefaultConstructorMarker marker) {
        this(id, name, slug, eventName, (defaultsMask & 0x10) != 0 ? null : eventParams, startingFrom, repeatsEvery);
    }

    public final int getStartingFrom() {
        return startingFrom;
    }

    public final int getRepeatsEvery() {
        return repeatsEvery;
    }

    public PlacementRepeatEvery(String id, String name, String slug, String eventName,
                                Map<String, String> eventParams, int startingFrom, int repeatsEvery
    ) {
        super(id, name, slug, eventName, eventParams);
        Intrinsics.checkParameterIsNotNull(id, "id");
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(slug, "slug");
        Intrinsics.checkParameterIsNotNull(eventName, "eventName");
        this.startingFrom = startingFrom;
        this.repeatsEvery = repeatsEvery;
    }

    @Override
    public boolean check(String eventName, Map<String, String> currentEventParams,
                         int currentEventNumber) {
        Intrinsics.checkParameterIsNotNull(eventName, "eventName");
        if (!checkEventNameAndParams(eventName, currentEventParams)) {
            return false;
        }
        // The order matters. The lower bound keeps the difference non-negative, and the zero test
        // comes before % so that a zero interval returns false instead of throwing
        // ArithmeticException. With start 3 and every 4, events 3, 7 and 11 match, while events 2
        // and 5 do not.
        if (currentEventNumber >= this.startingFrom && this.repeatsEvery != 0 &&
                    ((currentEventNumber - this.startingFrom) % this.repeatsEvery) == 0) {
            return true;
        }
        return false;
    }

    /**
     * this method allows to precache data in advance with stepBeforeActualEvent
     */
    @Override
    public boolean isTimeToPrecache(String eventName, Map<String, String> currentEventParams,
                                    int currentEventNumber, int stepBeforeActualEvent) {
        Intrinsics.checkParameterIsNotNull(eventName, "eventName");
        // Applies the same rule as check to the shifted number, startingFrom included.
        // With start 3, every 4 and step 1, event 6 precaches for event 7.
        return checkEventNameAndParams(eventName, currentEventParams) &&
                       (currentEventNumber + stepBeforeActualEvent) >= this.startingFrom &&
                       this.repeatsEvery != 0 &&
                       ((((currentEventNumber + stepBeforeActualEvent) - this.startingFrom) % this.repeatsEvery) ==
                                0);
    }
}
