// Stand-in for Google Play services (not served by any registry): the result of a
// GoogleApiClient connection. The stand-in client always connects, so only success exists.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final ConnectionResult RESULT_SUCCESS = new ConnectionResult(SUCCESS);

    private final int statusCode;

    public ConnectionResult(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getErrorCode() {
        return statusCode;
    }
}
