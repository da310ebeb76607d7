/*
 * Module step that turns a JSON config into a FeaturesProvider. It reads the nested "features"
 * object with the parsers and logger from its dependencies. If that object cannot be read, it
 * falls back to an empty provider. The dependencies are built lazily from the upper provider and
 * always carry this module's single parser map.
 */
package com.dradario.custoppromos.features;

import com.dradario.custoppromos.Module;
import com.dradario.custoppromos.compat.modules.FeaturesProvider;
import com.dradario.custoppromos.di.DependenciesProvider;
import com.dradario.custoppromos.features.parsers.Parser;
import com.dradario.custoppromos.logger.Logger;
import com.dradario.custoppromos.promos.PromoController;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public final class FeaturesModule extends Module<PromoController, FeaturesProvider, FeaturesDependencies> {
    @Override
    protected FeaturesProvider process(JSONObject json, FeaturesDependencies dependencies, PromoController input) {
        Logger logger = dependencies.getUpper().getLogger();
        FeaturesProvider typedResult;
        try {
            typedResult = new FeaturesProviderImpl(
                    json.getJSONObject(JSON_KEY),
                    dependencies.getParsers(),
                    logger
            );
            logger.d(TAG, "result : " + typedResult);
        } catch (JSONException e) {
            logger.e(TAG, "Can't find features in json");
            typedResult = FeaturesProvider.Companion.getEMPTY();
        }
        return typedResult;
    }

    @Override
    protected Callable<FeaturesDependencies> mapDependencies(final Callable<DependenciesProvider> provider) {
        return new Callable<FeaturesDependencies>() {
            @Override
            public final FeaturesDependenciesImpl call() throws Exception {
                return new FeaturesDependenciesImpl(provider.call(), parsers);
            }
        };
    }

    /**
     * One map per module instance. Whatever parsers are stored in it stay there across every
     * process call that uses these dependencies.
     */
    private final Map<Class<?>, Parser<?>> parsers = new LinkedHashMap<>();

    private static final String JSON_KEY = "features";
    private static final String TAG;

    public static final FeaturesModule.Companion Companion = new FeaturesModule.Companion();

    static  {
        TAG = FeaturesModule.class.getSimpleName();
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
