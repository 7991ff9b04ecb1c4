// Stand-in for the Facebook SDK (com.facebook.appevents): not the vendor's code. Events are
// kept in this process only; nothing is sent anywhere.
package com.facebook.appevents;

import android.content.Context;

/**
 * Counts app activations; the app is active between activateApp and deactivateApp.
 */
public class AppEventsLogger {
    private static int activations;
    private static boolean active;

    public static synchronized void activateApp(Context context) {
        activations++;
        active = true;
    }

    public static synchronized void deactivateApp(Context context) {
        active = false;
    }
}
