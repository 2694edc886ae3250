// Stand-in for Google Play services' ConnectionResult (play-services-base needs the Play services app): the error a failed connection reports.
package com.google.android.gms.common;

public class ConnectionResult {

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
