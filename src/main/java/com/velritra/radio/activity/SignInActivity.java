/*
 * Presents a sign-in screen with three routes: a Facebook login button, Google Sign-In, or an
 * email and password posted to the radio backend. Each route posts the user to the backend with
 * Volley. On a 200 status it writes the user fields and an auth type into the private
 * "shared_pref" SharedPreferences, and updateScreen reads that auth type to decide which controls
 * are visible, enabled or relabelled. Facebook flows through the AccessTokenTracker to a Graph
 * request and then fetchFBUser, while Google flows from the sign-in button through
 * startActivityForResult, onActivityResult and getProfileInformation. When launched with the "pin"
 * extra, a successful login also registers a reminder for the passed media object; otherwise
 * MediaService is asked to refresh customer data.
 */
package com.velritra.radio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dr.objects.CustomerStatus;
import com.dr.objects.LRScheduleObj;
import com.dr.objects.OnDemandCategoryObj;
import com.dr.objects.ResponseObj;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.velritra.radio.R;
import com.velritra.radio.media.MediaService;
import com.velritra.radio.media.ReminderHandler;
import com.velritra.radio.network.NetworkSingleton;
import com.velritra.radio.network.PostRequest;
import com.velritra.radio.objects.AppState;
import com.velritra.radio.util.EncryDecry;
import com.velritra.radio.util.Commons;
import com.velritra.radio.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pref field must be assigned in onCreate before updateScreen or any login callback runs,
 * because every path reads or writes the signed-in state through it.
 */
public class SignInActivity extends ToolBarSlidingBaseActivity {
    /**
     * The private "shared_pref" store shared by every login, logout and screen-refresh path; its
     * auth_type key selects which layout state updateScreen shows.
     */
    private SharedPreferences pref;
    /**
     * Also used as the Volley request tag, so onPause can cancel every request this activity
     * queued by that one tag.
     */
    private static final String TAG = Utils.makeLogTag(SignInActivity.class);
    private GoogleSignInOptions gso;
    private GoogleApiClient mGoogleApiClient;
    /**
     * One instance handles both Google button clicks and client connection failures; it is passed
     * to enableAutoManage and attached to the sign-in and sign-out buttons.
     */
    private googlePlusListener gpListener;
    /* Request code used to invoke sign in user interactions. */
    private static final int RC_SIGN_IN = 9001;
    private static final int PROFILE_PIC_SIZE = 400;
    private boolean mSignInClicked = false;
    private ConnectionResult mConnectionResult;
    private boolean mIntentInProgress;
    /**
     * Set only when the "pin" extra is true, and holds either an LRScheduleObj or an
     * OnDemandCategoryObj; setReminder picks the cast by comparing objType with the live program
     * type.
     */
    private Object mediaObject;
    private String objType;
    /**
     * True when the activity was opened to pin a program; login then keeps the screen open, and
     * setReminder closes it after its request returns.
     */
    private boolean pinPresent;

    @Override
    protected int getNavigationIconDrawable() {
        // Shows a close icon as the toolbar's navigation icon on this screen.
        return R.drawable.livepage5_close;
    }

    /**
     * Receives activity results forwarded in onActivityResult so the Facebook LoginButton callback
     * can fire; it is created in onCreate before the button registers with it.
     */
    private CallbackManager callbackManager;

