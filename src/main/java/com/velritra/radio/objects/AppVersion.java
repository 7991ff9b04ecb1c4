/*
 * Serializable bean for the Android and iOS API version strings, whose accessors read and write
 * androidVersion and iosVersion.
 */
package com.velritra.radio.objects;

import java.io.Serializable;

public class AppVersion implements Serializable{
	private String androidVersion, iosVersion;
	
	public String getAndroidApiVersion(){ return androidVersion; }
	
	public void setAndroidApiVersion(String versionNumber){ this.androidVersion = versionNumber; }
	
	public String getIosApiVersion(){ return iosVersion; }
	
	public void setIosApiVersion(String versionNumber){ this.iosVersion = versionNumber; }
}
