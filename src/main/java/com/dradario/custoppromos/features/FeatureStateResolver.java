package com.dradario.custoppromos.features;

import com.dradario.custompromos.annotations.ModelNaming;
import com.dradario.custompromos.annotations.model.NamingPolicy;
import com.google.gson.internal.Primitives;


/**
 * Base type for objects that fill a feature instance from an UnresolvedFeature. It also holds
 * shared static helpers for enum lookup by naming policy and for classifying scalar types.
 */
abstract public class FeatureStateResolver {
    abstract public void resolveState(Object object, UnresolvedFeature unresolvedFeature);

    @SuppressWarnings("unchecked")
    public static <T extends Enum<T>> T valueOf(Class<T> enumType, String name) {
        NamingPolicy namingPolicy;
        // The policy comes from @ModelNaming if present. Otherwise, an enum that itself implements
        // NamingPolicy uses its first constant as the policy. Otherwise, the name must match a
        // constant exactly.
        if (enumType.isAnnotationPresent(ModelNaming.class)) {
            ModelNaming namingAnnotation = enumType.getAnnotation(ModelNaming.class);
            namingPolicy = namingAnnotation.policy();
        } else if (NamingPolicy.class.isAssignableFrom(enumType)) {
            namingPolicy = ((NamingPolicy[]) enumType.getEnumConstants())[0];
        } else {
            return Enum.valueOf(enumType, name);
        }
        // Returns the first constant, in declaration order, that the policy accepts for the given
        // name.
        for (T item : enumType.getEnumConstants()) {
            if (namingPolicy.check(item, name)) return item;
        }
        throw new IllegalArgumentException("can't find enum item with name " + name);
    }

    /**
     * Counts primitives, their wrappers and String as scalar. For example, int, Integer and String
     * give true, while int[] and enums give false.
     */
    public static boolean isPrimitive(Class dataClass) {
        return Primitives.isPrimitive(dataClass)
                || Primitives.isWrapperType(dataClass)
                || dataClass == String.class;
    }
}
