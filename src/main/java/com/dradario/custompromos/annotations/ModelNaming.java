package com.dradario.custompromos.annotations;

import com.dradario.custompromos.annotations.model.NamingPolicy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation that defines mapping policy between json properties and model fields
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ModelNaming {

    /**
     * Estimated method of comparison between json keys and model fields
     *
     * @return type of the naming policy
     */
    NamingPolicy policy() default NamingPolicy.EQUALS;
}
