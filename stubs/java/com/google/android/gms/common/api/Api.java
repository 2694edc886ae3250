// Stand-in for Google Play services' Api (play-services-base needs the Play services app): names a service a GoogleApiClient uses.
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
