package com.velritra.radio;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mopub.mobileads.MoPubConversionTracker;
import com.velritra.radio.util.Utils;

/**
 * The {@link android.app.Application} class for our application. Whenever the application process is created, this
 * class is instantiated and retained for the lifespan of the process.
 */
public class VelritraApplication extends Application {
    // Log tag.
    private static final String TAG = Utils.makeLogTag(VelritraApplication.class);

    // The global {@link Tracker} (using Google Analytics).
    private Tracker mTracker;

    /**
     * Runs before any activity is created, so both SDKs are set up before any screen uses them.
     */
    @Override
    public void onCreate() {


        // The superclass must run first, before the SDK calls below.
        super.onCreate();

        new MoPubConversionTracker().reportAppOpen(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    /**
     * Gets the default {@link Tracker} for this application.
     *
     * @return the default Google Analytics tracker
     */
    synchronized public Tracker getTracker() {
        // Lazy creation under the method's lock makes every caller share one tracker per process,
        // even when called from several threads.
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.google_analytics_tracker);
        }

        return mTracker;
    }

    /**
     * Tags a screen view with the log tag as its name, and takes campaign fields from the utm_
     * query parameters of the fixed URL.
     */
    private void googleCampaign(){
        Tracker mTracker = getTracker();
// Set screen name.
        mTracker.setScreenName(TAG);

// Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder()
                        .setCampaignParamsFromUrl("http://examplepetstore.com/index.html?utm_source=email&utm_medium=email_marketing&utm_campaign=summer&utm_content=email_variation_1")
                        .build()
        );
    }
}
