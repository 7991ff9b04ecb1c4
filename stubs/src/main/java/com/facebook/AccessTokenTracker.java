// Stand-in for the Facebook SDK (com.facebook): not the vendor's code.
package com.facebook;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Hears every change of {@link AccessToken#getCurrentAccessToken()} from the moment it is made.
 * Trackers are held weakly, so one dropped with its screen stops hearing.
 */
public abstract class AccessTokenTracker {
    private static final List<WeakReference<AccessTokenTracker>> trackers = new ArrayList<>();

    public AccessTokenTracker() {
        synchronized (trackers) {
            trackers.add(new WeakReference<>(this));
        }
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
                                                        AccessToken currentAccessToken);

    static void notifyTrackers(AccessToken oldAccessToken, AccessToken currentAccessToken) {
        List<AccessTokenTracker> live = new ArrayList<>();
        synchronized (trackers) {
            for (int i = trackers.size() - 1; i >= 0; i--) {
                AccessTokenTracker tracker = trackers.get(i).get();
                if (tracker == null) {
                    trackers.remove(i);
                } else {
                    live.add(0, tracker);
                }
            }
        }
        for (AccessTokenTracker tracker : live) {
            tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
        }
    }
}
