/*
 * Describes a radio jockey: name, description, thumbnail and banner URLs, and three social-page
 * URLs. It has only getters, so a reflective JSON parse fills it, and it is Serializable so that
 * the host list of an LRScheduleObj can travel with its show.
 */
package com.dr.objects;

import java.io.Serializable;

/**
 * A radio jockey with the links to their social pages.
 */
public class RJsObj implements Serializable {

    private String name;
    private String description;
    private String thumbnail_image_url;
    private String banner_image_url;
    private String facebook_url;
    private String google_url;
    private String twitter_url;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getThumbnail_image_url() {
        return thumbnail_image_url;
    }

    public String getBanner_image_url() {
        return banner_image_url;
    }

    public String getFacebook_url() {
        return facebook_url;
    }

    public String getGoogle_url() {
        return google_url;
    }

    public String getTwitter_url() {
        return twitter_url;
    }
}
