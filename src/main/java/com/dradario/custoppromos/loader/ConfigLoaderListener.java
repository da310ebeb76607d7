package com.dradario.custoppromos.loader;

import com.dradario.custoppromos.ConfigResponse;

/**
 * Receives the result of a config load.
 */
public interface ConfigLoaderListener {

    void onConfigUpdated(ConfigResponse response);

    void onConfigUpdateFailed();
}
