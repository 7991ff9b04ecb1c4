// Stand-in for Google Play services (com.google.android.gms.common.api): not Google's code.
package com.google.android.gms.common.api;

/**
 * The result of a call, handed to the callback set on it. The stand-in's calls finish at once,
 * so the callback is called when it is set.
 */
public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
