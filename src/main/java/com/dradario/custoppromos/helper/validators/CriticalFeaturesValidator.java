/*
 * Validates the features module output by returning PROPAGATE_ERROR for every call, ignoring both
 * the provider and its dependencies, so the result never depends on what was produced.
 */
package com.dradario.custoppromos.helper.validators;

import com.dradario.custoppromos.ModuleOutputValidator;
import com.dradario.custoppromos.ModuleResolveStrategy;
import com.dradario.custoppromos.compat.modules.FeaturesProvider;
import com.dradario.custoppromos.features.FeaturesDependencies;

public class CriticalFeaturesValidator extends ModuleOutputValidator<FeaturesProvider, FeaturesDependencies> {

    @Override
    public ModuleResolveStrategy validateOutput(FeaturesProvider output, FeaturesDependencies dependencies) {
        return ModuleResolveStrategy.PROPAGATE_ERROR;
    }

}
