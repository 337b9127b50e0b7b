// Stand-in for Google Play services' Api token (the on-device service is not available here).
// It only names an API handed to GoogleApiClient.Builder.addApi; it does nothing else.
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Api{" + name + "}";
    }
}
