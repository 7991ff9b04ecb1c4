// Stand-in for Google Play services (com.google.android.gms.auth.api.signin): not Google's code.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/**
 * A signed-in Google account.
 */
public class GoogleSignInAccount {
    private final String id;
    private final String displayName;
    private final String email;
    private final Uri photoUrl;

    GoogleSignInAccount(String id, String displayName, String email, Uri photoUrl) {
        this.id = id;
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * @return the email, or null when the sign-in did not ask for it
     */
    public String getEmail() {
        return email;
    }

    /**
     * @return the photo's address, or null when the account has none
     */
    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
