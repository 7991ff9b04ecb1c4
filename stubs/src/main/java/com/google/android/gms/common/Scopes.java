// Stand-in for Google Play services (com.google.android.gms.common): not Google's code.
package com.google.android.gms.common;

/**
 * Names of the scopes the app asks for.
 */
public final class Scopes {
    public static final String PROFILE = "profile";
    public static final String EMAIL = "email";

    private Scopes() {
    }
}
