/*
 * Displays the page named by the "url" intent extra under the "title" extra. Its WebViewClient
 * opens mailto: links in an email chooser and loads all other links in place. It dismisses the
 * progress dialog once a page finishes. On a load error it shows a dialog whose OK button closes
 * the activity.
 */
package com.velritra.radio.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

public class WebViewActivity extends ToolBarSlidingBaseActivity {
	
	/**
	 * Built from WebActivity's class, so log lines here carry the same tag as WebActivity.
	 */
	public static final String TAG = Utils.makeLogTag(WebActivity.class);
	
	String title, url;
	

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		title = getIntent().getStringExtra("title");
		url =getIntent().getStringExtra("url");
		Log.d(TAG, "URL: "+url);
		final WebView webview = (WebView) findViewById(R.id.web_view);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		setToolBarTitle(title);
		
		final AlertDialog errorDialog = new AlertDialog.Builder(this).create();
		final ProgressDialog progressDialog = ProgressDialog.show(this, title, "Loading...");

		webview.setWebViewClient(new WebViewClient() {
			@SuppressLint("DefaultLocale")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Lower-casing first makes the scheme test also match MAILTO: and other mixed
				// case.
				if (url.toLowerCase().startsWith("mailto:")) {
					// Everything after the first colon and before any '?' becomes the single
					// recipient; the link's own subject is dropped and a fixed subject is used
					// instead.
					String[] receipients = new String[1];
					// The recipient ends where the link's query (?subject=...) begins.
					receipients[0] = url.substring(url.indexOf(":") + 1).split("\\?")[0];
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.putExtra(Intent.EXTRA_EMAIL, receipients);
					intent.putExtra(Intent.EXTRA_SUBJECT, "8K Radio: ");
					// The message/rfc822 type limits the chooser to apps that handle email.
					intent.setType("message/rfc822");
					startActivity(Intent.createChooser(intent, "Choose an Email client :"));
				} else
					view.loadUrl(url);

				// Returning true in both branches tells the WebView the app handled the navigation
				// itself.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				errorDialog.setTitle("Error");
				errorDialog.setMessage("Amma just cleaned this page, though we asked her not to!"
						+ " Please come back later!");
				errorDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// Unlike WebActivity, confirming the error also closes this screen.
						errorDialog.dismiss();
						WebViewActivity.this.finish();
						return;
					}
				});
				errorDialog.show();

			}
		});

		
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
