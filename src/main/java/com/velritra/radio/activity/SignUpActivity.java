/*
 * Collects registration details, checks them locally, then posts them to the server and, on
 * success, stores the new user in shared preferences. The register button runs checkValues first,
 * and only when every check passes does it show a loading dialog and call register. register
 * builds the parameters, encrypts the password and queues the request under TAG. The response
 * status picks a toast; status 200 also resets the stored user fields, asks MediaService to
 * refresh the customer and closes the screen.
 */
package com.velritra.radio.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dr.objects.ResponseObj;
import com.velritra.radio.R;
import com.velritra.radio.fragment.LoadingActivityFragment;
import com.velritra.radio.media.MediaService;
import com.velritra.radio.network.NetworkSingleton;
import com.velritra.radio.network.PostRequest;
import com.velritra.radio.util.EncryDecry;
import com.velritra.radio.util.Installation;
import com.velritra.radio.util.Commons;
import com.velritra.radio.util.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignUpActivity extends ToolBarSlidingBaseActivity {

    private static final String TAG = Utils.makeLogTag(SignUpActivity.class);
    PostRequest<ResponseObj> pReq;
    private TextView name, email, password, confirmPassword, zipCode, phoneNo, phoneNoCode;
    /**
     * 0 for male, 1 for female, -1 while no choice is made; checkValues rejects -1 and register
     * sends the number as it is.
     */
    private int genderState = -1;
    private RadioGroup genderGroup;
    private SharedPreferences pref;
    /**
     * Created on each valid submit and null until then, which is why onPause checks it.
     */
    private LoadingActivityFragment loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = getSharedPreferences("shared_pref", MODE_PRIVATE);
        setContentView(R.layout.activity_sign_up);
        name = (TextView) findViewById(R.id.name);
        email = (TextView) findViewById(R.id.email);
        password = (TextView) findViewById(R.id.password);
        confirmPassword = (TextView) findViewById(R.id.confirm_password);
        zipCode = (TextView) findViewById(R.id.zip_code);
        phoneNo = (TextView) findViewById(R.id.phone_number);
        phoneNoCode = (TextView) findViewById(R.id.phone_number_code);
        genderGroup = (RadioGroup) findViewById(R.id.gender_group);
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.gender_male)
                    genderState = 0;
                else if (checkedId == R.id.gender_female)
                    genderState = 1;
                else
                    genderState = -1;
            }
        });
        View registerButton = findViewById(R.id.r8_sign_up);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkValues()) {
                    // The loading dialog goes up before the request is queued, so it exists by the
                    // time the response or error listener dismisses it.
                    loading = new LoadingActivityFragment();
                    Bundle b = new Bundle();
                    b.putString("message", "Loading On Demand Programs");
                    loading.setArguments(b);
                    loading.show(getSupportFragmentManager(), "tag");
                    register();
                }
            }
        });
    }

    @Override
    public void onPause() {
        // Cancels requests queued under this screen's TAG and closes the loading dialog if one was
        // shown.
        NetworkSingleton.getInstance(this).cancelRequest(TAG);
        if (loading != null)
            loading.dismiss();
        super.onPause();
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one toast shows per
     * attempt; for example an empty name is reported even if the email is also invalid.
     */
    private boolean checkValues() {
        if (TextUtils.isEmpty(name.getText())) {
            showToast("Name cannot be left blank...");
            return false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email.getText()).matches()) {
            showToast("Not an Valid Email id...");
            return false;
        } else if (TextUtils.isEmpty(password.getText())) {
            showToast("Password cannot be left blank...");
            return false;
        } else if (!TextUtils.equals(password.getText(), confirmPassword.getText())) {
            showToast("Password and Confirm Password do not match...");
            return false;
        } else if (!isMatch(password.getText().toString(), "((?=.*\\d)[a-zA-Z0-9]{6,})")) {
            showToast("Password Should be Alphanumeric with minimum 6 characters...");
            return false;
        } else if (TextUtils.isEmpty(zipCode.getText())) {
            showToast("ZipCode cannot be left blank...");
            return false;
        } else if (TextUtils.isEmpty(phoneNo.getText().toString()) && TextUtils.isEmpty(phoneNoCode.getText().toString())) {
            showToast("Phone number cannot be empty...");
            return false;
        }
        else if (TextUtils.isEmpty(phoneNoCode.getText().toString())) {
            showToast("Phone number code cannot be empty...");
            return false;
        }else if (TextUtils.isEmpty(phoneNo.getText().toString())) {
            showToast("Phone number cannot be empty...");
            return false;
        }else if (phoneNo.getText().toString().length() > 10 || phoneNo.getText().toString().length() < 8) {
            showToast("Invalid Phone Number.. Enter phone number between 8 and 10 digits..."+String.valueOf(phoneNo.getText().toString().length()));
            return false;
        } else if (genderState == -1) {
            showToast("Please choose gender...");
            return false;
        }

        return true;
    }

    /**
     * Returns false instead of throwing when the pattern does not compile.
     */
    private boolean isMatch(String s, String pattern) {
        try {
            Pattern patt = Pattern.compile(pattern);
            Matcher matcher = patt.matcher(s);
            return matcher.matches();
        } catch (RuntimeException e) {
            return false;
        }
    }

    private void register() {
        String url = Utils.getUrl(this) + getResources().getString(R.string.post_reg_customer);
        Map<String, String> params = new HashMap<>();
        params.put(getResources().getString(R.string.param_device_id), Installation.id(getApplicationContext()));
        params.put(getResources().getString(R.string.param_cust_name), name.getText().toString());
        params.put(getResources().getString(R.string.param_cust_email), email.getText().toString());
        params.put(getResources().getString(R.string.param_reg_type), "r");
        params.put(getResources().getString(R.string.param_device_type), "0");
        params.put(getResources().getString(R.string.param_zipcode), zipCode.getText().toString());
        params.put(getResources().getString(R.string.param_gender), String.valueOf(genderState));
        // Code and number are joined behind a plus sign, so code 44 and number 12345678 are sent
        // as +4412345678.
        params.put(getResources().getString(R.string.param_phoneno), "+"+phoneNoCode.getText().toString() + phoneNo.getText().toString());
        try {
            // If encryption throws, register returns before building the request, so nothing is
            // sent.
            String pass = new EncryDecry().encrypt(password.getText().toString());
            params.put(getResources().getString(R.string.param_password),pass);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        pReq = new PostRequest<ResponseObj>(TAG, url, ResponseObj.class, null, params, new com.android.volley.Response.Listener<ResponseObj>() {
            @Override
            public void onResponse(ResponseObj response) {
                loading.dismiss();
                // Status 200 is success; 300, 301 and 400 each show their own message, and any
                // other status only closes the dialog.
                if (response.getReqStatus() == 200) {
                    SharedPreferences.Editor editor = pref.edit();
                    // The first commit clears the old user fields, and the second stores the new
                    // ones; the picture URL is removed and not written again, so an earlier
                    // account's picture does not carry over.
                    editor.remove("user_id");
                    editor.remove("radio_user_id");
                    editor.remove("user_display_name");
                    editor.remove("user_name");
                    editor.remove("user_pic_url");
                    editor.commit();
                    editor.putInt("auth_type", Commons.AUTH_R8_MODE);
                    editor.putString("user_id", response.getCustomerId());
                    editor.putString("radio_user_id", response.getCustomerId());
                    editor.putString("user_display_name", name.getText().toString());
                    editor.putString("user_name", name.getText().toString());
                    editor.commit();
                    // MediaService is asked to refresh customer data before the toast shows and
                    // the screen closes.
                    Intent in = new Intent(SignUpActivity.this, MediaService.class);
                    in.setAction(String.valueOf(MediaService.CUST_REFRESH__ACTION));
                    startService(in);
                    showToast(getString(R.string.login_success));
                    finish();
                } else if (response.getReqStatus() == 300) {
                    showToast(getString(R.string.r8k_already_check_details));
                } else if (response.getReqStatus() == 301) {
                    showToast(getString(R.string.r8k_already_registered));
                } else if (response.getReqStatus() == 400) {
                    showToast(getString(R.string.r8k_phoneno_invalid));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                loading.dismiss();
                showToast(getString(R.string.general_error_msg));
            }
        });

        NetworkSingleton.getInstance(this).addToRequestQueue(pReq);

    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {

    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        // Acts only once a request has been built; it then cancels that request and closes the
        // loading dialog.
        if (pReq != null) {
            pReq.cancel();
            loading.dismiss();
        }
    }

    @Override
    protected int getNavigationIconDrawable() {
        return R.drawable.livepage5_close;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }
}
