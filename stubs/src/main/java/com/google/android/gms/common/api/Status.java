// Stand-in for Google Play services (com.google.android.gms.common.api): not Google's code.
package com.google.android.gms.common.api;

/**
 * The outcome of a call; status code 0 is success.
 */
public final class Status {
    public static final int SUCCESS = 0;

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode == SUCCESS;
    }
}
