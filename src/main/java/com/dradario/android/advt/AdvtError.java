package com.dradario.android.advt;

/**
 * Reasons why an Advt failed to load or show.
 */
public enum AdvtError {

    UNKNOWN_ERROR(""),
    INTERNAL_ERROR("internal"),
    REQUEST_ERROR("request"),
    NETWORK_ERROR("network"),
    NO_FILL("no_fill"),
    /**
     * Advt is not active.
     */
    NOT_ACTIVE("not_active");

    /**
     * A short lowercase key for each reason, separate from the enum constant name.
     */
    public final String message;

    AdvtError(String message) {
        this.message = message;
    }


}
