/*
 * Serializable holder for one on-demand program: its id, name, description, category id, Facebook
 * id, stream URLs, image URLs and its like and share counts. There are two sets of stream URLs.
 * One has high, medium, low and adaptive entries, and the other has high, medium and low entries
 * marked for Android. Nothing here chooses between them; a caller picks the getter for the quality
 * it wants. Every field is a String and starts as null. Each getter and setter only reads or
 * replaces its own field, with no checks, trimming or defaults.
 */
package com.dr.objects;

import java.io.Serializable;

public class OnDemandProgramObj implements Serializable {
	
	private String id;
	private String name;
	private String description;
	/**
	 * Category this program belongs to; its getter and setter come last in the class rather than
	 * in field order.
	 */
	private String odCategoryId;
	private String facebookId;
	private String high_url;
	private String medium_url;
	/**
	 * Lowest-quality general stream; null if not supplied, and no fallback to another quality is
	 * made here.
	 */
	private String low_url;
	private String adaptive_url;
	private String android_high_url;
	private String android_medium_url;
	private String android_low_url;
	private String thumbnail_image_url;
	private String player_image_url;
	/**
	 * Counts are kept as text, so a caller needing a number must parse them; nothing here checks
	 * that they are numeric.
	 */
	private String likes;
	private String shares;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getFacebookId() {
		return facebookId;
	}
	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}
	public String getHigh_url() {
		return high_url;
	}
	public void setHigh_url(String high_url) {
		this.high_url = high_url;
	}
	public String getMedium_url() {
		return medium_url;
	}
	public void setMedium_url(String medium_url) {
		this.medium_url = medium_url;
	}
	public String getLow_url() {
		return low_url;
	}
	public void setLow_url(String low_url) {
		this.low_url = low_url;
	}
	public String getAdaptive_url() {
		return adaptive_url;
	}
	public void setAdaptive_url(String adaptive_url) {
		this.adaptive_url = adaptive_url;
	}
	public String getAndroid_high_url() {
		return android_high_url;
	}
	public void setAndroid_high_url(String android_high_url) {
		this.android_high_url = android_high_url;
	}
	public String getAndroid_medium_url() {
		return android_medium_url;
	}
	public void setAndroid_medium_url(String android_medium_url) {
		this.android_medium_url = android_medium_url;
	}
	public String getAndroid_low_url() {
		return android_low_url;
	}
	public void setAndroid_low_url(String android_low_url) {
		this.android_low_url = android_low_url;
	}
	public String getThumbnail_image_url() {
		return thumbnail_image_url;
	}
	public void setThumbnail_image_url(String thumbnail_image_url) {
		this.thumbnail_image_url = thumbnail_image_url;
	}
	public String getPlayer_image_url() {
		return player_image_url;
	}
	public void setPlayer_image_url(String player_image_url) {
		this.player_image_url = player_image_url;
	}
	public String getLikes() {
		return likes;
	}
	public void setLikes(String likes) {
		this.likes = likes;
	}
	public String getShares() {
		return shares;
	}
	public void setShares(String shares) {
		this.shares = shares;
	}
	public String getOdCategoryId() {
		return odCategoryId;
	}

	public void setOdCategoryId(String odCategoryId) {
		this.odCategoryId = odCategoryId;
	}
}
