// Stand-in for Google Play services (com.google.android.gms.common.api): not Google's code.
package com.google.android.gms.common.api;

/**
 * Names an API a {@link GoogleApiClient} uses; O is the type of its options.
 */
public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
