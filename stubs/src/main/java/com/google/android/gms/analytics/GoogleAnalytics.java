// Stand-in for Google Play services Analytics (com.google.android.gms.analytics): not Google's
// code. Nothing leaves the process: trackers keep what they are sent in memory.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Makes {@link Tracker}s.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * @param configResId the tracker's configuration resource (not read by the stand-in)
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
