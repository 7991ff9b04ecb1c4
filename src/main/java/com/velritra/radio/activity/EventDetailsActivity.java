package com.velritra.radio.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.dr.objects.EventDetailsObj;
import com.velritra.radio.R;
import com.velritra.radio.media.MediaService;
import com.velritra.radio.network.NetworkSingleton;
import com.dr.objects.ContestDetailsObj;
import com.velritra.radio.util.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the details of either a contest or an event, chosen by the "screen_type" extra ("contests"
 * or "events"). The chosen object arrives as the Serializable "object" extra. On creation it
 * registers mBroadcastReceiver for "general.broadcast", starts MediaService with its status
 * action, binds the views and fills them in setValues. The first gallery or event image becomes a
 * thumbnail background, and tapping it hands the whole object to ImageSlideActivity. For contests,
 * a video URL adds a second thumbnail whose image comes from getYouTudeImage and whose tap opens
 * the video URL. The receiver is unregistered in onDestroy, matching its registration in onCreate.
 */
public class EventDetailsActivity extends ToolBarSlidingBaseActivity {

    public static final String TAG = Utils.makeLogTag(EventDetailsActivity.class);
    private NetworkImageView bannerView;
    private TextView title;
    private TextView scheduleTime;
    private TextView desc;
    private String key;
    private ContestDetailsObj contestDetailsObj;
    private EventDetailsObj eventDetailsObj;
    private LinearLayout thumbailImageView;
    private LinearLayout thumbnailVideoView;
    private TextView bannerTitle;
    private TextView bannerDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**Receiver to be used while running MediaPlayer**/
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver,
                new IntentFilter("general.broadcast"));

        /**Call to Start the Media Service**/
        Intent serviceIntent = new Intent(this, MediaService.class);
        // The service action is the int constant turned into its decimal string.
        serviceIntent.setAction(String.valueOf(MediaService.SEND_STATUS_ACTION));
        startService(serviceIntent);
        // Views can only be looked up after this call, so every findViewById below must stay after
        // it.
        setContentView(R.layout.activity_event_details);

        bannerView = (NetworkImageView) findViewById(R.id.banner);
        title = (TextView) findViewById(R.id.title);
        scheduleTime = (TextView) findViewById(R.id.schedule_time);
        desc = (TextView) findViewById(R.id.desc);

        thumbailImageView = (LinearLayout) findViewById(R.id.thumbnail_image);
        thumbnailVideoView = (LinearLayout) findViewById(R.id.thumbnail_video);

        bannerTitle = (TextView) findViewById(R.id.ban_title);
        bannerDesc = (TextView) findViewById(R.id.ban_desc);

        // Must be present: setValues calls equals on it directly, so a missing extra throws a
        // NullPointerException. Any value other than the two handled ones leaves the views as the
        // layout defines them.
        key = getIntent().getStringExtra("screen_type");
        setToolBarTitle("");

        setValues();
    }

    @Override
    public void onPause() {
        // Collapses the sliding panel to hidden when leaving the screen, and skips the call if it
        // is already hidden.
        if(mSlidingUpPanelLayout.getPanelState() != com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.HIDDEN)
            mSlidingUpPanelLayout.setPanelState(com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.HIDDEN);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).
                unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    private void setValues(){

        if(key.equals("contests")){
            // The extra must hold a ContestDetailsObj here, or the cast throws a
            // ClassCastException.
            contestDetailsObj = (ContestDetailsObj) getIntent().getSerializableExtra("object");

            bannerView.setImageUrl(contestDetailsObj.getBanner_image_url(), NetworkSingleton.getInstance(this).getImageLoader());
            title.setText(contestDetailsObj.getContestTitle());
            scheduleTime.setText(contestDetailsObj.getContestCaption());
            desc.setText(contestDetailsObj.getContestDesc());

            // A null or empty gallery hides the image thumbnail. Otherwise only entry 0 is shown,
            // e.g. a three-image gallery loads its first URL as the background.
            if(contestDetailsObj.getContestGallery() != null && contestDetailsObj.getContestGallery().size() > 0){
                loadImage(thumbailImageView, contestDetailsObj.getContestGallery().get(0));

                // The whole contest object goes on to the slide screen rather than just the
                // clicked URL.
                thumbailImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(EventDetailsActivity.this, ImageSlideActivity.class);
                        intent.putExtra("object", contestDetailsObj);
                        startActivity(intent);
                    }
                });

                // The video thumbnail is only decided inside this branch, so with an empty gallery
                // the video view keeps the visibility set in the layout.
                if(contestDetailsObj.getVideoUrl() != null && !TextUtils.isEmpty(contestDetailsObj.getVideoUrl())){
                    thumbnailVideoView.setVisibility(View.VISIBLE);
                    // The thumbnail image is built from the video's YouTube id rather than loaded
                    // from the video URL itself.
                    loadImage(thumbnailVideoView, getYouTudeImage(contestDetailsObj.getVideoUrl()));
                    thumbnailVideoView.setOnClickListener(new View.OnClickListener(){

                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                                    Uri.parse(contestDetailsObj.getVideoUrl())));
                        }
                    });
                }
                else {
                    thumbnailVideoView.setVisibility(View.GONE);
                }


            }
            else{
                thumbailImageView.setVisibility(View.GONE);
            }
        }
        else if(key.equals("events")){
            // Here the extra must hold an EventDetailsObj; the events branch has no video
            // thumbnail handling.
            eventDetailsObj = (EventDetailsObj) getIntent().getSerializableExtra("object");

            bannerView.setImageUrl(eventDetailsObj.getBanner_image_url(), NetworkSingleton.getInstance(this).getImageLoader());
            title.setText(eventDetailsObj.getEventName());
            scheduleTime.setText(eventDetailsObj.getEventCaption());
            desc.setText(eventDetailsObj.getEventDesc());

            bannerTitle.setVisibility(View.VISIBLE);
            bannerDesc.setVisibility(View.VISIBLE);
            bannerTitle.setText(eventDetailsObj.getBannerTitle());
            bannerDesc.setText(eventDetailsObj.getBannerDesc());

            if(eventDetailsObj.getEventImages() != null && eventDetailsObj.getEventImages().size() > 0){
                loadImage(thumbailImageView, eventDetailsObj.getEventImages().get(0));

                thumbailImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(EventDetailsActivity.this, ImageSlideActivity.class);
                        intent.putExtra("object", eventDetailsObj);
                        startActivity(intent);
                    }
                });



            }
            else{
                thumbailImageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads imageUrl through the shared Volley ImageLoader and sets the bitmap as the layout's
     * background. Volley calls back once synchronously inside get() with isImmediate true, and the
     * bitmap is set only if it is cached. That call is posted back onto the view's queue as a
     * non-immediate one, so the background changes after get returns. When the image is cached,
     * the posted call sets it. When it is not, the posted call sees a null bitmap and does
     * nothing, and the later network callback sets it.
     */
    protected void loadImage(final LinearLayout view, String imageUrl) {
        ImageLoader loader = NetworkSingleton.getInstance(this).getImageLoader();
        loader.get(imageUrl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                if (isImmediate) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            onResponse(response, false);
                        }
                    });
                    return;
                }

                // A null bitmap leaves the current background unchanged.
                if (response.getBitmap() != null) {
                    BitmapDrawable dr = new BitmapDrawable(getResources(), response.getBitmap());
                    // setBackground only exists from API 16; older versions use the deprecated
                    // setBackgroundDrawable.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        view.setBackground(dr);
                    }
                    else{
                        view.setBackgroundDrawable(dr);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only printed, and the layout keeps whatever background it had.
                error.printStackTrace();
            }
        });
    }


    protected int getNavigationIconDrawable() {
        return R.drawable.livepage5_close;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item without acting on it.
        return true;
    }

    public static String getYouTudeImage(String url)
    {
        Log.d(TAG, url);
        String vId = "";
        if(url != null && url.trim().length() > 0 && url.startsWith("http"))
        {

            String expression = "^.*((youtu.be\\/)|(v\\/)|(\\/u\\/w\\/)|(embed\\/)|(watch\\?))\\??v?=?([^#\\&\\?]*).*";
            Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(url);
            if(matcher.matches()){
                String candidateId = matcher.group(7);
                // A captured id of any other length is rejected, so vId stays empty and the
                // returned URL has nothing between "vi/" and "/default.jpg".
                if(candidateId != null && candidateId.length() == 11)
                    vId = candidateId;
            }
        }

        return "http://img.youtube.com/vi/"+vId+"/"+"default.jpg";
    }
}
