package com.dradario.custoppromos.features;

import com.dradario.custoppromos.di.DependenciesProvider;
import com.dradario.custoppromos.features.parsers.Parser;

import java.util.Map;

/**
 * Wraps the parent provider as the upper dependencies and carries the parser map for the features
 * module. The constructor logs once through the parent's logger, so the parent and its logger must
 * be non-null.
 */
public final class FeaturesDependenciesImpl implements FeaturesDependencies {

    private final DependenciesProvider parent;
    private final Map<Class<?>, Parser<?>> parsers;

    @Override
    public Map<Class<?>, Parser<?>> getParsers() {
        return this.parsers;
    }

    /**
     * Holds the same provider as parent and is the reference exposed through getUpper.
     */
    private final DependenciesProvider upper;

    @Override
    public DependenciesProvider getUpper() {
        return this.upper;
    }

    public FeaturesDependenciesImpl(DependenciesProvider parent,
                                    Map<Class<?>, Parser<?>> parsers) {
        this.parent = parent;
        this.parsers = parsers;
        this.upper = this.parent;
        this.parent.getLogger().d(TAG, "created");
    }

    /**
     * Set in the static block from the class's simple name and used as the log tag in the
     * constructor.
     */
    private static final String TAG;

    public static final FeaturesDependenciesImpl.Companion Companion
            = new FeaturesDependenciesImpl.Companion();

    static  {
        TAG = FeaturesDependenciesImpl.class.getSimpleName();
    }

    public static final class Companion {


        private Companion() {
        }
    }
}
