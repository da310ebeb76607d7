package com.dradario.custoppromos;

/**
 * Error resolving strategy for pipes
 * used for controlling execution flow in case of exception in modules
 */
public enum ModuleResolveStrategy {
    /**
     * pass validation
     */
    PASS,
    /**
     * process to try error resolving again
     */
    NEED_TO_RETRY,
    /**
     * interrupt pipe execution and propagate error to up level
     */
    PROPAGATE_ERROR
}
