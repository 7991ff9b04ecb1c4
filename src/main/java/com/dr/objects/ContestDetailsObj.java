/*
 * Serializable holder for one contest's title, description, caption, thumbnail and banner image
 * URLs, gallery image URLs and video URL. EventDetailsActivity reads it from the intent extra
 * "object" when the screen type is "contests", and passes it on in another intent to
 * ImageSlideActivity. Both steps depend on it being Serializable. The gallery and video URL have
 * getters but no setters here, so they stay null unless something fills the fields another way.
 */
package com.dr.objects;

import java.io.Serializable;
import java.util.ArrayList;

public class ContestDetailsObj implements Serializable{

	private String id;
	private String contestTitle;
	private String contestDesc;
	private String contestCaption;
	private String thumbnail_image_url;
	private String banner_image_url;
	/**
	 * Image URLs of the contest's slides, and the URL of its video (may be null).
	 */
	private ArrayList<String> contestGallery;
	private String videoUrl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContestTitle() {
		return contestTitle;
	}

	public void setContestTitle(String contestTitle) {
		this.contestTitle = contestTitle;
	}

	public String getContestDesc() {
		return contestDesc;
	}

	public void setContestDesc(String contestDesc) {
		this.contestDesc = contestDesc;
	}

	public String getContestCaption() {
		return contestCaption;
	}

	public void setContestCaption(String contestCaption) {
		this.contestCaption = contestCaption;
	}

	public String getThumbnail_image_url() {
		return thumbnail_image_url;
	}

	public void setThumbnail_image_url(String thumbnail_image_url) {
		this.thumbnail_image_url = thumbnail_image_url;
	}

	public String getBanner_image_url() {
		return banner_image_url;
	}

	public void setBanner_image_url(String banner_image_url) {
		this.banner_image_url = banner_image_url;
	}

	/**
	 * Returns the stored list itself, not a copy, and it may be null; EventDetailsActivity checks
	 * for null and for size above zero before it reads entry 0.
	 */
	public ArrayList<String> getContestGallery() {
		return contestGallery;
	}

	public String getVideoUrl() {
		return videoUrl;
	}
}
