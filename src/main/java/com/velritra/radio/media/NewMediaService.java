/*
 * Runs as a started service that takes numeric commands through the intent action and answers with
 * in-app local broadcasts on MEDIA_BROADCAST, putting the kind of reply in the BROADCAST_TYPE
 * extra. onStartCommand parses the action and dispatches on it. START_UP_ACTION posts a start-up
 * request; its result is stored in AppState before a success or error reply is broadcast.
 * CUST_REFRESH_ACTION posts a customer-status request that updates that stored start-up object.
 * Both requests go through the shared Volley queue, so their callbacks arrive after onStartCommand
 * has returned.
 */
package com.velritra.radio.media;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dr.objects.CustomerStatus;
import com.dr.objects.LRScheduleObj;
import com.dr.objects.OnDemandProgramObj;
import com.dr.objects.StartUpObj;
import com.velritra.radio.R;
import com.velritra.radio.network.NetworkSingleton;
import com.velritra.radio.network.PostRequest;
import com.velritra.radio.objects.AppState;
import com.velritra.radio.util.Installation;
import com.velritra.radio.util.Utils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class NewMediaService extends Service implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Every broadcast built in this service uses this action, so receivers register for it and
     * switch on BROADCAST_TYPE.
     */
    public static final String MEDIA_BROADCAST = "media.broadcast";

    /**
     * Command codes travel as the decimal string of the intent action and are parsed in
     * onStartCommand. Some share numbers with the reply codes below: SEEK_ACTION and PAUSE_REPLY
     * are both 203, and NEXT_ACTION and MEDIA_STATUS_REPLY are both 204. They stay apart because
     * commands ride in the action and replies in the BROADCAST_TYPE extra.
     */
    public static final int PLAY_ACTION = 102;
    public static final int PAUSE_ACTION = 103;
    public static final int CONTINUE_ACTION = 105;
    public static final int SEEK_ACTION = 203;
    public static final int START_UP_ACTION = 100;
    public static final int NEXT_ACTION = 204;
    public static final int PREV_ACTION = 205;
    public static final int SEND_MEDIA_STATUS_ACTION = 104;
    public static final int SHOW_NOTIFICATION_ACTION = 10000;
    public static final int HIDE_NOTIFICATION_ACTION = 10001;
    public static final int SHUT_DOWN_ACTION = 10002;
    public static final int CUST_REFRESH_ACTION = 101;
    public static final int TOGGLE_PLAY_NOTIFICATION_ACTION = 10003;

    /**
     * Values for the BROADCAST_TYPE extra of MEDIA_BROADCAST; START_UP_REPLY and
     * START_UP_ERROR_REPLY are sent by the two callbacks in fetchStartUp.
     */
    public static final int PLAY_REPLY = 202;
    public static final int PAUSE_REPLY = 203;
    public static final int MEDIA_STATUS_REPLY = 204;
    public static final int START_UP_REPLY = 200;
    public static final int START_UP_ERROR_REPLY = 300;

    public static final int PLAY_STATE = 2;
    public static final int PAUSE_STATE = 1;
    public static final int SILENT_STATE = 0;
    public static final int ERROR_STATE = 3;

    /**
     * Values for the PLAY_ACTION_MODE extra of a play command.
     */
    public static final int LR_MODE= 0;
    public static final int OD_MODE= 1;
    public static final int DL_MODE= 2;
    public static final int PL_MODE= 3;

    /**
     * Further BROADCAST_TYPE values, numbered apart from the reply codes.
     */
    public static final int PROGRESS_BROADCAST = 3001;
    public static final int ERROR_BROADCAST = 3003;

    public static final String PLAY_ACTION_MODE = "play_action_mode";
    public static final String BROADCAST_TYPE = "broadcast_type";
    public static final String MEDIA_OBJECT = "media_object";

    private static final String TAG = Utils.makeLogTag(NewMediaService.class);

    private MediaPlayer m_Player;
    private MediaListener m_MediaListener;
    private WifiManager.WifiLock m_WifiLock;
    private AudioManager m_AudioManager;
    private SharedPreferences m_Pref;
    private NotificationHandler m_Notification;
    /**
     * Created when the service instance is constructed, so it binds to the looper of that thread,
     * which is the main thread for a service.
     */
    private Handler m_Handler = new Handler();
    private Date startTime;
    private Date stopTime;

    private boolean audioFocusChanged;
    private int media_service_state;
    private LRScheduleObj live_radio;
    private odMedia od_media;

    private int playing_mode;



    /**
     * Returning null means clients cannot bind; the service is driven only by start commands.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        // A null intent has no action to parse, so it is ignored.
        if (intent == null) {
            return START_NOT_STICKY;
        }

        // The action must be the decimal text of a command code, as String.valueOf produces;
        // Integer.parseInt throws NumberFormatException for any other action or a missing one.
        // Codes with no case fall through the switch and do nothing.
        switch(Integer.parseInt(intent.getAction())) {
            case CUST_REFRESH_ACTION:
                updateCustomerStatus();
                break;
            case START_UP_ACTION:
                fetchStartUp();
                break;

            case PLAY_ACTION:
                // Defaults to LR_MODE when the extra is absent.
                int mode = intent.getIntExtra(PLAY_ACTION_MODE, LR_MODE);

        }
        return START_NOT_STICKY;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                break;

        }
    }

    /**
     * The customer id comes from the "shared_pref" preferences under "radio_user_id" and falls
     * back to an empty string when no user is saved; the device id comes from Installation. On
     * success the parsed StartUpObj is stored in AppState before START_UP_REPLY is broadcast, so a
     * receiver reacting to the reply can already read it. Any Volley error is printed and answered
     * with START_UP_ERROR_REPLY instead.
     */
    private void fetchStartUp(){
        final String URL = Utils.getUrl(getApplicationContext()) + getResources().getString(R.string.fetch_start_up);

        Map<String, String> params = new HashMap<String, String>();
        SharedPreferences pref = getSharedPreferences("shared_pref", Context.MODE_PRIVATE);
        params.put(getResources().getString(R.string.param_cust_id),pref.getString("radio_user_id",""));
        params.put(getResources().getString(R.string.param_device_id),Installation.id(getApplicationContext()));
        params.put(getResources().getString(R.string.param_device_token),"12345");
        params.put(getResources().getString(R.string.param_device_type),"0");

        PostRequest postRequest = new PostRequest<StartUpObj>(TAG, URL,
                StartUpObj.class, null, params,
                new Response.Listener<StartUpObj>() {
                    @Override
                    public void onResponse(StartUpObj startUpObj) {
                        AppState.setStartUpObj(startUpObj);
                        Intent intent = new Intent(MEDIA_BROADCAST);
                        intent.putExtra(BROADCAST_TYPE, START_UP_REPLY);
                        sendIntentMsg(intent);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Intent intent = new Intent(MEDIA_BROADCAST);
                intent.putExtra(BROADCAST_TYPE, START_UP_ERROR_REPLY);
                sendIntentMsg(intent);
            }
        });

        // The request only runs after this method returns; nothing here waits on it.
        NetworkSingleton.getInstance(getApplication()).addToRequestQueue(postRequest);
    }

    /**
     * Refreshes only the customer status inside the start-up object held by AppState, so that
     * object must already be stored, as the success path of fetchStartUp does. Neither outcome
     * broadcasts anything: success updates the object in place, and an error is only printed.
     */
    private void updateCustomerStatus(){
        final String URL = Utils.getUrl(getApplicationContext()) + getResources().getString(R.string.fetch_customer_status);

        Map<String, String> params = new HashMap<String, String>();
        SharedPreferences pref = getSharedPreferences("shared_pref", Context.MODE_PRIVATE);
        params.put(getResources().getString(R.string.param_cust_id),pref.getString("radio_user_id",""));

        PostRequest postRequest = new PostRequest<CustomerStatus>(TAG, URL,
                CustomerStatus.class, null, params,
                new Response.Listener<CustomerStatus>() {
                    @Override
                    public void onResponse(CustomerStatus s) {
                        AppState.getStartUpObject().setCustomerStatus(s);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });

        NetworkSingleton.getInstance(getApplication()).addToRequestQueue(postRequest);
    }

    /**
     * LocalBroadcastManager delivers only to receivers registered in this app's process, not
     * system-wide.
     */
    private void sendIntentMsg(Intent intent){
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void playLive(){

    }

    private void playOD(){

    }

    private class MediaListener implements MediaPlayer.OnBufferingUpdateListener,
            MediaPlayer.OnErrorListener,MediaPlayer.OnInfoListener,
            MediaPlayer.OnCompletionListener,
            MediaPlayer.OnPreparedListener,MediaPlayer.OnSeekCompleteListener{
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            return false;
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            return false;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {

        }

        @Override
        public void onPrepared(MediaPlayer mp) {
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {

        }

    }

    /**
     * A plain data holder with public fields and no behaviour; hasNext and hasPrev are kept as
     * separate flags rather than derived from odCurrentTrack and the array length.
     */
    class odMedia{
        public int position;
        public int duration;
        public int bufferedPercentage;
        public boolean hasNext;
        public boolean hasPrev;
        public OnDemandProgramObj[] onDemandProgramObjs;
        public int odCurrentTrack;
        public boolean isLocalList;

    }

    /**
     * Gathers state, schedule entry, playing mode and on-demand state into one holder;
     * currentMediaObject is typed Object, so readers must cast it.
     */
    class MediaObject{
        public Object currentMediaObject;
        public int mediaServiceState;
        public LRScheduleObj lrScheduleObj;
        public int playingMode;
        public odMedia od_media;
    }
}
