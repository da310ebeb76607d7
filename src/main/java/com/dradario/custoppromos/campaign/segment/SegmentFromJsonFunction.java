/*
 * Builds a Segment from the id, slug and name strings of a JSON object, logging and returning null
 * when any of them can't be read, so callers must handle a null result.
 */
package com.dradario.custoppromos.campaign.segment;

import android.util.Log;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.json.JSONException;
import org.json.JSONObject;

final class SegmentFromJsonFunction extends Lambda<Segment> implements Function1<JSONObject, Segment> {
    public static final SegmentFromJsonFunction INSTANCE = new SegmentFromJsonFunction();

    @Override
    public final Segment invoke(JSONObject json) {
        Segment segment;
        try {
            String id = json.getString("id");
            String slug = json.getString("slug");
            String name = json.getString("name");
            // The constructor takes name before slug, the reverse of the order they are read.
            segment = new Segment(id, name, slug);
        } catch (JSONException e) {
            Log.d("Segment builder", "segment not parsed because: " + e);
            segment = null;
        }

        return segment;
    }

    SegmentFromJsonFunction() {
        // Arity 1 matches the single JSONObject argument of Function1.
        super(1);
    }
}
