// Stand-in for the MoPub SDK (com.mopub.mobileads): not the vendor's code. The app open is noted
// in memory only; nothing is reported anywhere.
package com.mopub.mobileads;

import android.content.Context;

/**
 * Notes the app's first open in this process.
 */
public class MoPubConversionTracker {
    private static boolean reported;

    public void reportAppOpen(Context context) {
        synchronized (MoPubConversionTracker.class) {
            reported = true;
        }
    }
}
