// Stand-in for the Facebook SDK (com.facebook.login.widget): not the vendor's code. A plain
// Button that logs the stand-in LoginManager's account in, or out when signed in.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads "Facebook" when signed out and "Log out" when signed in.
 */
public class LoginButton extends Button {
    private List<String> readPermissions = new ArrayList<>();
    private CallbackManager callbackManager;
    private final AccessTokenTracker tokenTracker = new AccessTokenTracker() {
        @Override
        protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
                                                   AccessToken currentAccessToken) {
            updateText();
        }
    };

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateText();
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click with a token held logs out at once in this stub, whereas the SDK's
                // button by default asks the user to confirm before logging out.
                if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                } else {
                    LoginManager.getInstance().logIn(callbackManager, readPermissions);
                }
            }
        });
    }

    public void setReadPermissions(String... permissions) {
        readPermissions = new ArrayList<>(Arrays.asList(permissions));
    }

    public void registerCallback(CallbackManager callbackManager,
                                 FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        LoginManager.getInstance().registerCallback(callbackManager, callback);
    }

    private void updateText() {
        setText(AccessToken.getCurrentAccessToken() != null ? "Log out" : "Facebook");
    }
}
