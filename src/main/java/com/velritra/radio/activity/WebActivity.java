/*
 * Shows a web page whose URL comes from the "object" intent extra, titled "Polls" or "Forgot
 * Password" when the boolean "password" extra is true. Its WebViewClient keeps every link inside
 * the view and dismisses the loading dialog when a page finishes. It shows an error dialog on load
 * errors. Outside the password flow it closes the activity as soon as a page whose URL contains
 * "station.example" starts loading.
 */
package com.velritra.radio.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;

import com.velritra.radio.R;
import com.velritra.radio.util.Utils;

public class WebActivity extends ToolBarSlidingBaseActivity {

	public static final String TAG = Utils.makeLogTag(WebActivity.class);
	
	private WebView webview;
	/**
	 * Default title for the toolbar and progress dialog; onCreate replaces it before either is
	 * set.
	 */
	String type = "Polls";
	private boolean isPasswordReset;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		// Read before the WebViewClient is installed because onPageStarted checks it on every
		// navigation.
		isPasswordReset=getIntent().getBooleanExtra("password", false);
		if(isPasswordReset)
			type="Forgot Password";
		setToolBarTitle(type);
		webview = (WebView) findViewById(R.id.web_view);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		final AlertDialog errorDialog = new AlertDialog.Builder(this).create();
		final ProgressDialog progressDialog = ProgressDialog.show(this, type, "Loading...");

		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps navigation in this WebView instead
				// of handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if(!isPasswordReset&&url.contains("station.example"))
					finish();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// One dialog serves all page loads, so this check stops later finished pages from
				// dismissing it again.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log.e(TAG, "Error: " + description);
				errorDialog.setTitle("Error");
				errorDialog.setMessage("Amma just cleaned this page, though we asked her not to! Please come back later!");
				// The button adds nothing to the default dismissal, so the activity stays open
				// after an error.
				errorDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});
				errorDialog.show();

			}
		});
		String url = getIntent().getStringExtra("object");
		webview.loadUrl(url);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}

	@Override
	protected int getNavigationIconDrawable() {
		return R.drawable.livepage5_close;
	}

	@Override
	public void onDialogPositiveClick(DialogFragment dialog) {

	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog) {

	}
}
