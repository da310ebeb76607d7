/*
 * Reads one typed value out of a JSON object by key, with one shared Parser constant per supported
 * type that ParserUtils.primitiveParser hands out by class. The number and boolean parsers use the
 * matching JSONObject getter. STRING_PARSER also accepts an object of translations and picks one
 * by device locale: language with region, then language alone, then the default language.
 */
package com.dradario.custoppromos.features.parsers;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public interface Parser<T> {

    /**
     * Implementations read the value stored under key in source and throw JSONException when it is
     * absent or can't be read as T.
     */
    T call(JSONObject source, String key) throws JSONException;

    Parser<Integer> INT_PARSER = new Parser<Integer>() {
        @Override
        public Integer call(JSONObject source, String key) throws JSONException {
            return source.getInt(key);
        }
    };

    Parser<String> STRING_PARSER = new Parser<String>() {
        // Last language key tried when neither locale key of the device has a string value.
        protected static final String DEFAULT_LOCALE = "en";

        @Override
        public String call(JSONObject source, String key) throws JSONException {
            Object value = source.get(key);
            if (value instanceof String) {
                return (String) value;
            }
            // Numbers, arrays, booleans and JSON null are rejected here; only a plain string or an
            // object of translations goes on.
            if (!(value instanceof JSONObject)) {
                throw new JSONException("can't find string for key " + key);
            }
            //process locales

            String locale = Locale.getDefault().getLanguage();
            // For a device locale of English in the US this is "en" + "-r" + "US" = "en-rUS", so
            // the lookups below try "en-rUS", then "en", then DEFAULT_LOCALE.
            String localeWithCountry = locale + ParserUtils.REGION_PREFIX + Locale.getDefault().getCountry();
            JSONObject localizedValues = (JSONObject) value;
            String result = optString(localizedValues, localeWithCountry);
            if (result == null) {
                result = optString(localizedValues, locale);
            }

            if (result == null) {
                result = optString(localizedValues, DEFAULT_LOCALE);
            }

            if (result == null) {
                throw new JSONException("can't find string for key " + key);
            }
            return result;
        }

        // Unlike JSONObject.optString, returns null both for a missing key and for a non-string
        // value, which lets the caller fall through to the next locale candidate.
        private String optString(JSONObject source, String key) {
            Object value = source.opt(key);
            if (value instanceof String) {
                return (String) value;
            }
            return null;
        }
    };

    Parser<Boolean> BOOL_PARSER = new Parser<Boolean>() {
        @Override
        public Boolean call(JSONObject source, String key) throws JSONException {
            return source.getBoolean(key);
        }
    };

    Parser<Double> DOUBLE_PARSER = new Parser<Double>() {
        @Override
        public Double call(JSONObject source, String key) throws JSONException {
            return source.getDouble(key);
        }
    };

    Parser<Long> LONG_PARSER = new Parser<Long>() {
        @Override
        public Long call(JSONObject source, String key) throws JSONException {
            return source.getLong(key);
        }
    };

    Parser<Float> FLOAT_PARSER = new Parser<Float>() {
        @Override
        public Float call(JSONObject source, String key) throws JSONException {
            // Reads the value as the other number parsers do, so a value that is not a number
            // throws JSONException.
            return (float) source.getDouble(key);
        }
    };
}
