// Stand-in for Google Play services Analytics (com.google.android.gms.analytics): not Google's
// code.
package com.google.android.gms.analytics;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Builders of the hits a {@link Tracker} is sent.
 */
public class HitBuilders {
    /**
     * A screen view, with the campaign fields taken from a URL.
     */
    public static class ScreenViewBuilder {
        private final Map<String, String> params = new HashMap<>();

        public ScreenViewBuilder() {
            params.put("hitType", "screenview");
        }

        /**
         * Takes every utm_ query parameter of url, e.g. utm_source, as a campaign field.
         */
        public ScreenViewBuilder setCampaignParamsFromUrl(String url) {
            Uri uri = Uri.parse(url);
            for (String name : uri.getQueryParameterNames()) {
                if (name.startsWith("utm_")) {
                    params.put(name, uri.getQueryParameter(name));
                }
            }
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }
}
