/*
 * Picks a shared Selector for a primitive or boxed element type, or wraps a CustomParser so each
 * array element object is turned into an instance.
 */
package com.dradario.custoppromos.features.selectors;

import com.dradario.custoppromos.features.parsers.CustomParser;
import com.google.gson.internal.Primitives;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectorUtils {

    /**
     * Float and float have no selector here, unlike primitiveParser, so they give null like every
     * unlisted type.
     */
    public static <T> Selector<T> primitiveSelector(Class<T> type) {
        if (type.isPrimitive()) {
            type = Primitives.wrap(type);
        }
        if (type == Boolean.class) {
            return (Selector<T>) Selector.BOOLEAN_SELECTOR;
        }
        if (type == Integer.class) {
            return (Selector<T>) Selector.INT_SELECTOR;
        }
        if (type == Long.class) {
            return (Selector<T>) Selector.LONG_SELECTOR;
        }
        if (type == String.class) {
            return (Selector<T>) Selector.STRING_SELECTOR;
        }
        if (type == Double.class) {
            return (Selector<T>) Selector.DOUBLE_SELECTOR;
        }
        return null;
    }

    public static <T> Selector<T> customSelectorFor(final CustomParser<T> parser) {
        return new Selector<T>() {
            @Override
            public T get(JSONArray array, int index) throws JSONException {
                // With no parser every element yields null, which customArrayParser drops, so the
                // list comes out empty.
                if (parser == null) return null;
                // Each element must be a JSON object, or getJSONObject throws.
                JSONObject jsonObject = array.getJSONObject(index);
                return parser.instantiate(jsonObject);
            }
        };
    }
}
