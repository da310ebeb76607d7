/*
 * Holds one shared JSON-to-Segment function, set once in the static initializer to
 * SegmentFromJsonFunction.INSTANCE, which yields null instead of throwing when a field is missing.
 */
package com.dradario.custoppromos.campaign.segment;

import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public final class SegmentFactoryKt {

    private static final String TAG = "Segment builder";

    private static final Function1<JSONObject, Segment> buildSegmentFromJson;

    public static final Function1<JSONObject, Segment> getBuildSegmentFromJson() {
        return buildSegmentFromJson;
    }

    static {
        buildSegmentFromJson = SegmentFromJsonFunction.INSTANCE;
    }

}
