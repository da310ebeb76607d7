/*
 * Extends module dependencies with the map of parsers keyed by class.
 */
package com.dradario.custoppromos.features;

import com.dradario.custoppromos.di.ModuleDependencies;
import com.dradario.custoppromos.features.parsers.Parser;

import java.util.Map;

public interface FeaturesDependencies extends ModuleDependencies {
    Map<Class<?>, Parser<?>> getParsers();
}
