// Stand-in for Google Play services' ConnectionResult (com.google.android.gms:play-services-base).
package com.google.android.gms.common;

/** Why a GoogleApiClient could not connect. */
public final class ConnectionResult {

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
