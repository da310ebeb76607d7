/*
 * Reads the array under the creatives key and builds each element with
 * CreativeFactoryKt.buildCreative, keeping the array order in the returned list.
 */
package com.dradario.custoppromos.campaign.promotemplate.creative;

import kotlin.ranges.RangesKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CreativeParserKt {

    public static final String CREATIVE_JSON_KEY = "creatives";

    public static final List<Creative> parseCreativesFromJson(JSONObject json) throws JSONException {
        List<Creative> result = new ArrayList<>();
        JSONArray jsonCreatives = json.getJSONArray(CREATIVE_JSON_KEY);
        // Indices from 0 (inclusive) to length (exclusive)
        Iterable<Integer> indices = RangesKt.until(0, jsonCreatives.length());
        Iterator<Integer> iterator = indices.iterator();

        while (iterator.hasNext()) {
            int index = iterator.next();
            JSONObject jsonObject = jsonCreatives.getJSONObject(index);
            // Any element that is not an object or fails to build throws out of the loop, so one
            // bad creative loses the whole list; an empty array yields an empty list.
            result.add(CreativeFactoryKt.buildCreative(jsonObject));
        }

        return result;
    }
}
