/*
 * Shows the about screen, which it fetches with a POST request whenever it lacks the data. The
 * request goes to the base URL from Utils plus a path string resource and is tagged with TAG. On
 * success it fills the banner image, titles and body text, then attaches one click handler to
 * three social buttons. Pausing cancels the tagged request and resuming sends it again if no
 * answer has arrived. The handler opens the matching social URL from the stored result, or shows
 * an error toast when that URL is blank.
 */
package com.velritra.radio.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.dr.objects.AboutUsObj;
import com.velritra.radio.R;
import com.velritra.radio.network.NetworkSingleton;
import com.velritra.radio.network.PostRequest;
import com.velritra.radio.util.Utils;

public class AboutUsActivity extends ToolBarSlidingBaseActivity {
    private static final String TAG = Utils.makeLogTag(AboutUsActivity.class);

    private PostRequest pReq;
    /**
     * Null until the first successful response; onResume and the social click handler both rely on
     * it.
     */
    private AboutUsObj aboutUsObj;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        setToolBarTitle("About");
        fetchAboutUs();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels any request tagged with TAG. A fetch still pending when the screen pauses then
        // never calls back into these views; onResume sends it again.
        NetworkSingleton.getInstance(this).cancelRequest(TAG);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fetch that onPause cancelled before its answer is sent again.
        if (aboutUsObj == null && pReq.isCanceled()) {
            fetchAboutUs();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu parentMenu) {
        // Returns true without adding any items, so this screen's options menu stays empty.
        return true;
    }


    private void fetchAboutUs() {
        String url = Utils.getUrl(this)+getString(R.string.fetch_about_us);
        // The TAG passed here is what lets onPause cancel this request; the same field is what
        // onResume checks for isCanceled.
        pReq = new PostRequest<AboutUsObj>(TAG, url, AboutUsObj.class, null, null,
                new Response.Listener<AboutUsObj>() {
                    @Override
                    public void onResponse(AboutUsObj obj) {
                        // Stored before the views are filled so that onResume sees a result and
                        // does not fetch again.
                        aboutUsObj = obj;
                        ((NetworkImageView)findViewById(R.id.banner)).setImageUrl(obj.getBanner_image_url(), NetworkSingleton.getInstance(AboutUsActivity.this).getImageLoader());
                        ((TextView)findViewById(R.id.banner_title)).setText(obj.getBanner_title());
                        ((TextView)findViewById(R.id.banner_description)).setText(obj.getBanner_description());
                        ((TextView)findViewById(R.id.desc)).setText(obj.getBody());

                        // Listeners are attached only after a result arrives, so the social
                        // buttons do nothing before then and onClick never runs while aboutUsObj
                        // is null.
                        socialClickListener socialClickListener = new socialClickListener();
                        findViewById(R.id.facebook).setOnClickListener(socialClickListener);
                        findViewById(R.id.twitter).setOnClickListener(socialClickListener);
                        findViewById(R.id.googleplus).setOnClickListener(socialClickListener);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure is only printed; aboutUsObj stays null, and because the request is not
                // marked cancelled, onResume does not send it again.
                error.printStackTrace();
            }
        });
        NetworkSingleton.getInstance(getApplication()).addToRequestQueue(pReq);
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

    private class socialClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Stays empty if the clicked view matches none of the three ids, which leads to the
            // error toast below.
            String url = "";
            switch (v.getId())
            {
                case R.id.facebook:{
                    url = aboutUsObj.getFacebookUrl();
                    break;
                }

                case R.id.googleplus:{
                    url = aboutUsObj.getGooglePlusUrl();
                    break;
                }

                case R.id.twitter:{
                    url = aboutUsObj.getTwitterUrl();
                    break;
                }
            }

            // Null and whitespace-only values are handled the same way: "  " trims to length 0, so
            // the toast shows instead of a view intent being built from an empty URI.
            if(url == null || url.trim().length() == 0){
                showToast(getString(R.string.about_us_error));
                return;
            }


            // ACTION_VIEW leaves it to the system to choose which installed app opens the URL.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            AboutUsActivity.this.startActivity(intent);
        }
    }
}
