// Stand-in for Google Play services' ConnectionResult; the Play services app, which the real
// client talks to, never runs here, so a connection never fails and this is never handed out.
package com.google.android.gms.common;

public class ConnectionResult {

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + "}";
    }
}
