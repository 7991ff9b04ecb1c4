/*
 * Shared string keys and integer codes; as interface fields they are implicitly public static
 * final, so code reads them as Commons.NAME. In Utils, SHARED_PREF names the private preferences
 * file that holds the REGISTRATION_ID, APP_VERSION and APP_LAST_VERSION_UPDATE entries, and
 * IMAGE_FOLDER and MEDIA_FOLDER name the app-private directories that image and media files are
 * read from and deleted in.
 */
package com.velritra.radio.util;

public interface Commons {
    String REGISTRATION_ID = "registration_id";
    String APP_VERSION = "app_version";
    String SHARED_PREF = "shared_pref";
    String SCREEN_TYPE = "screen_type";
    String VELRITRA_USER_ID = "radio_user_id";
    String USER_ID = "user_id";
    String USER_NAME = "user_name";
    String USER_DISPLAY_NAME = "user_display_name";
    String PIN = "pin";
    String STREAM_QUALITY = "stream_quality";
    String APP_NEW_VERSION = "app_new_version";
    String APP_LAST_VERSION_UPDATE = "app_last_version_update";
    String IMAGE_FOLDER = "images";
    String MEDIA_FOLDER = "media";
    String AUTH_TYPE = "auth_type";
    String PIC_URL = "user_pic_url";
    String THUMBNAIL_POSTFIX = "_t";
    String PLAYER_IMAGE_POSTFIX = "_p";
    String LR_DEFAULT_STATION = "lr_default_station";
    String MEDIA_OBJECT = "media_object";
    String MEDIA_TYPE = "media_type";
    String CONFIRM_PIN_TAG = "confirm_req";
    String DELETE_PIN_TAG = "delete_req";
    String DOWNLOAD_REQ = "download_req";
    String GENERAL_NOTIFICATION = "general_notification";
    String LOGIN_REQ_TAG = "log_req";
    String VOICEBOX_REQ_TAG = "voicebox_req";
    String PUSH_NOT_MSG = "message";
    String PUSH_NOT_BUNDLE = "not_bundle";
    String PUSH_NOT_TYPE = "not_type";
    String SHOWS_SCREEN = "shows";
    String POLLS_SCREEN = "polls";
    String CONTEST_SCREEN = "contests";
    String EVENT_SCREEN = "events";
    String NETWORK_STATUS = "network_status";

    /**
     * Push types, stream qualities and auth modes each use consecutive codes from 0. The groups
     * reuse the same numbers, so a value only has meaning together with its group.
     */
    int PUSH_GEN_NOT = 0;
    int PUSH_LR_MSG = 1;
    int PUSH_OD_MSG = 2;

    int HIGH_STREAM_QUALITY = 0;
    int MED_STREAM_QUALITY = 1;
    int LOW_STREAM_QUALITY = 2;

    int NO_AUTH_MODE = 0;
    int AUTH_FB_MODE = 1;
    int AUTH_GP_MODE = 2;
    int AUTH_R8_MODE = 3;

    /**
     * Here enabled is 1 and disabled is 0, so a stored 0 reads as disabled.
     */
    int GEN_NOT_ENABLED = 1;
    int GEN_NOT_DISABLED = 0;

}
