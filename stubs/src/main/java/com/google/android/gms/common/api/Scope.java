// Stand-in for Google Play services (com.google.android.gms.common.api): not Google's code.
package com.google.android.gms.common.api;

/**
 * An OAuth scope named by its URI, e.g. "email".
 */
public final class Scope {
    private final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }

    public String getScopeUri() {
        return scopeUri;
    }
}
