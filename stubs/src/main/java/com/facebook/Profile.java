// Stand-in for the Facebook SDK (com.facebook): not the vendor's code.
package com.facebook;

import android.net.Uri;

/**
 * The public profile of the signed-in Facebook user.
 */
public class Profile {
    private static Profile currentProfile;

    private final String id;
    private final String firstName;
    private final String name;
    private final Uri linkUri;

    public Profile(String id, String firstName, String name, Uri linkUri) {
        this.id = id;
        this.firstName = firstName;
        this.name = name;
        this.linkUri = linkUri;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    /**
     * Only stores it in memory, unlike the SDK, which also persists it and notifies trackers.
     */
    public static void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getName() {
        return name;
    }

    public Uri getLinkUri() {
        return linkUri;
    }
}
