/*
 * Declares operations to process one feature or a list of features, and to look up a feature with
 * a fallback default.
 */
package com.dradario.custoppromos.features;

import com.dradario.custompromos.PromoFeature;

import java.util.List;

public interface FeatureStore {
    <F extends PromoFeature> void processFeature(F feature);

    <F extends PromoFeature> void processAllFeatures(List<? extends F> features);

    <F extends PromoFeature> F getFeatureOrDefault(F defaultFeature);
}
