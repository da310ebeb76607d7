/*
 * Holds either a payload with its ConfigResponse or a Throwable with both left null. hasError
 * tests only the Throwable, so getJSON on an error instance throws NullPointerException.
 */
package com.dradario.custoppromos;

import org.json.JSONObject;

public class ModuleData<D> {
    public final D payload;
    public final ConfigResponse response;
    private Throwable exception;

    public ModuleData(D data, ConfigResponse response) {
        this.payload = data;
        this.response = response;
    }

    public ConfigResponse getResponse() {
        return response;
    }

    public JSONObject getJSON() {
        return response.getJSON();
    }

    public ModuleData(Throwable exception) {
        this.payload = null;
        this.response = null;
        this.exception = exception;
    }

    public Throwable getError() {
        return exception;
    }

    public boolean hasError() {
        return exception != null;
    }
}
