/*
 * Fills an object's fields from JSON by reflection. Only declared fields that carry @ConfigField
 * and are neither transient, final nor static are filled, each read under the annotation's name
 * with a parser chosen by the field's type. Primitives, wrappers and String use ParserUtils, enums
 * go through valueOf, arrays read a list and copy it into a typed array, and any other class is
 * built with its no-arg constructor and filled the same way, recursively. Parsers are cached per
 * class in the supplied map, so each type's parser is built once.
 */
package com.dradario.custoppromos.features;

import com.dradario.custompromos.annotations.ConfigField;
import com.dradario.custompromos.annotations.NoParse;
import com.dradario.custompromos.annotations.Optional;
import com.dradario.custoppromos.features.parsers.CustomParser;
import com.dradario.custoppromos.features.parsers.Parser;
import com.dradario.custoppromos.features.parsers.ParserUtils;
import com.dradario.custoppromos.features.selectors.SelectorUtils;
import com.dradario.custoppromos.logger.Logger;
import com.dradario.custoppromos.utils.Functional;
import com.google.gson.internal.Primitives;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnnotatedStateResolver extends FeatureStateResolver {
    private static final String TAG = "AnnotatedStateResolver";
    /**
     * Written by getParserFor, so the caller's map gains an entry for each new type this resolver
     * parses.
     */
    private Map<Class, Parser> mParsers;
    private Logger mLogger;

    public AnnotatedStateResolver(Map<Class, Parser> parsers, Logger logger) {
        mParsers = parsers;
        mLogger = logger;
    }

    @Override
    public void resolveState(Object object, UnresolvedFeature unresolvedFeature) {
        // Reads only the object's own declared fields, not inherited ones.
        for (Field field : getModifiedFields(object)) {
            // Index fields (@NoParse numbers) are never read from JSON and keep whatever value the
            // object already holds.
            if (isIndexField(field)) continue;
            String name = getName(field);
            Class dataClass = field.getType();
            Parser parser = null;
            if (dataClass == List.class) {
                // reads the list through the array parser of the list's item type
                Type type = field.getGenericType();
                // A List field must be declared with a plain class argument, such as List<Foo>.
                // Its parser is built per field and is not stored in the parser cache.
                ParameterizedType pt = (ParameterizedType) type;
                Type listType = pt.getActualTypeArguments()[0];
                Class listClass = (Class) listType;
                final Parser listParser = getParserFor(Array.newInstance(listClass, 0).getClass());
                parser = (src, key) -> new ArrayList<>(Arrays.asList((Object[]) listParser.call(src, key)));
            }
            field.setAccessible(true);
            // Reached for every field that is not a List.
            if (parser == null) parser = getParserFor(dataClass);
            // A JSONException from the parser comes back inside the Optional rather than being
            // thrown here.
            Functional.Optional parsedField = unresolvedFeature.get(name, parser);
            try {
                field.set(object, parsedField.get());
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                mLogger.e(TAG, "can't set field : " + field.getName() + " " + e.getMessage());
            } catch (RuntimeException e) {
                // For an @Optional field, the failure is dropped and the field keeps its prior
                // value. For any other field, it propagates and stops the resolve.
                if (!isOptional(field)) throw e;
            }
        }
    }

    private static boolean isIndexField(Field field) {
        Class<?> type = field.getType();
        if (!field.isAnnotationPresent(NoParse.class)) return false;
        if (!isPrimitive(type)) return false;
        // A primitive int becomes Integer here, so the Number check below also accepts primitive
        // types.
        if (type.isPrimitive()) type = Primitives.wrap(type);
        return Number.class.isAssignableFrom(type);
    }


    private static boolean isOptional(Field field) {
        return field.isAnnotationPresent(Optional.class);
    }

    private static boolean checkFieldAnnotation(Field field) {
        return field.isAnnotationPresent(ConfigField.class);
    }

    @SuppressWarnings("WeakerAccess")
    public static List<Field> getModifiedFields(Object object) {
        List<Field> fields = new ArrayList<>();
        for (Field field : object.getClass().getDeclaredFields()) {
            int modifiers = field.getModifiers();
            boolean isTransient = Modifier.isTransient(modifiers);
            boolean isFinal = Modifier.isFinal(modifiers);
            boolean isStatic = Modifier.isStatic(modifiers);
            boolean annotationFailed = !checkFieldAnnotation(field);
            if (isTransient || isFinal || isStatic || annotationFailed) {
                continue;
            }
            fields.add(field);
        }
        return fields;
    }

    /**
     * Returns the same filtered fields, keeping only index fields. These are the ones every
     * resolve pass skips.
     */
    public static <T> List<Field> getIndexFields(T object) {
        List<Field> result = new ArrayList<>();
        for (Field field : getModifiedFields(object)) {
            if (isIndexField(field)) result.add(field);
        }
        return result;
    }

    /**
     * The lookup uses the exact Class as the key, so int and Integer get separate entries.
     */
    @SuppressWarnings("unchecked")
    private <T> Parser<T> getParserFor(Class<T> type) {
        if (!mParsers.containsKey(type)) {
            // Only the parser object is created here. For custom classes, field parsers are
            // fetched when parsing runs, so a class that refers to itself does not recurse at this
            // point.
            mParsers.put(type, createParser(type));
        }
        return mParsers.get(type);
    }

    private <I, O extends Parser<I>> O createParser(final Class<I> dataClass) {
        O toReturn;
        // The order matters. Arrays are checked first, and primitives, wrappers and String come
        // before enums. Any class that matches none of these is treated as a nested object.
        if (dataClass.isArray()) {
            toReturn = (O) generateArrayParser(dataClass);
        } else if (isPrimitive(dataClass)) {
            toReturn = (O) ParserUtils.primitiveParser(dataClass);
        } else if (dataClass.isEnum()) {
            toReturn = (O) generateEnumParser((Class<Enum>) dataClass);
        } else {
            toReturn = (O) generateCustomParser(dataClass);
        }
        return toReturn;
    }

    private static Parser<Enum> generateEnumParser(final Class<Enum> dataClass) {
        return new Parser<Enum>() {
            @Override
            public Enum call(JSONObject src, String field) throws JSONException {
                // The JSON value must be a string. A missing key throws JSONException, and an
                // unmatched name throws IllegalArgumentException from valueOf.
                String rawEnum = src.getString(field);
                return valueOf(dataClass, rawEnum);
            }
        };
    }

    private <T> Parser<T> generateArrayParser(final Class<T> dataClass) {
        final Class<?> itemDataClass = dataClass.getComponentType();
        final Parser<? extends List<?>> listParser;
        // Item parsers are picked by the same rules as createParser. Object items reuse the cached
        // parser of their class, which is used here as a CustomParser.
        if (isPrimitive(itemDataClass)) {
            listParser = ParserUtils.customArrayParser(SelectorUtils.primitiveSelector(itemDataClass));
        } else if (itemDataClass.isEnum()) {
            listParser = ParserUtils.enumArrayParser(itemDataClass);
        } else {
            CustomParser<?> itemParser = (CustomParser<?>) getParserFor(itemDataClass);
            listParser = ParserUtils.customArrayParser(SelectorUtils.customSelectorFor(itemParser));
        }
        return new Parser<T>() {
            @Override
            public T call(JSONObject src, String field) throws JSONException {
                List<?> parsedList = listParser.call(src, field);
                // Array.newInstance gives a typed array of the exact size, so 3 parsed Foo items
                // yield a Foo[3], and 3 parsed ints an int[3] (Array.set unboxes them).
                Object array = Array.newInstance(itemDataClass, parsedList.size());
                for (int i = 0; i < parsedList.size(); i++) Array.set(array, i, parsedList.get(i));
                return (T) array;
            }
        };
    }

    private <T> CustomParser<T> generateCustomParser(final Class<T> dataClass) {
        return new CustomParser<T>() {
            @Override
            public T instantiate(JSONObject reader) throws JSONException {
                // A construction failure or a field that cannot be set is logged and thrown as a
                // JSONException, so it fails the field like a missing value.
                T instance = null;
                try {
                    // Needs a no-arg constructor of any visibility, since it is made accessible.
                    instance = instantiateWithDefault(dataClass);
                    for (Field field : getModifiedFields(instance)) {
                        if (isIndexField(field)) continue;
                        field.setAccessible(true);
                        // A field parser is resolved for each field on each call, but the cache
                        // keeps this cheap after the first time.
                        Parser parser = getParserFor(field.getType());
                        try {
                            field.set(instance, parser.call(reader, getName(field)));
                        } catch (JSONException e) {
                            // Only a JSONException is ignored for @Optional fields. Other
                            // exceptions leave this method unchanged.
                            if (!isOptional(field)) throw e;
                        }
                    }
                } catch (FeatureInstantiationException e) {
                    mLogger.e(TAG, e);
                    throw new JSONException(e.toString());
                } catch (IllegalAccessException e) {
                    mLogger.e(TAG, e);
                    throw new JSONException(e.toString());
                }
                return instance;
            }
        };
    }

    private <T> T instantiateWithDefault(Class<T> dataClass) throws FeatureInstantiationException {
        try {
            // getDeclaredConstructor with no arguments finds only a constructor declared on this
            // class, not one inherited.
            Constructor<T> constructor = dataClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();

        } catch (NoSuchMethodException e) {
            throw new FeatureInstantiationException("Can't find constructor");

        } catch (IllegalAccessException e) {
            throw new FeatureInstantiationException("Illegal access to constructor");

        } catch (InstantiationException e) {
            throw new FeatureInstantiationException("Can't instantiate feature");

        } catch (InvocationTargetException e) {
            throw new FeatureInstantiationException(e.getMessage());
        }
    }


    private static String getName(final Field field) {
        Annotation[] annotations = field.getDeclaredAnnotations();
        for (Annotation annotation : annotations) {
            // The annotation instance is a runtime proxy implementing ConfigField, so the test
            // uses isAssignableFrom on its class.
            if (ConfigField.class.isAssignableFrom(annotation.getClass())) {
                ConfigField configFieldAnnotation = (ConfigField) annotation;
                String name = configFieldAnnotation.value();
                // An annotation with an empty value is rejected instead of being used as a JSON
                // key.
                if ("".equals(name)) {
                    throw new IllegalStateException("Can't get field name from annotation");
                }
                return name;
            }
        }
        throw new IllegalArgumentException("parsing field without annotation");
    }
}
