/*
 * Base for rules that decide on which numbered occurrence of a named event a promo fires. Each
 * placement stores an id, name, slug, event name and an optional map of required event parameters.
 * Subclasses implement check for the current event and isTimeToPrecache for an event a given
 * number of steps ahead, and both begin with the shared name-and-parameter test in
 * checkEventNameAndParams. The extra constructor with defaultsMask lets callers leave out
 * eventParams.
 */
package com.dradario.custoppromos.campaign.placement;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.dradario.custoppromos.campaign.common.Identifiable;
import com.dradario.custoppromos.utils.CommonUtilsKt;

import java.util.Map;
import java.util.Set;

public abstract class Placement implements Identifiable {

    private final String id;
    private final String name;
    private final String slug;
    private final String eventName;
    /**
     * Null means received parameters are not filtered at all.
     */
    private final Map<String, String> eventParams;

    public Placement(String id, String name, String slug, String eventName,
                     Map<String, String> eventParams
    ) {
        Intrinsics.checkParameterIsNotNull(id, "id");
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(slug, "slug");
        Intrinsics.checkParameterIsNotNull(eventName, "eventName");
        this.id = id;
        this.name = name;
        this.slug = slug;
        this.eventName = eventName;
        this.eventParams = eventParams;
    }

    // bit 0x10 of defaultsMask selects the default (null) for eventParams
    public Placement(String id, String name, String slug, String eventName,
                     Map<String, String> eventParams, int defaultsMask, DefaultConstructorMarker marker) {
        this(id, name, slug, eventName, (defaultsMask & 0x10) != 0 ? null : eventParams);
    }

    @Override
    public String getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final String getSlug() {
        return slug;
    }

    public final String getEventName() {
        return eventName;
    }

    public final Map<String, String> getEventParams() {
        return eventParams;
    }

    /**
     * if event parameters is available them all must coincide to satisfy condition otherwise condition
     * is satisfied
     */
    protected final boolean checkEventNameAndParams(String currentEventName,
                                                    Map<String, String> currentEventParams) {
        Intrinsics.checkParameterIsNotNull(currentEventName, "currentEventName");
        if (!Intrinsics.areEqual(currentEventName, this.eventName)) {
            return false;
        }
        // Matching is by entries, so every required key must be present with an equal value, and
        // extra received keys are ignored. For example, required {level=5} accepts {level=5,
        // mode=hard} but rejects {level=6} or {}.
        if (eventParams != null) {
            Set<Map.Entry<String, String>> receivedEntries =
                    currentEventParams != null ? currentEventParams.entrySet() : null;
            Boolean containsAll = receivedEntries != null
                    ? receivedEntries.containsAll(eventParams.entrySet())
                    : null;
            if (!CommonUtilsKt.orFalse(containsAll)) {
                return false;
            }
        }
        return true;
    }

    public abstract boolean check(String eventName, Map<String, String> eventsParams, int eventNumber);

    /**
     * this method allows to precache data in advance with stepBeforeActualEvent
     */
    public abstract boolean isTimeToPrecache(String eventName, Map<String, String> eventsParams,
                                             int eventNumber, int stepBeforeActualEvent);

}
