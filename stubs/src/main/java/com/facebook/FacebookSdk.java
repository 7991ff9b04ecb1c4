// Stand-in for the Facebook SDK (com.facebook): not the vendor's code. Sign-in, app events and
// app links are answered inside the process, with no network.
package com.facebook;

import android.content.Context;

/**
 * Keeps the application context the other stand-in parts may use.
 */
public final class FacebookSdk {
    private static Context applicationContext;

    private FacebookSdk() {
    }

    /**
     * Remembers the application context; called once from the Application's onCreate.
     */
    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
