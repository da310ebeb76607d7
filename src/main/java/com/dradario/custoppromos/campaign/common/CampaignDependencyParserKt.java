/*
 * Reads the JSON array under a given key and turns each element into an identifiable object, keyed
 * by its id, using a converter the caller supplies.
 */
package com.dradario.custoppromos.campaign.common;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CampaignDependencyParserKt {
    public static final <Obj extends Identifiable> Map<String, Obj> parseDependency(JSONObject json,
                                                                                    String jsonKey,
                                                                                    Function1<? super JSONObject, ? extends Obj> objFromJson
                                                 )
            throws JSONException {
        Intrinsics.checkParameterIsNotNull(json, "json");
        Intrinsics.checkParameterIsNotNull(jsonKey, "jsonKey");
        Intrinsics.checkParameterIsNotNull(objFromJson, "objFromJson");
        Map<String, Obj> result = new LinkedHashMap();
        // getJSONArray throws JSONException when the key is absent or its value is not an array,
        // and getJSONObject does the same for an element that is not an object; neither is caught
        // here.
        JSONArray objs = json.getJSONArray(jsonKey);
        int len = objs.length();
        for (int i = 0; i < len; i++) {
            JSONObject jsonObj = objs.getJSONObject(i);
            Intrinsics.checkExpressionValueIsNotNull(jsonObj, "objs.getJSONObject(i)");
            Obj obj = objFromJson.invoke(jsonObj);
            // A null from the converter drops that element. For equal ids the later element
            // replaces the earlier one, while the LinkedHashMap keeps the position where that id
            // was first inserted.
            if (obj != null) {
                result.put(obj.getId(), obj);
            }
        }
        return result;
    }

}
