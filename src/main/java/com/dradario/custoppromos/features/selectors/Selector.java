/*
 * Reads one typed element from a JSON array by position; the constants cover boolean, int, double,
 * string and long, SelectorUtils.primitiveSelector hands them out by class, and
 * ParserUtils.customArrayParser calls a selector once for every index.
 */
package com.dradario.custoppromos.features.selectors;

import org.json.JSONArray;
import org.json.JSONException;

public interface Selector<T> {

    /**
     * index runs from 0 to length minus one; JSONException is thrown when the element is absent or
     * can't be read as T.
     */
    T get(JSONArray array, int index) throws JSONException;
  
    Selector<Boolean> BOOLEAN_SELECTOR = new Selector<Boolean>() {

        @Override
        public Boolean get(JSONArray array, int index) throws JSONException {
            return array.getBoolean(index);
        }
    };

    Selector<Integer> INT_SELECTOR = new Selector<Integer>() {

        @Override
        public Integer get(JSONArray array, int index) throws JSONException {
            return array.getInt(index);
        }
    };


    Selector<Double> DOUBLE_SELECTOR = new Selector<Double>() {

        @Override
        public Double get(JSONArray array, int index) throws JSONException {
            return array.getDouble(index);
        }
    };

    Selector<String> STRING_SELECTOR = new Selector<String>() {

        @Override
        public String get(JSONArray array, int index) throws JSONException {
            return array.getString(index);
        }
    };

    Selector<Long> LONG_SELECTOR = new Selector<Long>() {

        @Override
        public Long get(JSONArray array, int index) throws JSONException {
            return array.getLong(index);
        }
    };

}
