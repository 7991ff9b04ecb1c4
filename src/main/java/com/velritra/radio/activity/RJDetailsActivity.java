/*
 * Shows a radio jockey's banner, name, description and social links. With an "rjId" extra it posts
 * a details request and fills the views when the response arrives; otherwise it uses an RJsObj
 * passed as "object" and fills them at once. With neither extra, the views keep their layout
 * contents. Requests tagged with TAG are cancelled on pause, and the three social buttons open the
 * matching profile URL through an ACTION_VIEW intent.
 */
package com.velritra.radio.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.dr.objects.RJsObj;
import com.velritra.radio.R;
import com.velritra.radio.network.NetworkSingleton;
import com.velritra.radio.network.PostRequest;
import com.velritra.radio.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class RJDetailsActivity extends ToolBarSlidingBaseActivity {

	public static final String TAG=Utils.makeLogTag(RJDetailsActivity.class);
    /**
     * Set either from the intent or from the fetch response; updateContents and the social
     * listener read it.
     */
    RJsObj rjObj;
	String showName=null;
	/**
	 * Assigned only in getRJDetails; a negative dialog click cancels it.
	 */
	PostRequest pReq;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rjdetails);
		setToolBarTitle("");
		String rjId=getIntent().getStringExtra("rjId");
		if(rjId!=null) {
			getRJDetails(rjId);
			String name = getIntent().getStringExtra("showName");
			// A show name that is blank after trimming, such as "  ", becomes null, and
			// updateContents then hides the show_name view.
			if (name != null && name.trim().length() != 0)
				showName = name;
			else
				showName = null;
		}
		else if(getIntent().getSerializableExtra("object")!=null){
			rjObj=(RJsObj)getIntent().getSerializableExtra("object");
			updateContents();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancels queued requests under this activity's TAG, the tag the details fetch is built
		// with.
		NetworkSingleton.getInstance(this).cancelRequest(TAG);
	}
	private void getRJDetails(String rjId) {
		String url= Utils.getUrl(this)+getResources().getString(R.string.fetch_rj_details);
		Map<String,String>param=new HashMap<>();
		param.put("rjId",rjId);
		pReq = new PostRequest<RJsObj>(TAG, url,
				RJsObj.class, null,param, new Response.Listener<RJsObj>() {
			@Override
			public void onResponse(RJsObj response) {
				rjObj=response;
				updateContents();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On error only the stack trace is printed; the views keep their layout contents.
				error.printStackTrace();
			}
		});

		NetworkSingleton.getInstance(this).addToRequestQueue(pReq);
	}

	private void updateContents(){

		NetworkImageView networkImageView = findViewById(R.id.banner);
		networkImageView.setImageUrl(rjObj.getBanner_image_url(), NetworkSingleton.getInstance(this).getImageLoader());

		TextView textView=(TextView)findViewById(R.id.rj_name);
		textView.setText(rjObj.getName());

		textView=(TextView)findViewById(R.id.rj_description);
		textView.setText(rjObj.getDescription());
		// One listener serves all three buttons and picks the URL by the clicked view's id.
		socialClickListener listener=new socialClickListener();
		findViewById(R.id.facebook).setOnClickListener(listener);
		findViewById(R.id.twitter).setOnClickListener(listener);
		findViewById(R.id.googleplus).setOnClickListener(listener);
		if(showName!=null){
			textView=(TextView)findViewById(R.id.show_name);
			textView.setText(showName);
		}
		else
			findViewById(R.id.show_name).setVisibility(View.GONE);
		// Closes any dialog shown under TAG once the contents are in place.
		dismissDialog(TAG);
	}
	@Override
	public void onDialogPositiveClick(DialogFragment dialog) {
		
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog) {
		// Cancelling the dialog also cancels the pending details fetch.
		pReq.cancel();
		dismissDialog(TAG);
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
	// Opens the RJ's social profile page for the clicked button
	private class socialClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			String url="";
			int id = v.getId();
			if (id == R.id.facebook) {
				url=rjObj.getFacebook_url();
			} else if (id == R.id.googleplus) {
				url=rjObj.getGoogle_url();
			} else if (id == R.id.twitter) {
				url=rjObj.getTwitter_url();
			}
			// Exceptions from parsing the URL or starting the view intent, such as no app able to
			// handle it, are caught and printed so a bad link does not crash the activity.
			try {
                Intent myWebLink = new Intent(android.content.Intent.ACTION_VIEW);
				myWebLink.setData(Uri.parse(url));
                startActivity(myWebLink);
            } catch (Exception e) {
                e.printStackTrace();
            }
		}

}
}
