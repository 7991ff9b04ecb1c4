// Stand-in for Google Play services (com.google.android.gms.common): not Google's code.
package com.google.android.gms.common;

/**
 * Why a connection failed. The stand-in's connections never fail, so none is ever made.
 */
public final class ConnectionResult {
    private ConnectionResult() {
    }
}