    /**
     * Callback registered on the Facebook login button; success only calls showDialog, since
     * storing the profile and registering with the backend are driven by accessTokenTracker when
     * the token changes.
     */
    private FacebookCallback<LoginResult> loginResultFacebookCallback =
            new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    showDialog();
                    Log.d(TAG, "FB Success");

                }

                @Override
                public void onCancel() {
                    Log.d(TAG, "FB Cancel");
                }

                @Override
                public void onError(FacebookException e) {
                    Log.d(TAG, "FB Error");
                }
            };
    /**
     * Reacts to each Facebook access token change: with both a token and a current Profile it
     * stores the Facebook identity and fetches email and gender, otherwise it treats the change as
     * a logout.
     */
    private AccessTokenTracker accessTokenTracker = new AccessTokenTracker() {
        @Override
        protected void onCurrentAccessTokenChanged(
                AccessToken oldAccessToken, AccessToken currentAccessToken) {

            final Profile profile = Profile.getCurrentProfile();

            // Both are needed because the stored fields and the Graph request read from the
            // Profile; a token without a Profile falls into the logout branch.
            if (currentAccessToken != null && profile != null) {
                Log.d(TAG, "Login");
                SharedPreferences.Editor editor = pref.edit();
                // Facebook mode is stored at once, before the backend confirms; radio_user_id
                // holds the Facebook id until updateUserDetails replaces it with the backend's
                // customer id.
                editor.putInt("auth_type", Commons.AUTH_FB_MODE);
                editor.putString("user_id", profile.getId());
                editor.putString("radio_user_id", profile.getId());
                editor.putString("user_display_name", profile.getFirstName());
                editor.putString("user_name", profile.getName());
                editor.putString("user_pic_url", profile.getLinkUri().toString());
                editor.commit();

                // The callback runs asynchronously; getString throws JSONException when email or
                // gender is absent, and then fetchFBUser is never called and only a stack trace is
                // printed.
                GraphRequest request = GraphRequest.newMeRequest(
                        currentAccessToken,
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(
                                    JSONObject object,
                                    GraphResponse response) {
                                try {
                                    String email = object.getString("email");
                                    String gender = object.getString("gender");
                                    Log.d(TAG, "GRAPH RESPONSE");
                                    fetchFBUser(profile, email, gender);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                // Asks the Graph API for just email and gender, the two fields the callback reads.
                parameters.putString("fields", "email,gender");
                request.setParameters(parameters);
                request.executeAsync();
            } else {
                Log.d(TAG, "Logout Initialize");
                // Ends the Facebook session, then posts a backend logout using the radio_user_id
                // still held in preferences.
                LoginManager.getInstance().logOut();
                logout();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The media object and type are read only when a pin is requested, so both stay null on a
        // plain sign-in.
        pinPresent = getIntent().getBooleanExtra("pin", false);
        if (pinPresent) {
            mediaObject = getIntent().getSerializableExtra("media_object");
            objType = getIntent().getStringExtra("media_type");
        }
        // Must come before updateScreen, which reads auth_type from this store.
        pref = getSharedPreferences("shared_pref", Context.MODE_PRIVATE);
        setContentView(R.layout.activity_sign_in);
        setTitle("Sign In");

        // Created before updateScreen because the Google-mode branch attaches this listener to the
        // sign-out button.
        gpListener = new googlePlusListener();
        updateScreen();
        callbackManager = CallbackManager.Factory.create();
        LoginButton loginButton = (LoginButton) findViewById(R.id.fb_authButton);
        // The email read permission lets the later Graph request return the email field.
        loginButton.setReadPermissions("email");
        loginButton.registerCallback(callbackManager, loginResultFacebookCallback);
        // The same options go to the API client, and their scopes are also set on the sign-in
        // button.
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestProfile()
                .requestEmail()
                .requestScopes(new Scope(Scopes.PROFILE), new Scope(Scopes.EMAIL))
                .build();

        // enableAutoManage ties the client's connection lifecycle to this activity and routes
        // unresolved connection failures to gpListener.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, gpListener)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addScope(new Scope(Scopes.PROFILE))
                .addScope(new Scope(Scopes.EMAIL))
                .build();
        SignInButton btnsignIn = (SignInButton) findViewById(R.id.gp_sign_in_button);
        btnsignIn.setSize(SignInButton.SIZE_STANDARD);
        btnsignIn.setScopes(gso.getScopeArray());
        btnsignIn.setOnClickListener(gpListener);
    }

    /**
     * Reconfigures the form from the stored auth_type and is called after logins, logouts,
     * sign-outs and each resume. Each signed-in mode disables the other sign-in routes, and an
     * auth_type that matches no case leaves the views unchanged.
     */
    private void updateScreen() {
        // auth_type: 0 none, 1 Facebook, 2 Google, 3 Velritra account
        int type = pref.getInt("auth_type", Commons.NO_AUTH_MODE);
        switch (type) {
            // In the signed-out state every control is enabled and both fields are cleared; the
            // radio button's listener is reset to radioLogin, replacing the Sign Out listener set
            // in radio account mode.
            case Commons.NO_AUTH_MODE:
                findViewById(R.id.sign_up).setVisibility(View.VISIBLE);
                findViewById(R.id.gp_sign_in_button).setVisibility(View.VISIBLE);
                findViewById(R.id.gp_sign_out_button).setVisibility(View.INVISIBLE);
                findViewById(R.id.fb_authButton).setEnabled(true);
                findViewById(R.id.gp_sign_in_button).setEnabled(true);
                findViewById(R.id.r8_sign_in).setEnabled(true);
                ((Button) findViewById(R.id.r8_sign_in)).setText("Sign In");
                ((TextView) findViewById(R.id.email)).setText("");
                ((TextView) findViewById(R.id.password)).setText("");
                findViewById(R.id.email).setEnabled(true);
                findViewById(R.id.password).setEnabled(true);
                findViewById(R.id.forgot_text).setEnabled(true);
                findViewById(R.id.sign_up).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(SignInActivity.this, SignUpActivity.class);
                        startActivity(i);
                    }
                });
                findViewById(R.id.r8_sign_in)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                radioLogin();
                            }
                        });
                findViewById(R.id.forgot_text).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens WebActivity on the web base URL joined with the forgot-password
                        // path, with the "password" flag set.
                        Intent i = new Intent(SignInActivity.this, WebActivity.class);
                        i.putExtra("password", true);
                        i.putExtra("object", Utils.getWebUrl(SignInActivity.this)+getString(R.string.fetch_forgot_password));
                        startActivity(i);
                    }
                });
                break;
            // Facebook mode leaves only the Facebook button enabled so the user can log out
            // through it, which sends the token tracker into its logout branch.
            case Commons.AUTH_FB_MODE:
                findViewById(R.id.sign_up).setVisibility(View.INVISIBLE);
                findViewById(R.id.fb_authButton).setEnabled(true);
                findViewById(R.id.gp_sign_in_button).setEnabled(false);
                findViewById(R.id.email).setEnabled(false);
                findViewById(R.id.password).setEnabled(false);
                findViewById(R.id.r8_sign_in).setEnabled(false);
                findViewById(R.id.forgot_text).setEnabled(false);

                break;
            // Google mode swaps the sign-in button for the sign-out button, which is wired to
            // gpListener.
            case Commons.AUTH_GP_MODE:
                findViewById(R.id.sign_up).setVisibility(View.INVISIBLE);
                findViewById(R.id.gp_sign_out_button).setVisibility(View.VISIBLE);
                findViewById(R.id.gp_sign_out_button).setOnClickListener(gpListener);
                findViewById(R.id.gp_sign_in_button).setVisibility(View.INVISIBLE);
                findViewById(R.id.fb_authButton).setEnabled(false);
                findViewById(R.id.email).setEnabled(false);
                findViewById(R.id.password).setEnabled(false);
                findViewById(R.id.r8_sign_in).setEnabled(false);
                findViewById(R.id.forgot_text).setEnabled(false);
                break;
            // Radio account mode relabels the sign-in button "Sign Out", points it at logout and
            // shows the stored user_name in the disabled email field.
            case Commons.AUTH_R8_MODE:
                findViewById(R.id.sign_up).setVisibility(View.INVISIBLE);
                ((Button) findViewById(R.id.r8_sign_in)).setText("Sign Out");
                findViewById(R.id.r8_sign_in)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                logout();
                            }
                        });
                ((TextView) findViewById(R.id.email)).setText(pref.getString("user_name", ""));
                findViewById(R.id.email).setEnabled(false);
                findViewById(R.id.password).setEnabled(false);
                findViewById(R.id.fb_authButton).setEnabled(false);
                findViewById(R.id.gp_sign_in_button).setEnabled(false);
                findViewById(R.id.forgot_text).setEnabled(false);
                break;
        }
    }

    /**
     * With show true, reads the Google account from the sign-in result intent, fetches its image
     * and gender from the Google People endpoint, then registers the user with the backend as
     * registration type "g". With show false it only clears the stored user fields.
     */
    private void getProfileInformation(Intent data, boolean show) {
        final googlePlusObj gpInfo = new googlePlusObj();
        try {
            if (show) {
                SharedPreferences.Editor editor = pref.edit();
                final GoogleSignInAccount acct = Auth.GoogleSignInApi.getSignInResultFromIntent(data).getSignInAccount();
                acct.getPhotoUrl();
                Log.d(TAG, ""+acct.getPhotoUrl());
                // Requests the person resource for the account id with a long field list; only
                // image.url and gender are read from the reply.
                String URL = "https://www.googleapis.com/plus/v1/people/" + acct.getId() + "?fields=aboutMe%2CageRange%2Cbirthday%2CbraggingRights%2CcircledByCount%2Ccover%2CcurrentLocation%2CdisplayName%2Cdomain%2Cemails%2Cetag%2Cgender%2Cid%2Cimage%2CisPlusUser%2Ckind%2Clanguage%2Cname%2Cnickname%2CobjectType%2Coccupation%2Corganizations%2CplacesLived%2CplusOneCount%2CrelationshipStatus%2Cskills%2Ctagline%2Curl%2Curls%2Cverified&key=YOUR_API_KEY";
                StringRequest gpRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response);
                        try {
                            JSONObject responseObject = new JSONObject(response);
                            // getJSONObject throws if "image" is missing, and the JSONException
                            // catch then skips registration entirely.
                            JSONObject image = responseObject.getJSONObject("image");

                            gpInfo.setName(acct.getDisplayName());
                            gpInfo.setId(acct.getId());
                            gpInfo.setEmail(acct.getEmail());
                            gpInfo.setUrl(image.getString("url"));
                            // "male" maps to "0" and "female" to "1", compared case-insensitively;
                            // any other value or a missing field leaves gender null, so the gender
                            // parameter is left out below.
                            if (responseObject.has("gender")) {
                                if (responseObject.getString("gender").equalsIgnoreCase("male")) {
                                    gpInfo.setGender("0");
                                } else if (responseObject.getString("gender").equalsIgnoreCase("female")) {
                                    gpInfo.setGender("1");
                                }

                            }
                            // The same registration endpoint as the Facebook path; the two are
                            // told apart by reg type "g" or "f" and by sending the Google id or
                            // the Facebook id.
                            String registerUrl = getResources().getString(R.string.post_reg_customer);
                            registerUrl = Utils.getUrl(SignInActivity.this) + registerUrl;
                            Map<String, String> params = new HashMap<>();
                            params.put(getResources().getString(R.string.param_device_id),
                                    com.velritra.radio.util.Installation.id(getApplicationContext()));
                            params.put(getResources().getString(R.string.param_cust_name), gpInfo.getName());
                            params.put(getResources().getString(R.string.param_reg_type), "g");
                            params.put(getResources().getString(R.string.param_device_type), "0");
                            params.put(getResources().getString(R.string.param_google_id), gpInfo.getId());
                            params.put(getResources().getString(R.string.param_cust_email), gpInfo.getEmail());
                            if (gpInfo.getGender() != null)
                                params.put(getResources().getString(R.string.param_gender), gpInfo.getGender());
                            PostRequest<ResponseObj> radioRequest = new PostRequest<ResponseObj>(TAG, registerUrl,
                                    ResponseObj.class, null, params,
                                    new Response.Listener<ResponseObj>() {
                                        @Override
                                        public void onResponse(ResponseObj response) {
                                            // On 200 it stores the backend customer id with the
                                            // Google details, refreshes the form and closes the
                                            // screen unless a pin is pending. Any other status
                                            // signs out of Google, and gpSignOut then logs out or
                                            // clears preferences according to the stored
                                            // auth_type.
                                            if (response.getReqStatus() == 200) {
                                                updateUserDetails(Commons.AUTH_GP_MODE, response, gpInfo);
                                                hideDialog();
                                                updateScreen();
                                                if (!pinPresent)
                                                    finish();
                                                showToast(getString(R.string.login_success));
                                            } else {
                                                gpSignOut();
                                                showToast(getResources().getString(R.string.gp_login_fail));
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    error.printStackTrace();
                                    showToast(getResources().getString(R.string.general_error_msg));
                                    // A network failure clears the stored user fields, so the next
                                    // updateScreen shows the signed-out form.
                                    deletePref();
                                }
                            });
                            NetworkSingleton.getInstance(getApplication()).addToRequestQueue(radioRequest);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        showToast(getResources().getString(R.string.general_error_msg));
                        deletePref();
                    }
                });
                // Adding request to request queue
                NetworkSingleton.getInstance(getApplication()).addToRequestQueue(gpRequest);
                editor.commit();
                // Runs as soon as the request is queued, so the form still shows the old auth_type
                // until the registration response calls updateScreen again.
                updateScreen();
            } else {
                // A failed Google result only clears the local user fields; no backend call is
                // made here.
                deletePref();
            }
        } catch (Exception e) {
            // Any exception while reading the account or building the request is caught here, and
            // only a stack trace is printed.
            e.printStackTrace();
        }
    }

    /**
     * Registers a Facebook user with the backend as reg type "f", sending the device id, name,
     * Facebook id, email and a numeric gender code.
     */
    private void fetchFBUser(final Profile profile, String email, String gender) {
        pref.edit();
        String registerUrl = getResources().getString(R.string.post_reg_customer);
        registerUrl = Utils.getUrl(SignInActivity.this) + registerUrl;
        int genderCode;
        Map<String, String> params = new HashMap<>();
        params.put(getResources().getString(R.string.param_device_id),
                com.velritra.radio.util.Installation.id(getApplicationContext()));
        params.put(getResources().getString(R.string.param_cust_name), profile.getName());
        params.put(getResources().getString(R.string.param_reg_type), "f");
        params.put(getResources().getString(R.string.param_device_type), "0");
        params.put(getResources().getString(R.string.param_fb_id), profile.getId());
        params.put(getResources().getString(R.string.param_cust_email), email);
        // Maps gender case-insensitively: "Female" gives 1, "male" gives 0 and anything else gives
        // -1. Unlike the Google path, the gender parameter is sent every time.
        if (gender.equalsIgnoreCase("male")) {
            genderCode = 0;
        } else if (gender.equalsIgnoreCase("female")) {
            genderCode = 1;
        } else {
            genderCode = -1;
        }
        params.put(getResources().getString(R.string.param_gender), String.valueOf(genderCode));
        PostRequest<ResponseObj> radioRequest = new PostRequest<ResponseObj>(TAG, registerUrl,
                ResponseObj.class, null, params,
                new Response.Listener<ResponseObj>() {
                    @Override
                    public void onResponse(ResponseObj response) {
                        // On 200 it stores the backend details and sets RESULT_OK for the caller;
                        // the screen closes unless a pin is pending, in which case setReminder
                        // closes it.
                        if (response.getReqStatus() == 200) {
                            updateUserDetails(Commons.AUTH_FB_MODE, response, profile);
                            hideDialog();
                            updateScreen();
                            setResult(Activity.RESULT_OK);
                            if (!pinPresent)
                                finish();
                            showToast(getString(R.string.login_success));
                        } else {
                            // Any other status only shows a message, and preferences keep the
                            // Facebook values the token tracker wrote.
                            showToast(getResources().getString(R.string.fb_login_fail));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                showToast(getResources().getString(R.string.general_error_msg));
            }
        });
        NetworkSingleton.getInstance(getApplication()).addToRequestQueue(radioRequest);
    }

    /**
     * Reads both fields and, only when neither is empty, posts the email, device id and encrypted
     * password to the login endpoint.
     */
    private void radioLogin() {
        String email = ((TextView) findViewById(R.id.email)).getText().toString();
        String password = ((TextView) findViewById(R.id.password)).getText().toString();
        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
            String loginUrl = getResources().getString(R.string.post_login);
            loginUrl = Utils.getUrl(SignInActivity.this) + loginUrl;
            Map<String, String> params = new HashMap<>();
            params.put(getResources().getString(R.string.param_cust_email), email);
            params.put(getResources().getString(R.string.param_device_id),
                    com.velritra.radio.util.Installation.id(getApplicationContext()));
            try {
                EncryDecry encryDecry = new EncryDecry();
                // If encryption throws, the password parameter is left out and the request is
                // still sent without it.
                params.put(getResources().getString(R.string.param_password), encryDecry.encrypt(password));
            } catch (Exception e) {
                e.printStackTrace();
            }
            PostRequest<ResponseObj> radioRequest = new PostRequest<ResponseObj>(TAG, loginUrl,
                    ResponseObj.class, null, params,
                    new Response.Listener<ResponseObj>() {
                        @Override
                        public void onResponse(ResponseObj response) {
                            // On 200 it stores the backend's customer id and name as radio account
                            // mode. Statuses 300, 301 and 302 each show their own message, and any
                            // other status shows nothing.
                            if (response.getReqStatus() == 200) {
                                updateUserDetails(Commons.AUTH_R8_MODE, response, null);
                                updateScreen();
                                showToast(getString(R.string.login_success));
                                if (!pinPresent)
                                    finish();
                            } else if (response.getReqStatus() == 300) {
                                showToast("Please check eMail or Password");
                            } else if (response.getReqStatus() == 301) {
                                showToast(getResources().getString(R.string.r8k_login_fail));
                            } else if (response.getReqStatus() == 302) {
                                showToast("Invalid eMail or Password");
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showToast(getResources().getString(R.string.general_error_msg));
                    error.printStackTrace();
                }
            });
            NetworkSingleton.getInstance(getApplication()).addToRequestQueue(radioRequest);

        } else {
            // Nothing is sent when either field is empty.
            showToast("EMail or Password cannot be empty");
        }
    }

    /**
     * Writes the backend customer id and auth type, then the fields for that source, then either
     * sets the pending reminder or asks MediaService to refresh the customer.
     */
    private void updateUserDetails(int authType, ResponseObj userDetailsObj, Object object) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("radio_user_id", userDetailsObj.getCustomerId());
        editor.putInt("auth_type", authType);
        switch (authType) {
            case Commons.AUTH_FB_MODE:
                // deletePref commits its own editor immediately, so the removals land first and
                // this editor's puts, including radio_user_id and auth_type, are written
                // afterwards by the commit below and win.
                deletePref();
                Profile profile = (Profile) object;
                editor.putString("user_id", profile.getId());
                editor.putString("user_display_name", profile.getFirstName());
                editor.putString("user_name", profile.getName());
                editor.putString("user_pic_url", profile.getLinkUri().toString());
                break;
            case Commons.AUTH_GP_MODE:
                // Google mode writes the account's display name into both user_display_name and
                // user_name.
                googlePlusObj gpInfo = (googlePlusObj) object;
                editor.putString("user_id", gpInfo.getId());
                editor.putString("user_display_name", gpInfo.getName());
                editor.putString("user_name", gpInfo.getName());
                editor.putString("user_pic_url", gpInfo.getUrl());
                break;
            case Commons.AUTH_R8_MODE:
                // After this clear, user_pic_url is removed and not written again, so a radio
                // account login stores no picture URL.
                deletePref();
                editor.putString("user_id", userDetailsObj.getCustomerId());
                editor.putString("user_display_name", userDetailsObj.getCustomerName());
                editor.putString("user_name", userDetailsObj.getCustomerName());
                break;
        }
        editor.commit();
        if (authType != Commons.NO_AUTH_MODE) {
            // With a pin pending, setReminder runs and later closes the screen; otherwise
            // MediaService is started with its customer-refresh action.
            if (pinPresent) {
                showToast("Updating Notification");
                setReminder();
            } else {
                Intent intent = new Intent(SignInActivity.this, MediaService.class);
                intent.setAction(String.valueOf(MediaService.CUST_REFRESH__ACTION));
                SignInActivity.this.startService(intent);
            }
        }
    }

    /**
     * Posts the stored radio_user_id and the device id to the logout endpoint. Only a 200 reply
     * clears preferences, refreshes the form, clears alarms and resets the customer status;
     * otherwise preferences stay unchanged and the form stays signed in.
     */
    private void logout() {
        Log.d(TAG, "Logout Start");
        String logoutUrl;
        Map<String, String> params = new HashMap<String, String>();
        logoutUrl = Utils.getUrl(this) + getResources().getString(R.string.post_logout);
        // Sends an empty string when no customer id is stored.
        params.put(getResources().getString(R.string.param_cust_id), pref.getString("radio_user_id", ""));
        params.put(getResources().getString(R.string.param_device_id),
                com.velritra.radio.util.Installation.id(getApplicationContext()));
        PostRequest<ResponseObj> logoutRequest = new PostRequest<com.dr.objects.ResponseObj>(TAG, logoutUrl, ResponseObj.class,
                null, params,
                new Response.Listener<ResponseObj>() {
                    @Override
                    public void onResponse(ResponseObj response) {
                        if (response.getReqStatus() == 200) {
                            deletePref();
                            updateScreen();
                            // Each level is null-checked because the startup object, its customer
                            // status or its lr notify list may be absent.
                            if(AppState.getStartUpObject()!= null && AppState.getStartUpObject().getCustomerStatus()!=null && AppState.getStartUpObject().getCustomerStatus().getLrNotify()!=null)
                                ReminderHandler.clearAllAlams(getApplicationContext(), AppState.getStartUpObject().getCustomerStatus().getLrNotify());
                            if (AppState.getStartUpObject() != null)
                                AppState.getStartUpObject().setCustomerStatus(new CustomerStatus());
                            showToast("Logged out");
                        } else {
                            showToast(getResources().getString(R.string.general_error_msg));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast(getResources().getString(R.string.general_error_msg));
                error.printStackTrace();
            }
        });
        NetworkSingleton.getInstance(getApplication()).addToRequestQueue(logoutRequest);
    }

    private void fetchCustomerStatus() {
    }

    /**
     * Sets auth_type to none and removes the five user fields in one synchronous commit, so an
     * updateScreen call right after sees the change.
     */
    private void deletePref() {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("auth_type", Commons.NO_AUTH_MODE);
        editor.remove("user_id");
        editor.remove("radio_user_id");
        editor.remove("user_display_name");
        editor.remove("user_name");
        editor.remove("user_pic_url");
        editor.commit();
    }


    @Override
    public void onResume() {
        // Re-reads auth_type on each resume, so changes to preferences made while paused show on
        // return.
        updateScreen();
        super.onResume();
    }

    @Override
    public void onPause() {
        // Cancels every request tagged with TAG; if the user leaves before a reply, no listener
        // runs, so for example setReminder's finish never happens.
        NetworkSingleton.getInstance(this).cancelRequest(TAG);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connects on start and, in onStop, disconnects only when a connection was made.
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode,
                                 Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        // Forwarding to callbackManager lets the Facebook login deliver its result; Google results
        // are picked out by RC_SIGN_IN.
        callbackManager.onActivityResult(requestCode, responseCode, intent);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
            handleSignInResult(result, intent);
        }
    }

    /**
     * A successful result leads through updateUI to getProfileInformation; a failed one leads to
     * gpSignOut.
     */
    private void handleSignInResult(GoogleSignInResult result, Intent data) {
        Log.d(TAG, "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            // Signed in successfully, show authenticated UI.
            result.getSignInAccount();
            updateUI(data, true);
        } else {
            // Signed out, show unauthenticated UI.
            updateUI(data, false);
        }
    }

    /**
     * Signs out of Google, then reads auth_type fresh in the callback: if Google was the stored
     * mode it runs the backend logout, otherwise it just clears preferences and refreshes the
     * form.
     */
    private void gpSignOut() {
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        // This local pref hides the field but opens the same "shared_pref" store.
                        SharedPreferences pref = getSharedPreferences("shared_pref", Context.MODE_PRIVATE);
                        int auth_type = pref.getInt("auth_type", Commons.NO_AUTH_MODE);
                        if (auth_type == Commons.AUTH_GP_MODE) {
                            logout();
                        } else {
                            deletePref();
                            updateScreen();
                        }
                    }
                });
    }

    /**
     * Dispatches on show: true fetches and registers the Google profile, false signs out of
     * Google.
     */
    private void updateUI(Intent data, boolean show) {
        if (show) {
            getProfileInformation(data, show);
        } else {
            gpSignOut();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Registers the inherited mBroadcastReceiver for "general.broadcast" local broadcasts each
        // time the menu is created; returning true inflates no items.
        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(SignInActivity.this);
        IntentFilter intentFilter = new IntentFilter("general." + "broadcast");
        bManager.registerReceiver(mBroadcastReceiver, intentFilter);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed with no action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the customer id, program type and program id to the reminder endpoint; it needs
     * objType and mediaObject, which are only set when pinPresent is true, and its only caller
     * checks that.
     */
    private void setReminder() {
        String reminderUrl = Utils.getUrl(this) + getResources().getString(R.string.post_set_reminder);
        Map<String, String> params = new HashMap<String, String>();

        params.put(getResources().getString(R.string.param_cust_id),
                pref.getString("radio_user_id", ""));
        params.put(getResources().getString(R.string.param_prog_type), objType);
        // A live program type means mediaObject is an LRScheduleObj; any other type is cast to
        // OnDemandCategoryObj.
        if (objType.equals(getString(R.string.live_prog_type))) {
            params.put(getResources().getString(R.string.param_prog_id),
                    ((LRScheduleObj) mediaObject).getId());
        } else {
            params.put(getResources().getString(R.string.param_prog_id),
                    ((OnDemandCategoryObj) mediaObject).getId());
        }
        PostRequest<ResponseObj> request = new PostRequest<ResponseObj>(TAG, reminderUrl,
                ResponseObj.class, null, params, new Response.Listener<ResponseObj>() {
            @Override
            public void onResponse(ResponseObj response) {

                // On 200 the returned reminder id is saved through Utils.updatePins. The screen
                // closes after any reply, but a network error leaves it open.
                if (response.getReqStatus() == 200) {
                    Utils.updatePins(SignInActivity.this, response.getReminderId(), mediaObject, objType);
                    showToast("Reminder Added!");
                } else {
                    showToast(getString(R.string.general_error_msg));
                }
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast(getString(R.string.general_error_msg));
                Log.d(TAG, "E R R O R   I N  NETWORK");
                error.printStackTrace();
            }
        });
        // Adding request to request queue
        NetworkSingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Overrides the base activity's dialog callbacks with no action.
     */
    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
    }

    private void showDialog() {

    }

    private void hideDialog() {

    }

    /**
     * Routes clicks by view id to Google sign-in or sign-out; connection failures reported by the
     * auto-managed client are ignored.
     */
    private class googlePlusListener implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.gp_sign_in_button:
                    signIn();
                    break;
                case R.id.gp_sign_out_button:
                    gpSignOut();
                    break;
            }
        }

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {

        }

        /**
         * Starts Google's sign-in screen; its result comes back to onActivityResult under
         * RC_SIGN_IN.
         */
        private void signIn() {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }

    }

    private void getGooglePlusMeDetails() {

    }

    /**
     * Mutable holder for the Google account fields gathered in getProfileInformation and read by
     * updateUserDetails; gender stays null unless the reply said male or female.
     */
    class googlePlusObj {

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        private String id;
        private String email;
        private String name;
        private String gender;
        private String url;


    }
}
