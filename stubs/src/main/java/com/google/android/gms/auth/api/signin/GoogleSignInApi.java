// Stand-in for Google Play services (com.google.android.gms.auth.api.signin): not Google's code.
// It holds at most one Google account, given by setAccount (a test or the app's start); there is
// no Google server.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Google sign-in: the sign-in intent carries the held account, and its result intent gives it back.
 * Signing out removes the held account.
 */
public class GoogleSignInApi {
    /** Action of the sign-in intent; no activity answers it, the caller gets it back as the result. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static final String EXTRA_ID = "googleSignInAccount.id";
    private static final String EXTRA_NAME = "googleSignInAccount.displayName";
    private static final String EXTRA_EMAIL = "googleSignInAccount.email";
    private static final String EXTRA_PHOTO = "googleSignInAccount.photoUrl";

    private static GoogleSignInAccount account;

    /**
     * Gives the stand-in the account a sign-in answers with; a null id removes it.
     *
     * @param photoUrl the picture's address, or null
     */
    public static synchronized void setAccount(String id, String displayName, String email, String photoUrl) {
        account = id == null ? null : new GoogleSignInAccount(id, displayName, email,
                photoUrl == null ? null : Uri.parse(photoUrl));
    }

    private static synchronized GoogleSignInAccount getAccount() {
        return account;
    }

    /**
     * @return an intent carrying the held account (none when no account is held); the email is
     * left out unless the client's sign-in options ask for the "email" scope
     */
    public Intent getSignInIntent(GoogleApiClient client) {
        Intent intent = new Intent(ACTION_SIGN_IN);
        GoogleSignInAccount held = getAccount();
        if (held != null) {
            GoogleSignInOptions options = client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
            intent.putExtra(EXTRA_ID, held.getId());
            intent.putExtra(EXTRA_NAME, held.getDisplayName());
            if (options != null && options.hasScope(Scopes.EMAIL)) {
                intent.putExtra(EXTRA_EMAIL, held.getEmail());
            }
            if (held.getPhotoUrl() != null) {
                intent.putExtra(EXTRA_PHOTO, held.getPhotoUrl().toString());
            }
        }
        return intent;
    }

    /**
     * @return a successful result iff data carries an account
     */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            return new GoogleSignInResult(null);
        }
        String photo = data.getStringExtra(EXTRA_PHOTO);
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_ID),
                data.getStringExtra(EXTRA_NAME), data.getStringExtra(EXTRA_EMAIL),
                photo == null ? null : Uri.parse(photo)));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        setAccount(null, null, null, null);
        return new PendingResult<>(new Status(Status.SUCCESS));
    }
}
