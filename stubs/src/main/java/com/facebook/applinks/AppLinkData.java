// Stand-in for the Facebook SDK (com.facebook.applinks): not the vendor's code. There is no
// install-referral service, so no deferred app link exists and the handler is told so (null).
package com.facebook.applinks;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * The data of an app link that brought the user to the app.
 */
public class AppLinkData {
    /**
     * Receives the deferred app link, or null when there is none.
     */
    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private final Bundle argumentBundle;

    private AppLinkData(Bundle argumentBundle) {
        this.argumentBundle = argumentBundle;
    }

    /**
     * Answers on the main thread; this stand-in holds no deferred link, so it answers null.
     */
    public static void fetchDeferredAppLinkData(Context context, final CompletionHandler handler) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onDeferredAppLinkDataFetched(null);
            }
        });
    }

    public Bundle getArgumentBundle() {
        return argumentBundle;
    }
}
