/* Stand-in for Google Play services' Api key (an API a GoogleApiClient is built with); see GoogleApiClient. */
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
