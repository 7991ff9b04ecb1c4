// Stand-in for the Facebook SDK (com.facebook.login): not the vendor's code. It holds at most one
// Facebook account, given by setAccount (a test or the app's start); there is no Facebook server.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.UUID;

/**
 * Logs the held account in and out. A login with no account held is cancelled.
 */
public class LoginManager {
    /** Request code under which login results reach a {@link CallbackManager}. */
    public static final int REQUEST_CODE = 0xface;
    private static final String EXTRA_ACCOUNT = "com.facebook.login.account";
    private static final String EXTRA_PERMISSIONS = "com.facebook.login.permissions";

    private static final LoginManager instance = new LoginManager();
    private static JSONObject account;

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * Gives the stand-in the account a login signs in with; a null id removes it.
     *
     * @param gender e.g. "male" or "female"
     */
    public static synchronized void setAccount(String id, String name, String email, String gender) {
        if (id == null) {
            account = null;
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("id", id);
            object.put("name", name);
            object.put("email", email);
            object.put("gender", gender);
            account = object;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * @return the held account's fields (id, name, email, gender), or null
     */
    public static synchronized JSONObject getAccount() {
        return account;
    }

    /**
     * Makes callbackManager hand login results to callback.
     */
    public void registerCallback(CallbackManager callbackManager,
                                 final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                finishLogIn(resultCode, data, callback);
            }
        });
    }

    /**
     * Logs in with the held account, asking for permissions. The result goes through
     * callbackManager (which may be null) as an activity result would.
     */
    public void logIn(CallbackManager callbackManager, Collection<String> permissions) {
        JSONObject held = getAccount();
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        int resultCode = Activity.RESULT_CANCELED;
        if (held != null) {
            data.putExtra(EXTRA_ACCOUNT, held.toString());
            resultCode = Activity.RESULT_OK;
        }
        if (callbackManager == null || !callbackManager.onActivityResult(REQUEST_CODE, resultCode, data)) {
            finishLogIn(resultCode, data, null);
        }
    }

    /**
     * Clears the token and the profile.
     */
    public void logOut() {
        Profile.setCurrentProfile(null);
        AccessToken.setCurrentAccessToken(null);
    }

    private void finishLogIn(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode != Activity.RESULT_OK || data == null || !data.hasExtra(EXTRA_ACCOUNT)) {
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        try {
            JSONObject user = new JSONObject(data.getStringExtra(EXTRA_ACCOUNT));
            String id = user.getString("id");
            String name = user.optString("name");
            AccessToken token = new AccessToken(UUID.randomUUID().toString(), id,
                    new HashSet<>(data.getStringArrayListExtra(EXTRA_PERMISSIONS)));
            // The profile is set first, so token trackers already find it.
            Profile.setCurrentProfile(new Profile(id, name.split(" ")[0], name,
                    Uri.parse("fb://profile/" + id)));
            AccessToken.setCurrentAccessToken(token);
            if (callback != null) {
                callback.onSuccess(new LoginResult(token));
            }
        } catch (JSONException e) {
            if (callback != null) {
                callback.onError(new FacebookException(e.getMessage()));
            }
        }
    }
}
