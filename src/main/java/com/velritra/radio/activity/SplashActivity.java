/*
 * Runs the splash screen's start-up sequence. It records the display density, starts push
 * registration when no registration id is stored, and once the window is set up either checks the
 * server's app version or asks MediaService to start up directly. MediaService answers on the
 * local "general.broadcast" channel, and the receiver then opens the help page on an unregistered
 * launch, an advertisement while days remain before the fixed due date, or a blocking notice once
 * none remain. Declining the update, or coming back from the store, also ends in the service
 * start-up. Without network the activity goes straight to HomeActivity.
 */
package com.velritra.radio.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.velritra.radio.R;
import com.velritra.radio.fragment.LoadingActivityFragment;
import com.velritra.radio.media.MediaService;
import com.velritra.radio.network.NetworkSingleton;
import com.velritra.radio.network.PostRequest;
import com.velritra.radio.objects.AppVersion;
import com.velritra.radio.util.Utils;

import java.io.IOException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SplashActivity extends BaseActivity implements LoadingActivityFragment.NoticeDialogListener {

    private static final String TAG = Utils.makeLogTag(SplashActivity.class);
    /**
     * Set just before leaving for the store in onDialogPositiveClick, so that the next onResume
     * starts the service once and clears the flag.
     */
    private boolean isReturningBack = false;
    /**
     * Holds the request last queued by requestAppVersion.
     */
    private PostRequest pReq;

    /*Gcm Registration*/
    GoogleCloudMessaging gcm;
    /**
     * Written on the background thread of registerInBackground, then persisted by
     * storeRegistrationId.
     */
    String regid;
    SharedPreferences prefs;

    // Handles the general broadcast events.
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Picks the dialog from the reply and the day count. For example, with showDemo false,
            // 5 days remaining gives the advertisement, while 0 or -2 gives the final notice.
            switch (intent.getExtras().getInt("broadcast_type")) {
                case MediaService.START_UP_REPLY:
                    if (showDemo) {
                        showDemoDialog();
                    } else {
                        if (getTimeRemaining() > 0) showAdvertisementDialog();
                        else showFinalDialog();
                    }
                    break;
                case MediaService.START_UP_ERROR_REPLY:
                    if (showDemo) {
                        // On an error reply the help page is shown only with network present,
                        // because it is loaded from the web; otherwise the day count decides.
                        if (Utils.isNetAvailable(SplashActivity.this)) showDemoDialog();
                        else {
                            if (getTimeRemaining() > 0) showAdvertisementDialog();
                            else showFinalDialog();
                        }
                    } else {
                        if (getTimeRemaining() > 0) showAdvertisementDialog();
                        else showFinalDialog();
                    }
                    break;
            }
        }
    };
    /**
     * True only when onCreate found no stored registration id; the receiver reads it to choose the
     * help dialog.
     */
    private boolean showDemo;
    /**
     * Keeps the last computed difference, which getTimeRemaining returns again when parsing fails;
     * it is 0 before any computation succeeds.
     */
    private long mDaydiff;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        prefs = getSharedPreferences("shared_pref",
                Context.MODE_PRIVATE);

        // Trimming makes a whitespace-only id count as missing, so registration is retried and the
        // help dialog is chosen.
        if (Utils.getRegistrationId(this).trim().length() == 0) {
            showDemo = true;
            registerInBackground();
        }

        // Registered here and removed only in onDestroy, so start-up replies arriving while
        // dialogs are open are still handled.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver,
                new IntentFilter("general.broadcast"));

        // Get the Device display density
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Stored in a static field so MediaService can read the density without a reference to
        // this activity.
        MediaService.DEVICE_DISPLAY_DENSITY = displayMetrics.densityDpi;

        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Computes a SHA digest of each signing certificate and writes it Base64-encoded to
            // the debug log; any failure is only printed.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d(TAG,Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The check is strictly negative, so on the last day (0) no notice appears here, although
        // the receiver still chooses the final dialog for 0.
        if (getTimeRemaining() < 0) {
            showFinalDialog();
        }
    }

    public int getTimeRemaining() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd yyyy", Locale.ENGLISH);
        try {
            // Formatting and re-parsing drops the time of day, so both dates fall at midnight and
            // their difference is a whole number of days.
            Date currentDate = simpleDateFormat.parse(simpleDateFormat.format(new Date()));

            Date dueDate = simpleDateFormat.parse("October 31 2019");

            Log.d(TAG, "Date diff Calendar instance =====> " + currentDate.getTime() + " =====> "+dueDate.getTime());

            // Divides by 86,400,000 ms per day. For example, a due date 3 days ahead gives
            // 259,200,000 / 86,400,000 = 3, and a due date 1 day past gives -1.
            mDaydiff = (dueDate.getTime() - currentDate.getTime()) / (1000 * 60 * 60 * 24);

            Log.d(TAG, "Date diff ======> " + mDaydiff);

            return (int) mDaydiff;
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }

        // Reached only after a parse exception, returning the previous value.
        return (int) mDaydiff;
    }

    private void showFinalDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so back and outside touches leave it open; OK opens the store listing
        // without dismissing it.
        builder.setMessage(getString(R.string.final_version_update))
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.media8k.radio")));
                    }
                });

        final AlertDialog alert = builder.create();
        alert.setTitle("Important Announcement");

        alert.show();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (Utils.isNetAvailable(SplashActivity.this)) {

            // When a check is due, the version request's callbacks start the service; otherwise
            // the service is started here directly.
            if(Utils.isCheckUpdateTime(getBaseContext())) {
                requestAppVersion(); //Check For App version update
            } else {
                Intent intent = new Intent(this, MediaService.class);
                intent.setAction(String.valueOf(MediaService.START_UP_ACTION));
                startService(intent);
            }
        } else {
            // HomeActivity is started before finish, so the splash does not stay on the back
            // stack.
            startActivity(new Intent(getBaseContext(), HomeActivity.class));
            showToast(getString(R.string.network_error_msg));
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Repeated on every resume, so coming back after the due date shows the notice again.
        if (getTimeRemaining() < 0) {
            showFinalDialog();
        }

        // Set when the user leaves for the store from the update dialog. On the first return the
        // service starts, as it would after declining.
        if (isReturningBack) {
            isReturningBack = false;
            Intent intent = new Intent(this, MediaService.class);
            intent.setAction(String.valueOf(MediaService.START_UP_ACTION));
            startService(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(SplashActivity.this);
                    }
                    // A blocking network call, which is why it runs inside doInBackground rather
                    // than on the main thread.
                    regid = gcm.register(getString(R.string.google_sender_id));
                    msg = "Device registered, registration ID=" + regid;

                    // Persist the regID - no need to register again.
                    storeRegistrationId(SplashActivity.this, regid);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    // The returned message is ignored by onPostExecute; on failure nothing is
                    // stored.
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
            }
        }.execute(null, null, null);
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        final int appVersion = Utils.getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        editor.putInt("app_version", appVersion);
        // commit writes synchronously; here it runs on the AsyncTask worker thread.
        editor.commit();
    }

    private void requestAppVersion() {
        String url = Utils.getUrl(getApplicationContext()) + getResources().getString(R.string.app_version_update);
        // The response is parsed into AppVersion. The service is started on an error, or when no
        // update is offered.
        pReq = new PostRequest<>(TAG,url,AppVersion.class,
                null,
                null,
                new Response.Listener<AppVersion>() {
                    @Override
                    public void onResponse(AppVersion response) {
                        String app_version = "";
                        try {
                            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                            app_version = pInfo.versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        // The update is offered only when the server's Android version differs
                        // from the installed one. Otherwise the start-up goes on as after declining.
                        if (!TextUtils.isEmpty(app_version) && !app_version.equals(response.getAndroidApiVersion())) {
                                Log.d(TAG, "App Version Dialog called-------------------");
                                // This tag must match the one checked in onDialogPositiveClick and
                                // onDialogNegativeClick, or neither button acts.
                                showAlertDialog("app_last_version_update", getString(R.string.app_name), getString(R.string.new_version_update));
                                long timeStamp = System.currentTimeMillis();
                                // Records when the update was offered, under the same key as the
                                // dialog tag.
                                prefs.edit().putLong("app_last_version_update", timeStamp).commit();
                        } else {
                            Intent intent = new Intent(SplashActivity.this, MediaService.class);
                            intent.setAction(String.valueOf(MediaService.START_UP_ACTION));
                            startService(intent);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Intent intent = new Intent(SplashActivity.this, MediaService.class);
                        intent.setAction(String.valueOf(MediaService.START_UP_ACTION));
                        startService(intent);
                    }
                });

        NetworkSingleton.getInstance(getApplicationContext()).addToRequestQueue(pReq);
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // The tag check makes other dialogs that report to this listener do nothing here.
        if (dialog.getTag().equals("app_last_version_update")) {
            // User touched the dialog's positive button -> Update the application
            String packageName = getPackageName();
            // Set before startActivity, so the onResume that follows the return from the store
            // starts the service.
            isReturningBack = true;
            try {
                // Tries the market scheme first and falls back to the web listing when no
                // installed app handles it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
        }
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        if (dialog.getTag().equals("app_last_version_update")) {
            // User touched the dialog's Cancel button -> Decline the application upgrade
            Intent intent = new Intent(SplashActivity.this, MediaService.class);
            intent.setAction(String.valueOf(MediaService.START_UP_ACTION));
            startService(intent);
        }
    }

    private void showAdvertisementDialog() {
        // Full-screen theme with no title bar, holding a WebView and a skip button.
        final Dialog dialog = new Dialog(SplashActivity.this, android.R.style.Theme_Black_NoTitleBar);
        dialog.setContentView(getLayoutInflater().inflate(R.layout.dialog_app_demo, null));
        dialog.show();
        WebView webView = (WebView) dialog.findViewById(R.id.demo_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        Log.d(TAG, "web_advertisement =====> " + Utils.getWebUrl(SplashActivity.this) + getString(R.string.web_advertisement));
        webView.loadUrl(Utils.getWebUrl(SplashActivity.this) + getString(R.string.web_advertisement));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The WebView is made visible only after the page has finished loading.
                view.setVisibility(View.VISIBLE);
            }
        });

        dialog.findViewById(R.id.demo_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping continues to HomeActivity, then dismisses the dialog and finishes the
                // splash.
                startActivity(new Intent(getBaseContext(), HomeActivity.class));
                dialog.dismiss();
                finish();
            }
        });
    }

    private void showDemoDialog() {
        final Dialog dialog = new Dialog(SplashActivity.this, android.R.style.Theme_Black_NoTitleBar);
        dialog.setContentView(getLayoutInflater().inflate(R.layout.dialog_app_demo, null));
        dialog.show();
        WebView webView = (WebView) dialog.findViewById(R.id.demo_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(Utils.getWebUrl(SplashActivity.this) + getString(R.string.web_help));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Unlike the advertisement dialog, this one loads the help page and sets a
                // background colour once loading finishes.
                view.setBackgroundColor(Color.parseColor("#F34235"));
                view.setVisibility(View.VISIBLE);
            }
        });

        dialog.findViewById(R.id.demo_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getBaseContext(), HomeActivity.class));
                dialog.dismiss();
                finish();
            }
        });
    }

}
