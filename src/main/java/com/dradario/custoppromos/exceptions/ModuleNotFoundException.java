package com.dradario.custoppromos.exceptions;

/**
 * Thrown when a module's output is asked for but the module is not in the pipe.
 */
public class ModuleNotFoundException extends Exception {

    public ModuleNotFoundException(Class moduleClass) {
        super("Module not found : " + moduleClass);
    }
}
