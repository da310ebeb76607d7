/*
 * Lists ad lifecycle events, and each one carries a lowercase snake_case message string for
 * logging.
 */
package com.dradario.android.advt.logger;

public enum AdvtEvent {

    LOADED("loaded"),
    SHOWED("showed"),
    OPENED("opened"),
    CLOSED("closed"),
    CLICKED("clicked"),

    FAILED_TO_SHOW("failed_to_show"),
    FAILED_TO_LOAD("failed_to_load");

    public final String message;

    AdvtEvent(String value){
        this.message = value;
    }
}
