/*
 * Builds a Placement from one JSON object and picks its kind by the event_numbers field. A
 * non-empty value yields a PlacementInSet that lists exact event numbers; otherwise starting_from
 * and repeat_every yield a PlacementRepeatEvery. Any parse failure is logged and yields null,
 * which parseDependency drops when it is used as the converter there.
 */
package com.dradario.custoppromos.campaign.placement;

import android.util.Log;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlacementFactoryKt {

    private static final Function1<JSONObject, Placement> buildPlacementFromJson = json -> {
        Placement result = null;
        Intrinsics.checkParameterIsNotNull(json, "json");
        try {
            String id = json.getString("id");
            String name = json.getString("name");
            String slug = json.getString("slug");
            String eventName = json.getString("event_name");
            Map<String, String> eventParams = null;
            // event_params is optional. If it is absent, eventParams stays null and any params
            // match.
            JSONObject paramsJson = json.optJSONObject("event_params");
            if (paramsJson != null) {
                eventParams = new LinkedHashMap();
                Iterator<String> keys = paramsJson.keys();
                Intrinsics.checkExpressionValueIsNotNull(keys, "jsonObject.keys()");
                while (keys.hasNext()) {
                    String key = keys.next();
                    Intrinsics.checkExpressionValueIsNotNull(key, "it");
                    // Every value is stored through toString, so a JSON number 5 is kept as the
                    // string "5" and is compared as text against the received event parameters.
                    eventParams.put(key, paramsJson.get(key).toString());
                }
            }

            // optString gives an empty string when the key is absent, which sends the object to
            // the repeat-every branch. A JSON array value arrives as its text form, such as
            // "[1,2,3]".
            String eventNumbers = json.optString("event_numbers");
            Intrinsics.checkExpressionValueIsNotNull(eventNumbers, "eventNumbers");
            boolean isPlacementInSet = eventNumbers.length() > 0;

            if (isPlacementInSet) {
                // "[1,2,3]" -> ["1", "2", "3"]
                List<String> numberParts = StringsKt.split(
                        StringsKt.replace(StringsKt.replace(eventNumbers, "[", "", false), "]", "", false),
                        new String[] {","}, false, 0);
                // Brackets are removed wherever they appear before the string is split on commas;
                // the list size here is only a capacity hint.
                List<Integer> eventNumbersList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(numberParts, 10));
                for (String numberPart : numberParts) {
                    // Parts are trimmed, so "[1, 2]" reads as 1 and 2. A part that is not a number
                    // throws NumberFormatException, which the catch below turns into a skipped
                    // entry. For example, "[]" leaves one empty part.
                    eventNumbersList.add(Integer.parseInt(numberPart.trim()));
                }

                result = new PlacementInSet(
                                     id,
                                     name,
                                     slug,
                                     eventName,
                                     eventParams, eventNumbersList);
            } else {
                // Both fields are required in this branch. A missing or non-integer value throws
                // JSONException, and the placement is skipped.
                int startingFrom = json.getInt("starting_from");
                int repeatEvery = json.getInt("repeat_every");
                result = new PlacementRepeatEvery(
                                     id,
                                     name,
                                     slug,
                                     eventName,
                                     eventParams,
                                     startingFrom,
                                     repeatEvery);
            }
        } catch (JSONException | NumberFormatException e) {
            // A missing field or a bad event number is logged and swallowed here.
            Log.d(PlacementFactoryKt.TAG, "placement not parsed because: " + e);
        }

        // Null unless one of the two constructors completed.
        return result;
    };
    /**
     * TAG is read only when the function runs, so declaring it after the lambda is fine.
     */
    private static final String TAG = "Placement builder";

    public static final Function1<JSONObject, Placement> getBuildPlacementFromJson() {
        return buildPlacementFromJson;
    }
}
