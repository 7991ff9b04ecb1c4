// Stand-in for Google Play services Analytics (com.google.android.gms.analytics): not Google's
// code. Hits are kept in memory only.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps each hit it is sent, tagged with the current screen name.
 */
public class Tracker {
    private final List<Map<String, String>> hits = new ArrayList<>();
    private String screenName;

    Tracker() {
    }

    public synchronized void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (screenName != null) {
            hit.put("screenName", screenName);
        }
        hits.add(hit);
    }
}
