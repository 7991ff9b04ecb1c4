// Stand-in for the Facebook SDK (com.facebook.login): not the vendor's code.
package com.facebook.login;

import com.facebook.AccessToken;

/**
 * The outcome of a successful login: the new token.
 */
public class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
