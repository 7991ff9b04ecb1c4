/*
 * Describes one on-demand category by id, name, description and thumbnail URL; with getters only,
 * its fields are filled by reflection from JSON keys of the same names.
 */
package com.dr.objects;

import java.io.Serializable;

/**
 * An on-demand category, parsed from JSON.
 */
public class OnDemandCategoryObj implements Serializable {

    private String id;
    private String name;
    private String description;
    private String thumbnail_image_url;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getThumbnail_image_url() {
        return thumbnail_image_url;
    }
}
