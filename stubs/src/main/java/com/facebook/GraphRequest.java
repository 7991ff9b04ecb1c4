// Stand-in for the Facebook SDK (com.facebook): not the vendor's code. The "me" request is
// answered from the account the stand-in LoginManager holds, never over the network.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request for the signed-in user's own fields ("me").
 */
public class GraphRequest {
    /**
     * Receives the user's fields, or null when the token is not the held account's.
     */
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /**
     * "fields" names the fields wanted, comma separated; id is always answered.
     */
    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Answers on the main thread. Email is answered only when the token was granted "email".
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = execute();
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    private GraphResponse execute() {
        JSONObject account = LoginManager.getAccount();
        if (accessToken == null || account == null || !accessToken.getUserId().equals(account.optString("id"))) {
            return new GraphResponse(null);
        }
        try {
            JSONObject object = new JSONObject();
            object.put("id", account.getString("id"));
            for (String field : parameters.getString("fields", "id,name").split(",")) {
                field = field.trim();
                boolean allowed = !field.equals("email") || accessToken.getPermissions().contains("email");
                if (allowed && account.has(field)) {
                    object.put(field, account.get(field));
                }
            }
            return new GraphResponse(object);
        } catch (JSONException e) {
            return new GraphResponse(null);
        }
    }
}
