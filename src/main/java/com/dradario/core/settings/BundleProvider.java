package com.dradario.core.settings;

public interface BundleProvider {
    /**
     * Builds a ParamBundle for an int parameter and an existing bundle.
     */
    ParamBundle create(int param, ParamBundle bundle);
}
