/*
 * Pairs a feature's raw JSON object with a state resolver. as() creates an instance of a class
 * through its no-arg constructor and lets the resolver fill its fields. get() reads one named
 * value with a parser and reports a JSONException as an error Optional instead of throwing it.
 */
package com.dradario.custoppromos.features;

import com.dradario.custoppromos.features.parsers.Parser;
import com.dradario.custoppromos.utils.Functional;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.json.JSONException;
import org.json.JSONObject;

public final class UnresolvedFeature {
    private JSONObject mJson;
    private FeatureStateResolver mResolver;

    UnresolvedFeature(JSONObject json, FeatureStateResolver resolver) {
        mJson = json;
        mResolver = resolver;
    }

    /**
     * The class needs a no-arg constructor of any visibility. Any reflection failure while
     * creating the instance is rethrown as IllegalArgumentException, while exceptions from
     * resolveState propagate unchanged.
     */
    public <T> T as(Class<T> dataClass) {
        try {
            Constructor<T> constructor = dataClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            T object = constructor.newInstance();
            mResolver.resolveState(object, this);
            return object;

        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("Invalid data class. " +
                    "Can't find constructor without params");

        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("Invalid data class. " +
                    "Illegal access to constructor");

        } catch (InstantiationException e) {
            throw new IllegalArgumentException("Invalid data class. " +
                    "Can't instantiate feature");

        } catch (InvocationTargetException e) {
            throw new IllegalArgumentException("Invalid data class. " + e.getMessage());
        }
    }

    <T> Functional.Optional<T> get(String name, Parser<T> parser) {
        T value;
        // Only JSONException is caught, so other runtime exceptions from the parser, such as an
        // unknown enum name, reach the caller directly.
        try {
            value = parser.call(mJson, name);
        } catch (JSONException e) {
            return Functional.Optional.error(e);
        }
        return Functional.Optional.opt(value);
    }
}
