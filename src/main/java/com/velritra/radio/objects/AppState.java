/*
 * Process-wide static holder for the startup object and the device token, set up in a static block
 * so both start non-null until a setter passes null. It also carries auth-mode codes and key names
 * for stored user details.
 */
package com.velritra.radio.objects;

import com.dr.objects.StartUpObj;

public class AppState {
	
	private static StartUpObj startUpObj;
	private static String deviceToken;
	
	public static final int NO_AUTH_MODE = 0;
	public static final int AUTH_FB_MODE = 1;
	public static final int AUTH_GP_MODE = 2;
	public static final int AUTH_R8_MODE = 3;
	
	public static String AUTH_TYPE = "auth_type";
	public static String USER_ID = "user_id";
	public static String USER_DISPLAY_NAME = "user_display_name";
	public static String USER_NAME = "user_name";
	public static String PIC_URL = "user_pic_url";
	
	public static boolean didPlayedBefore = false; 
	
	static{
		startUpObj = new StartUpObj();
		deviceToken = "";
	}
	
	public static StartUpObj getStartUpObject(){
		return AppState.startUpObj;
	}
	
	public static void setStartUpObj(StartUpObj obj){
		startUpObj = obj;
	}
	
	public static String getDeviceToken(){
		return AppState.deviceToken;
	}
	
	public static void setDeviceToken(String token){
		deviceToken = token;
	}
}
