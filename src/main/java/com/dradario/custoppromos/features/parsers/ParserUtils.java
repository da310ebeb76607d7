/*
 * Builds Parser instances for list and single-value fields read from JSON. customArrayParser reads
 * every element of an array through a Selector and writes each element's array position into the
 * fields AnnotatedStateResolver.getIndexFields reports for it. enumArrayParser converts each
 * string element through AnnotatedStateResolver.valueOf for the given class. primitiveParser maps
 * a class to one of the shared Parser constants.
 */
package com.dradario.custoppromos.features.parsers;

import com.dradario.custoppromos.features.AnnotatedStateResolver;
import com.dradario.custoppromos.features.selectors.Selector;
import com.google.gson.internal.Primitives;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParserUtils {

    /**
     * Joins language and country in the locale keys STRING_PARSER looks up, as in "en-rUS".
     */
    public static final String REGION_PREFIX = "-r";

    private ParserUtils() {
    }

    public static <T> Parser<List<T>> customArrayParser(final Selector<T> arraySelector) {
        return new Parser<List<T>>() {

            @Override
            public List<T> call(JSONObject source, String key) throws JSONException {
                JSONArray array = source.getJSONArray(key);
                if (array == null) {
                    return null;
                }
                List<T> result = new ArrayList<>();
                for (int index = 0; index < array.length(); index++) {
                    T item = arraySelector.get(array, index);
                    // Elements for which the selector returns null are dropped, yet each kept item
                    // is tagged with its position in the JSON array, not in the result: for three
                    // elements where the second yields null, the list holds two items tagged 0 and
                    // 2.
                    if (item != null) {
                        for (Field field : AnnotatedStateResolver.getIndexFields(item)) {
                            try {
                                // setAccessible lets private index fields be written; field.set
                                // boxes index as Integer, so each reported field must accept an
                                // int. An IllegalAccessException is only printed, and the item is
                                // still added without that index.
                                field.setAccessible(true);
                                field.set(item, index);
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        }
                        result.add(item);
                    }
                }
                return result;
            }
        };
    }


    /**
     * Maps a type to a shared parser. Primitive classes go through Primitives.wrap before the checks.
     * Any type not listed returns null, so callers must check.
     */
    public static <T> Parser<T> primitiveParser(Class<T> type) {
        if (type.isPrimitive()) {
            type = Primitives.wrap(type);
        }
        if (type == Boolean.class) {
            return (Parser<T>) Parser.BOOL_PARSER;
        }
        if (type == Integer.class) {
            return (Parser<T>) Parser.INT_PARSER;
        }
        if (type == Long.class) {
            return (Parser<T>) Parser.LONG_PARSER;
        }
        if (type == String.class) {
            return (Parser<T>) Parser.STRING_PARSER;
        }
        if (type == Double.class) {
            return (Parser<T>) Parser.DOUBLE_PARSER;
        }
        if (type == Float.class) {
            return (Parser<T>) Parser.FLOAT_PARSER;
        }
        return null;
    }

    /**
     * Every element must be readable as a string, or getString throws; unlike customArrayParser,
     * whatever valueOf returns is added unfiltered, and the cast to T is unchecked.
     */
    public static <T> Parser<List<T>> enumArrayParser(final Class type) {
        return new Parser<List<T>>() {

            @Override
            public List<T> call(JSONObject source, String key) throws JSONException {
                JSONArray array = source.getJSONArray(key);
                if (array == null) {
                    return null;
                }
                List<T> result = new ArrayList<>();
                for (int index = 0; index < array.length(); index++) {
                    String item = array.getString(index);
                    result.add((T) AnnotatedStateResolver.valueOf(type, item));
                }
                return result;
            }
        };
    }
}
