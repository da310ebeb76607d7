package com.dradario.core.settings;

public interface BundleProvider {
    /**
     * Performs the numbered action with its parameters; the returned bundle holds the answer, if any.
     */
    ParamBundle dispatch(int action, ParamBundle params);
}
