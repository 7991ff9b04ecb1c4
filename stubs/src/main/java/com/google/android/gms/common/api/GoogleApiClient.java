// Stand-in for Google Play services (com.google.android.gms.common.api): not Google's code.
// There is no Play services process: connecting always succeeds at once.
package com.google.android.gms.common.api;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the APIs and their options a screen asked for, and its connected state. Scopes
 * asked for here are not used; the sign-in options name the ones it shares.
 */
public class GoogleApiClient {
    /**
     * Told when a connection fails; the stand-in's connections do not fail.
     */
    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Map<String, Object> apiOptions;
    private boolean connected;

    private GoogleApiClient(Map<String, Object> apiOptions) {
        this.apiOptions = apiOptions;
    }

    /**
     * @return the options given with api in the builder, or null
     */
    @SuppressWarnings("unchecked")
    public <O> O getApiOptions(Api<O> api) {
        return (O) apiOptions.get(api.getName());
    }

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public static class Builder {
        private final Map<String, Object> apiOptions = new HashMap<>();

        public Builder(Context context) {
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            apiOptions.put(api.getName(), options);
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(apiOptions);
        }
    }
}
