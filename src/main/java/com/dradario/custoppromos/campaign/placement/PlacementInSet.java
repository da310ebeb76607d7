/*
 * A placement that fires only on the event numbers listed in its set, after the shared event name
 * and parameter test. isTimeToPrecache asks the same question for the number that lies
 * stepBeforeActualEvent ahead of the current one.
 */
package com.dradario.custoppromos.campaign.placement;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.Map;

public final class PlacementInSet extends Placement {
    private final List<Integer> eventNumbers;

    // bit 0x10 of defaultsMask selects the default (null) for eventParams
    public PlacementInSet(String id, String name, String slug, String eventName, Map<String, String> eventParams,
                          List<Integer> eventNumbers, int defaultsMask, DefaultConstructorMarker marker) {
        this(id, name, slug, eventName, (defaultsMask & 0x10) != 0 ? null : eventParams, eventNumbers);
    }

    public final List<Integer> getEventNumbers() {
        return eventNumbers;
    }

    public PlacementInSet(String id, String name, String slug, String eventName, Map<String, String> eventParams,
                          List<Integer> eventNumbers) {
        super(id, name, slug, eventName, eventParams);
        Intrinsics.checkParameterIsNotNull(id, "id");
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(slug, "slug");
        Intrinsics.checkParameterIsNotNull(eventName, "eventName");
        Intrinsics.checkParameterIsNotNull(eventNumbers, "eventNumbers");
        // Only the list reference is stored, so any later change to that list also changes which
        // numbers match.
        this.eventNumbers = eventNumbers;
    }

    @Override
    public boolean check(String eventName, Map<String, String> currentEventParams,
                         int currentEventNumber) {
        Intrinsics.checkParameterIsNotNull(eventName, "eventName");
        // contains compares boxed Integers with equals, so duplicate or unordered numbers in the
        // list make no difference.
        return checkEventNameAndParams(eventName, currentEventParams) &&
                       this.eventNumbers.contains(currentEventNumber);
    }

    /**
     * this method allows to precache data in advance with stepBeforeActualEvent
     */
    @Override
    public boolean isTimeToPrecache(String eventName, Map<String, String> currentEventParams,
                                    int currentEventNumber, int stepBeforeActualEvent) {
        Intrinsics.checkParameterIsNotNull(eventName, "eventName");
        // With numbers [5, 10] and step 2, events 3 and 8 return true, giving one precache for
        // each shown event.
        return checkEventNameAndParams(eventName, currentEventParams) &&
                       this.eventNumbers.contains(currentEventNumber + stepBeforeActualEvent);
    }
}
