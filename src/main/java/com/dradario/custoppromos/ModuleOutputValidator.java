/*
 * Subclasses judge a module output against dependencies, returning a ModuleResolveStrategy.
 */
package com.dradario.custoppromos;

public abstract class ModuleOutputValidator<O, D> {

    public abstract ModuleResolveStrategy validateOutput(O output, D dependencies);
}
