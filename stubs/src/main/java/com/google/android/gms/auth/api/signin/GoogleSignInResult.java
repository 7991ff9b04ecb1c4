// Stand-in for Google Play services (com.google.android.gms.auth.api.signin): not Google's code.
package com.google.android.gms.auth.api.signin;

/**
 * The outcome of a Google sign-in: the account, or none when it failed.
 */
public class GoogleSignInResult {
    private final GoogleSignInAccount signInAccount;

    GoogleSignInResult(GoogleSignInAccount signInAccount) {
        this.signInAccount = signInAccount;
    }

    public boolean isSuccess() {
        return signInAccount != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return signInAccount;
    }
}
