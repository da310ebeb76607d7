/*
 * Result of one config fetch: its source, response headers, raw JSON text and any error. Network
 * and default factories parse the JSON once to validate it. Null inputs or invalid JSON become an
 * error response that keeps the same source.
 */
package com.dradario.custoppromos;

import java.util.Collections;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigResponse {

    private final Exception error;
    private final Source source;
    private final String json;
    private final Map<String, String> headers;

    public static ConfigResponse fromNetwork(Map<String, String> headers, String json) {
        return validateAndCreate(Source.NETWORK, headers, json);
    }

    public static ConfigResponse takeDefault(String json) {
        return validateAndCreate(Source.DEFAULT, Collections.<String, String>emptyMap(), json);
    }

    private static ConfigResponse validateAndCreate(Source source, Map<String, String> headers,
                                                    String json) {
        // Null inputs give an error response with null json instead of throwing.
        if (headers == null || json == null) {
            return withError(source,
                    new IllegalArgumentException("provider and json can't be null!!"));
        }
        try {
            // Parsed only to validate; the raw string is stored and parsed again on each getJSON
            // call.
            new JSONObject(json);
            return new ConfigResponse(source, headers, json, null);
        } catch (JSONException e) {
            return withError(source, e);
        }
    }

    public static ConfigResponse withError(Source source, Exception e) {
        return new ConfigResponse(source, null, null, e);
    }

    private ConfigResponse(Source source, Map<String, String> headers, String json, Exception e) {
        this.source = source;
        this.headers = headers;
        this.json = json;
        this.error = e;
    }

    public ConfigResponse copyWithSource(Source source) {
        // Keeps headers, json and error, changing only the source.
        return new ConfigResponse(source, headers, json, error);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Source getSource() {
        return source;
    }

    public boolean hasError() {
        // A response counts as failed when it has an error or when json is null, so every
        // withError result is failed.
        return error != null || json == null;
    }

    public Exception getError() {
        return error;
    }

    public JSONObject getJSON() {
        try {
            // Called on an error response, the null json makes construction fail; any parse
            // failure is rethrown as IllegalStateException.
            return new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalStateException("json is invalid");
        }
    }

    public enum Source {
        NETWORK, CACHE, DEFAULT
    }

}
