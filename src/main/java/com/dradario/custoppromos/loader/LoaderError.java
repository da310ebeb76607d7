/*
 * Exception carrying a response body and numeric code, kept as public fields and also folded into
 * the message.
 */
package com.dradario.custoppromos.loader;

/**
 * Loader error.
 */
public class LoaderError extends Exception {

    public final String errorBody;
    public final int errorCode;

    public LoaderError(String errorBody, int errorCode) {
        super("LoaderError: code: " + errorCode + ", body: " + errorBody);
        this.errorBody = errorBody;
        this.errorCode = errorCode;
    }

}
