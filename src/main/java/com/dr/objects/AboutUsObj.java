/*
 * Holds the about-us page as received: a banner image, title and description, the body text and
 * three social links, each kept as a plain string. With no setters or constructor, the fields can
 * only be filled by reflection, as a plain Gson does, so each field name must equal its JSON key.
 */
package com.dr.objects;

import java.io.Serializable;

/**
 * The about-us page: banner, body text and social links.
 */
public class AboutUsObj implements Serializable {

    private String banner_image_url;
    private String banner_title;
    private String banner_description;
    private String body;
    private String facebookUrl;
    private String googlePlusUrl;
    private String twitterUrl;

    public String getBanner_image_url() {
        return banner_image_url;
    }

    public String getBanner_title() {
        return banner_title;
    }

    public String getBanner_description() {
        return banner_description;
    }

    public String getBody() {
        return body;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public String getGooglePlusUrl() {
        return googlePlusUrl;
    }

    public String getTwitterUrl() {
        return twitterUrl;
    }
}
