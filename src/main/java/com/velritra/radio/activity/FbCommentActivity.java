/*
 * Shows the web page of one on-demand program, with its comments, in a WebView under a toolbar
 * titled Comments. onCreate reads the program from the intent, builds the page URL from the web
 * base address, a path resource and the program's category and own ids, and loads it with
 * JavaScript on.
 */
package com.velritra.radio.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;

import com.dr.objects.OnDemandProgramObj;
import com.velritra.radio.R;
import com.velritra.radio.util.Utils;

/**
 * Comments on an on-demand program: the program's web page (which holds the comments) for the
 * OnDemandProgramObj passed as the Serializable extra "object". Links stay inside the WebView.
 */
public class FbCommentActivity extends ToolBarSlidingBaseActivity {

	public static final String TAG = Utils.makeLogTag(FbCommentActivity.class);

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		setToolBarTitle("Comments");

		OnDemandProgramObj program = (OnDemandProgramObj) getIntent().getSerializableExtra("object");
		// Example: category "7" and program "42" give the base address, then the path resource,
		// then "7/42".
		String url = Utils.getWebUrl(this) + getString(R.string.fetch_od_prog_web) + program.getOdCategoryId() + "/" + program.getId();
		Log.d(TAG, "URL: " + url);

		WebView webview = (WebView) findViewById(R.id.web_view);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps every followed link inside this
				// WebView instead of handing it to another app.
				view.loadUrl(url);
				return true;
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
		// Returns true for any item without calling super, so no menu selection reaches the base
		// class.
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
