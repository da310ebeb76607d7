package com.dradario.custoppromos.di;

/**
 * Dependencies of one module; the shared ones are reached through getUpper.
 */
public interface ModuleDependencies {
    DependenciesProvider getUpper();
}
