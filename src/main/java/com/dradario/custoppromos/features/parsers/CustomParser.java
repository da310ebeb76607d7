package com.dradario.custoppromos.features.parsers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a value that is a JSON object of its own.
 */
public abstract class CustomParser<T> implements Parser<T> {

    public abstract T instantiate(JSONObject json) throws JSONException;

    @Override
    public T call(JSONObject source, String key) throws JSONException {
        return instantiate(source.getJSONObject(key));
    }
}
