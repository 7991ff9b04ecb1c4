/*
 * Runs audio playback as a started Android service. Each command arrives as an intent whose action
 * string holds a numeric code, and each result leaves as a local broadcast on the general, live
 * radio or on-demand channel, with a reply code in the BROADCAST_TYPE extra. One MediaPlayer
 * serves both live radio and on-demand lists; mPlayingMode and mPlayerState record which mode owns
 * it and whether it is silent, preparing or playing, and the listener callbacks advance them.
 * Volley POST requests fetch startup data, schedules and program details, and one handler times
 * progress ticks, schedule updates and view uploads.
 */
package com.velritra.radio.media;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dr.objects.CustomerStatus;
import com.dr.objects.LiveRadioWithScheduleObj;
import com.dr.objects.OnDemandProgramObj;
import com.dr.objects.ResponseObj;
import com.dr.objects.StartUpObj;
import com.velritra.radio.R;
import com.velritra.radio.database.DownloadDataObject;
import com.velritra.radio.database.ViewsDBHander;
import com.velritra.radio.database.ViewsDataObject;
import com.velritra.radio.network.NetworkSingleton;
import com.velritra.radio.network.PostRequest;
import com.velritra.radio.objects.AppState;
import com.velritra.radio.util.Commons;
import com.velritra.radio.util.Installation;
import com.velritra.radio.util.Utils;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Commands must carry their code as the intent's action string in decimal, because onStartCommand
 * parses it with Integer.parseInt; binding is not supported, so clients only start the service and
 * listen for broadcasts.
 */
public class MediaService extends Service implements OnAudioFocusChangeListener {
    private static final String TAG = Utils.makeLogTag(MediaService.class);
    /**
     * Action codes and reply codes are separate spaces and may share values (this is 2, as is
     * START_UP_REPLY); the direction, intent action or broadcast type, tells them apart.
     */
    public final static int CUST_REFRESH__ACTION = 2;
    // Live radio and on-demand actions
    public final static int PLAY_LR_ACTION = 100;
    public final static int PAUSE_LR_ACTION = 101;
    public final static int SEND_LR_STATUS_ACTION = 102;
    public final static int CONTINUE_LR_ACTION = 103;
    public final static int REFRESH_LR_ACTION = 104;
    public final static int CHANGE_STATION_LR_ACTION = 105;
    public final static int PLAY_OD_ACTION = 200;
    public final static int PAUSE_OD_ACTION = 201;
    public final static int CONTINUE_OD_ACTION = 202;
    public final static int SEEK_OD_ACTION = 203;
    public final static int NEXT_OD_ACTION = 204;
    public final static int PREV_OD_ACTION = 205;
    public final static int SEND_OD_STATUS_ACTION = 206;
    public final static int AUTO_CHANGE_TRACK_ACTION = 207;
    public final static int SEND_STATUS_ACTION = 300;
    public final static int MEDIA_QUALITY_CHANGE_ACTION = 301;
    public final static int PAUSE_PLAYER_ACTION = 302;
    // Live radio and on-demand replies
    public final static int PLAY_LR_REPLY = 1000;
    public final static int PAUSE_LR_REPLY = 1001;
    public final static int LR_STATUS_REPLY = 1002;
    public final static int CONTINUE_LR_REPLY = 1003;
    public final static int PLAY_OD_REPLY = 2000;
    public final static int PAUSE_OD_REPLY = 2001;
    public final static int SEEK_OD_REPLY = 2002;
    public final static int NEXT_OD_REPLY = 2003;
    public final static int PREV_OD_REPLY = 2004;
    public final static int STATUS_OD_REPLY = 2005;
    public final static int CONTINUE_OD_REPLY = 2006;

    public final static int OD_PROGRESS_REPLY = 3001;
    public final static int STATUS_REPLY = 3002;
    public final static int ERROR_REPLY = 3003;
    public final static int INIT_LR_PLAYER_REPLY = 3004;
    public final static int INIT_OD_PLAYER_REPLY = 3005;
    public final static int NETWORK_STATUS_REPLY = 5001;

    public final static int START_UP_ACTION = 1;
    public final static int START_UP_REPLY = 2;
    public final static int START_UP_ERROR_REPLY = 3;
    //Notification ACTIONS
    public final static int SHOW_NOTIFICATION_ACTION = 10000;
    public final static int HIDE_NOTIFICATION_ACTION = 10001;
    public final static int SHUT_DOWN_ACTION = 10002;
    public final static int TOGGLE_PLAY_NOTIFICATION_ACTION = 10003;
    /**
     * Action strings of the three local broadcast channels. BROADCAST_TYPE names the int extra
     * that holds a reply code, and any status object travels in the "media_object" extra.
     */
    public static final String GENERAL_BROADCAST = "general.broadcast";
    public static final String LIVE_RADIO_BROADCAST = "live.radio.broadcast";
    public static final String ON_DEMAND_BROADCAST = "on.demand.broadcast";
    public static final String BROADCAST_TYPE = "broadcast_type";
    public static int DEVICE_DISPLAY_DENSITY;
    // Player modes and states
    public static final int ON_DEMAND_MODE = 0;
    public static final int LIVE_RADIO_MODE = 1;
    public static final int SILENT_MODE = 3;
    public static final int PLAYER_STATE_SILENT = 0;
    public static final int PLAYER_STATE_PREPARING = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    /**
     * Set only when a focus loss paused a playing player and cleared on the next focus gain, so a
     * gain resumes just what the loss interrupted.
     */
    private boolean audioFocusChanged;
    // Set when a quality change reset the paused on-demand player; stopPlaying clears it.
    private boolean odQualityReset;
    /**
     * Created lazily by initializePlayer on the first play and then reused for both modes;
     * stopPlaying resets it to the idle state so that a new data source can be set.
     */
    private MediaPlayer mPlayer;
    private int mPlayerState = PLAYER_STATE_SILENT;
    private int mPlayingMode = SILENT_MODE;
    /**
     * Filled by the schedule response. The entry at index 0 of its schedule list is the current
     * programme, which mLRProgress removes when that programme's end time passes.
     */
    private LiveRadioWithScheduleObj mLRObject;
    /**
     * Acquired in onPrepared once a stream starts and released in stopPlaying, so the Wi-Fi radio
     * stays up while a stream is being played.
     */
    private WifiLock wifiLock;
    private AudioManager audioManager;
    private RemoteController mRemoteController;
    private NotificationHandler mNotification;
    private MediaListener ml;
    /**
     * startTime is taken in onPrepared and stopTime in addView; a live view spans from one to the
     * other.
     */
    private Date startTime, stopTime;
    /**
     * Created with the service, so its callbacks run on that thread. selfDestruct sets it to null,
     * which is why the methods reached from teardown check it before use.
     */
    private Handler mHandler = new Handler();

    private SharedPreferences sPref;

    /**
     * Rebuilt for each PLAY_OD_ACTION and null before the first one, so status paths that may run
     * in live mode check it first.
     */
    private odState myOdState;

    /**
     * A single instance receives all six player callbacks and is the component that moves
     * mPlayerState out of PREPARING.
     */
    private class MediaListener implements OnBufferingUpdateListener,
            OnErrorListener, OnInfoListener, OnCompletionListener,
            OnPreparedListener, OnSeekCompleteListener {

        /**
         * Runs after prepareAsync finishes, both for a new live stream and for each on-demand
         * track.
         */
        @Override
        public void onPrepared(MediaPlayer mp) {
            startTime = new Date();

            mPlayer.start();
            // On-demand views are recorded here at start time, but not for downloaded files. Live
            // views are recorded when playback stops instead, so their start and end can both be
            // stored.
            if (mPlayingMode == ON_DEMAND_MODE && myOdState.mediaListType != odState.DOWNLOAD_LIST) {
                addView();
            }
            mPlayerState = PLAYER_STATE_PLAYING;
            wifiLock.acquire();

            // The reply goes out only after start(), so duration and position read in
            // sendPlayReply come from a started player.
            sendPlayReply();

        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {

            // Live streams report buffering as well, and there may be no on-demand state at that
            // point.
            if (myOdState != null) {
                myOdState.odBufferedPercentage = percent;
            }

        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            Log.d(TAG, "Media Player onCompletion executes");
            if (mPlayingMode == ON_DEMAND_MODE) {
                Log.d(TAG, "OnDemand: Stream Completed");
                // Stops the 100 ms progress ticks so that no ticks are sent for a finished track.
                mHandler.removeCallbacks(mODUpdateProgress);
                // Playlists and full on-demand lists advance to the next track automatically
                if ((myOdState.mediaListType == odState.PLAYLIST_LIST || myOdState.mediaListType == odState.ON_DEMAND_LIST_All) && myOdState.hasNext) {
                    playNextPrev(true);
                } else {
                    mPlayerState = PLAYER_STATE_SILENT;
                    if (mNotification.isNotificationShown()) {
                        mNotification.updateNotification(getApplicationContext(),
                                mPlayerState);
                    }
                    sendODStatus();
                }
            } else if (mPlayingMode == LIVE_RADIO_MODE) {
                // A live stream should not end, so reaching the end is treated as a dropped
                // connection: clients are told the player is being initialised and the stream is
                // prepared again.
                Intent broadCastIntent = new Intent(GENERAL_BROADCAST);
                broadCastIntent.putExtra(BROADCAST_TYPE, INIT_LR_PLAYER_REPLY);
                sendIntentMsg(broadCastIntent);
                playLive();
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.d(TAG, "What: " + String.valueOf(what) + " Extra: " + String.valueOf(extra));
            // Computed before mPlayerState is changed below, because that change would hide
            // whether the failure happened during preparation.
            boolean liveNotPrepared = mPlayingMode == LIVE_RADIO_MODE && mPlayerState == PLAYER_STATE_PREPARING;
            if (mPlayerState != PLAYER_STATE_SILENT) {
                Log.d(TAG, "What: " + String.valueOf(what) + " Extra: " + String.valueOf(extra));
                mPlayerState = PLAYER_STATE_SILENT;
                if (mNotification.isNotificationShown()) {
                    mNotification.updateNotification(getApplicationContext(),
                            mPlayerState);
                }
                // pause resets a live player or pauses an on-demand one and broadcasts the pause
                // reply, which then precedes the error reply.
                pause();
                sendPlayError();
            }
            // Returning false makes MediaPlayer call onCompletion after this. In live mode that
            // path ends in playLive, so an error of a stream that was playing leads straight to a
            // reconnect. A live stream that could not be prepared is left stopped (true), or an
            // unreachable stream would be prepared again without end; the user can play it again.
            // The non-silent check means only the first error of a playback sends an error reply.
            return liveNotPrepared;
        }

        /**
         * Reached after a SEEK_OD_ACTION, or a CONTINUE_OD_ACTION with a non-zero position, which
         * set PREPARING and removed the progress ticks; the player is started here even if it was
         * paused, and the ticks resume.
         */
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            mPlayerState = PLAYER_STATE_PLAYING;
            mPlayer.start();
            sendODStatus();
            mHandler.postDelayed(mODUpdateProgress, 100);
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // Returns false, so no info event is treated as handled.
            return false;
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        WifiManager wm = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // A full-mode Wi-Fi lock; it does nothing until onPrepared acquires it.
        wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");

        // The remote controller and the notification handler share one instance; it is registered
        // here and released in selfDestruct.
        mRemoteController = new RemoteController();
        mRemoteController.register(getApplicationContext());

        mNotification = new NotificationHandler(getPackageName(), mRemoteController);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        sPref = getSharedPreferences("shared_pref", Context.MODE_PRIVATE);

        telephonyManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Pauses and resumes on-demand playback around phone calls; onDestroy removes the listener
        // with LISTEN_NONE.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        // Starts the view upload loop at once, so views stored earlier are sent without waiting.
        mHandler.post(sendViews);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // As at destroy, answers still on their way are dropped: the handler is gone after
        // selfDestruct. The service then stops, so later commands reach a new one.
        NetworkSingleton.getInstance(this).cancelRequest(TAG);
        selfDestruct();
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        // handle cleanup here
        NetworkSingleton.getInstance(this).cancelRequest(TAG);
        // Only onDestroy stops call listening; the task-removed path relies on stopSelf leading
        // here.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        selfDestruct();
        super.onDestroy();
    }

    /**
     * Teardown shared by onTaskRemoved and onDestroy, so it can run twice. stopPlaying goes first,
     * while mHandler still exists and can drop the progress ticks; on a second pass the null check
     * skips the handler.
     */
    private void selfDestruct() {

        stopPlaying();
        if (mHandler != null) {
            mHandler.removeCallbacks(sendViews);
            mHandler.removeCallbacks(mLRProgress);
            mHandler.removeCallbacks(mLRRetry);
            mHandler = null;
        }
        mNotification.hideNotification(getApplicationContext());
        mRemoteController.release(getApplicationContext());
        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started only; binding throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Called only while mPlayer is null. The one listener is attached to every callback so that
     * state changes all pass through MediaListener.
     */
    private void initializePlayer() {
        mPlayer = new MediaPlayer();

        ml = new MediaListener();
        mPlayer.setOnPreparedListener(ml);
        mPlayer.setOnErrorListener(ml);
        mPlayer.setOnBufferingUpdateListener(ml);
        mPlayer.setOnCompletionListener(ml);
        mPlayer.setOnInfoListener(ml);
        mPlayer.setOnSeekCompleteListener(ml);
    }

    /**
     * Ends any current stream and leaves the player idle but reusable. mPlayingMode is kept, so a
     * later continue knows which mode to restart.
     */
    private void stopPlaying() {

        // A live view is recorded here, before stop(), because addView stores a view only while
        // isPlaying is still true.
        if (mPlayingMode == LIVE_RADIO_MODE) {
            addView();
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(mODUpdateProgress);
        }
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            // reset() is needed before the next setDataSource call. Every reset clears the quality
            // flag; the quality change branch sets it again just after calling this.
            mPlayer.reset();
            odQualityReset = false;
            if (wifiLock.isHeld()) {
                wifiLock.release();
            }

        }
    }

    /**
     * Pauses by mode. Live radio cannot resume in place, so it is stopped and later prepared again
     * by playLive; on demand keeps its position with MediaPlayer.pause. In SILENT_MODE the
     * on-demand reply branch is taken.
     */
    private void pause() {

        if (mPlayer != null) {
            if (mPlayingMode == LIVE_RADIO_MODE) {
                stopPlaying();
            } else {
                mPlayer.pause();
            }
        }
        mPlayerState = PLAYER_STATE_SILENT;
        Intent broadCastIntent;
        if (mPlayingMode == LIVE_RADIO_MODE) {
            broadCastIntent = new Intent(LIVE_RADIO_BROADCAST);
            broadCastIntent.putExtra(BROADCAST_TYPE, PAUSE_LR_REPLY);
        } else {
            mHandler.removeCallbacks(mODUpdateProgress);
            broadCastIntent = new Intent(ON_DEMAND_BROADCAST);
            broadCastIntent.putExtra(BROADCAST_TYPE, PAUSE_OD_REPLY);
        }
        sendIntentMsg(broadCastIntent);
    }

    /**
     * The pause reset the live player, so continuing means connecting to the stream again from the
     * current point of the broadcast.
     */
    private void continueLRPlay() {
        playLive();
    }

    private void continueODPlay() {
        // Resumes in place. It requires on-demand mode and an existing player, and otherwise only
        // logs. A player that a quality change reset prepares the track again with the new quality.
        if (mPlayingMode == ON_DEMAND_MODE && mPlayer != null) {
            if (odQualityReset) {
                playOnDemand();
            } else if (getAudioFocus()) {
                mPlayer.start();
                mPlayerState = PLAYER_STATE_PLAYING;
                Intent broadCastIntent = new Intent(ON_DEMAND_BROADCAST);
                broadCastIntent.putExtra(BROADCAST_TYPE, CONTINUE_OD_REPLY);
                MediaStatusObject msObj = new MediaStatusObject(myOdState, mPlayingMode, mPlayerState);
                broadCastIntent.putExtra("media_object", msObj);
                sendIntentMsg(broadCastIntent);
                mHandler.postDelayed(mODUpdateProgress, 100);
            } else {
                sendPlayError();
            }
        } else {
            Log.d(TAG, "ERROR ERROR ERROR: continueODPlay");
        }
    }

    /**
     * Prepares the current station's stream at the stored quality, which defaults to medium.
     * mLRObject must already hold a schedule response. If focus is refused, nothing is stopped and
     * an error reply is sent.
     */
    private void playLive() {

        if (getAudioFocus()) {

            if (mPlayer == null) {
                initializePlayer();
            } else {
                stopPlaying();
            }

            // PREPARING is set before prepareAsync so that onError can tell a stream that never
            // started from one that was playing.
            mPlayerState = PLAYER_STATE_PREPARING;
            mPlayingMode = LIVE_RADIO_MODE;

            try {
                switch (sPref.getInt("stream_quality", Commons.MED_STREAM_QUALITY)) {
                    case Commons.HIGH_STREAM_QUALITY:
                        mPlayer.setDataSource(mLRObject.getAndroid_high_url());
                        break;
                    case Commons.MED_STREAM_QUALITY:
                        mPlayer.setDataSource(mLRObject.getAndroid_med_url());
                        break;
                    case Commons.LOW_STREAM_QUALITY:
                        mPlayer.setDataSource(mLRObject.getAndroid_low_url());
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                mPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                sendPlayError();
            }
        } else {
            sendPlayError();
        }
    }

    /**
     * Prepares myOdState's current track: a downloaded file from internal storage, or a stream at
     * the stored quality. A program without a medium URL is fetched first, and the return leaves
     * the state PREPARING until getODProgram calls back here.
     */
    private void playOnDemand() {
        if (getAudioFocus()) {
            if (mPlayer == null) {
                initializePlayer();
            } else {
                stopPlaying();
            }

            mPlayerState = PLAYER_STATE_PREPARING;
            mPlayingMode = ON_DEMAND_MODE;

            try {
                if (myOdState.mediaListType == odState.DOWNLOAD_LIST) {
                    // Downloaded files are stored by program id, so program 42 is read from
                    // "42.mp3".
                    File file = Utils.getInternalMusicFile(getApplicationContext(),
                            myOdState.downloadPrograms[myOdState.odTrackNo].getProgramId() + ".mp3");
                    mPlayer.setDataSource(file.getAbsolutePath());
                } else {
                    // Programs without stream URLs are fetched first, then played from the response
                    if (myOdState.onDemandPrograms[myOdState.odTrackNo].getAndroid_medium_url() == null ||
                            myOdState.onDemandPrograms[myOdState.odTrackNo].getAndroid_medium_url().trim().length() == 0) {
                        getODProgram(myOdState.onDemandPrograms[myOdState.odTrackNo].getId());
                        return;
                    }

                    switch (sPref.getInt("stream_quality", Commons.MED_STREAM_QUALITY)) {
                        case Commons.HIGH_STREAM_QUALITY:
                            mPlayer.setDataSource(myOdState.onDemandPrograms[myOdState.odTrackNo].getAndroid_high_url());
                            break;
                        case Commons.MED_STREAM_QUALITY:
                            mPlayer.setDataSource(myOdState.onDemandPrograms[myOdState.odTrackNo].getAndroid_medium_url());
                            break;
                        case Commons.LOW_STREAM_QUALITY:
                            mPlayer.setDataSource(myOdState.onDemandPrograms[myOdState.odTrackNo].getAndroid_low_url());
                            break;
                    }
                }

                mPlayer.prepareAsync();
                // The status is sent right after prepareAsync, so clients see PREPARING;
                // onPrepared later sends the play reply.
                sendODStatus();
            } catch (Exception e) {
                e.printStackTrace();
                sendPlayError();
            }

        } else {
            sendPlayError();
        }
    }


    /**
     * Recomputes the neighbour flags from the list that matches the list type. Example: with 3
     * tracks and odTrackNo 2, hasNext is 2+1<3, which is false, and hasPrev is 1>=0, which is
     * true.
     */
    private void setNextPrev() {
        int totalLength = (myOdState.mediaListType == odState.DOWNLOAD_LIST) ? myOdState.downloadPrograms.length : myOdState.onDemandPrograms.length;
        myOdState.hasNext = (myOdState.odTrackNo + 1 < totalLength);
        myOdState.hasPrev = (myOdState.odTrackNo - 1 >= 0);
    }

    /**
     * The parameter is the direction: true moves forward, false moves back. With no on-demand
     * list, or at either end of it, nothing happens and no reply is sent.
     */
    private void playNextPrev(boolean hasNext) {
        if (myOdState == null) {
            return;
        }
        if (hasNext) {
            if (myOdState.hasNext) {
                myOdState.odTrackNo++;
                setNextPrev();
                playOnDemand();
            }
        } else {
            if (myOdState.hasPrev) {
                myOdState.odTrackNo--;
                setNextPrev();
                playOnDemand();
            }
        }
    }

    /**
     * Reports a started player. While the notification is shown, only the notification is
     * refreshed and nothing is broadcast. Otherwise the reply code comes from the last command, so
     * NEXT_OD_ACTION yields NEXT_OD_REPLY and PLAY_OD_ACTION yields PLAY_OD_REPLY.
     */
    private void sendPlayReply() {
        if (mNotification.isNotificationShown()) {
            showNotification();
            return;
        }

        Intent broadCastIntent = new Intent();
        MediaStatusObject msObj = new MediaStatusObject(mPlayingMode, mPlayerState);
        int broadcastReplyId = 0;
        if (mPlayingMode == LIVE_RADIO_MODE) {
            broadCastIntent.setAction(LIVE_RADIO_BROADCAST);
            broadcastReplyId = PLAY_LR_REPLY;
            msObj.object = mLRObject;
        } else if (mPlayingMode == ON_DEMAND_MODE) {
            broadCastIntent.setAction(ON_DEMAND_BROADCAST);
            broadcastReplyId = PLAY_OD_REPLY;
            switch (currentAction) {
                case CONTINUE_OD_ACTION:
                    broadcastReplyId = CONTINUE_OD_REPLY;
                    break;
                case AUTO_CHANGE_TRACK_ACTION:
                case NEXT_OD_ACTION:
                    broadcastReplyId = NEXT_OD_REPLY;
                    break;
                case PREV_OD_ACTION:
                    broadcastReplyId = PREV_OD_REPLY;
                    break;
            }
            myOdState.odDuration = mPlayer.getDuration();
            myOdState.odPosition = mPlayer.getCurrentPosition();
            msObj.object = myOdState;
            // On-demand progress ticks begin here, once duration and position can be read.
            mHandler.postDelayed(mODUpdateProgress, 100);
        }

        broadCastIntent.putExtra(BROADCAST_TYPE, broadcastReplyId);
        broadCastIntent.putExtra("media_object", msObj);
        sendIntentMsg(broadCastIntent);

        // Only a fresh play also goes out on the general channel; continue, next and previous
        // replies stay on the on-demand channel.
        if (broadcastReplyId == PLAY_LR_REPLY || broadcastReplyId == PLAY_OD_REPLY) {
            Intent generalIntent = new Intent(GENERAL_BROADCAST);
            generalIntent.putExtra(BROADCAST_TYPE, broadcastReplyId);
            sendIntentMsg(generalIntent);
        }
    }

    /**
     * With the notification shown, only the notification is refreshed. Otherwise ERROR_REPLY goes
     * to the general channel and to the current mode's channel, and on-demand progress ticks stop.
     */
    private void sendPlayError() {
        if (mNotification.isNotificationShown()) {
            showNotification();
            return;
        }

        Intent generalIntent = new Intent(GENERAL_BROADCAST);
        generalIntent.putExtra(BROADCAST_TYPE, ERROR_REPLY);
        sendIntentMsg(generalIntent);

        Intent broadCastIntent = new Intent();
        broadCastIntent.putExtra(BROADCAST_TYPE, ERROR_REPLY);

        if (mPlayingMode == LIVE_RADIO_MODE) {
            broadCastIntent.setAction(LIVE_RADIO_BROADCAST);
        } else {
            mHandler.removeCallbacks(mODUpdateProgress);
            broadCastIntent.setAction(ON_DEMAND_BROADCAST);
        }
        sendIntentMsg(broadCastIntent);
    }

    /**
     * Requests permanent music focus and registers this service as the focus listener; every play
     * path calls it first, and a refusal becomes an error reply.
     */
    private boolean getAudioFocus() {
        int result = audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        return (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
    }

    /**
     * The code of the most recent command. sendPlayReply reads it when an asynchronous prepare
     * finishes, so the reply is labelled by whichever command came last.
     */
    private int currentAction;

    /**
     * Dispatches each command on its numeric action. A null intent is ignored, and every path
     * returns START_NOT_STICKY except a silent SHOW_NOTIFICATION_ACTION.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        currentAction = Integer.parseInt(intent.getAction());
        Intent broadCastIntent;
        switch (currentAction) {

            case START_UP_ACTION:
                Log.d(TAG, "StartUp Called--------------------------");
                fetchStartUp();
                break;
            case CUST_REFRESH__ACTION:
                updateCustomerStatus();
                break;
            // A status request may be answered from the cached schedule; a refresh or station
            // change always fetches it again.
            case SEND_LR_STATUS_ACTION:
                getLiveRadioSchedules(currentAction);
                break;
            case REFRESH_LR_ACTION:
                getLiveRadioSchedules(currentAction);
                break;
            case CHANGE_STATION_LR_ACTION:
                getLiveRadioSchedules(currentAction);
                break;
            case CONTINUE_LR_ACTION:
                continueLRPlay();
                break;
            case PAUSE_LR_ACTION:
                pause();
                break;
            case PAUSE_OD_ACTION:
                pause();
                break;
            // Unlike the mode-specific pauses, this one also refreshes a shown notification with
            // the new silent state.
            case PAUSE_PLAYER_ACTION:
                pause();
                // A shown notification (the media button's pause) then offers play.
                if (mNotification.isNotificationShown()) {
                    mNotification.updateNotification(getApplicationContext(), mPlayerState);
                }
                break;
            case SEND_OD_STATUS_ACTION:
                if (myOdState == null) {
                    break;
                }
                sendODStatus();
                break;
            // Clients hear that the live player is being initialised before preparation starts.
            case PLAY_LR_ACTION:
                broadCastIntent = new Intent(GENERAL_BROADCAST);
                broadCastIntent.putExtra(BROADCAST_TYPE, INIT_LR_PLAYER_REPLY);
                sendIntentMsg(broadCastIntent);
                playLive();
                break;
            case PLAY_OD_ACTION:
                broadCastIntent = new Intent(GENERAL_BROADCAST);
                broadCastIntent.putExtra(BROADCAST_TYPE, INIT_OD_PLAYER_REPLY);
                sendIntentMsg(broadCastIntent);
                // Each play starts a new list state: the position extra defaults to track 0 and
                // the list type to the full on-demand list.
                myOdState = new odState();
                myOdState.odTrackNo = intent.getIntExtra("position", 0);
                myOdState.mediaListType = intent.getIntExtra("mediaListType", odState.ON_DEMAND_LIST_All);

                // The media_object extra must hold an array. Arrays.copyOf with a class converts
                // it to the typed array and throws ArrayStoreException if an element is of another
                // type.
                Object[] mediaList = ((Object[]) intent.getSerializableExtra("media_object"));

                if (myOdState.mediaListType == odState.DOWNLOAD_LIST) {
                    myOdState.downloadPrograms = Arrays.copyOf(mediaList, mediaList.length, DownloadDataObject[].class);
                } else {
                    myOdState.onDemandPrograms = Arrays.copyOf(mediaList, mediaList.length, OnDemandProgramObj[].class);
                    if (myOdState.mediaListType == odState.SEARCH_LIST) {
                        myOdState.searchString = intent.getStringExtra("searchStr");
                    }
                }
                setNextPrev();
                playOnDemand();
                break;
            case NEXT_OD_ACTION:
                playNextPrev(true);
                break;
            case PREV_OD_ACTION:
                playNextPrev(false);
                break;
            // The seek position is in milliseconds. Ticks stop and the state is PREPARING until
            // onSeekComplete starts playback, ticks and status again.
            case SEEK_OD_ACTION:
                int pos = intent.getIntExtra("seek", 0);
                mHandler.removeCallbacks(mODUpdateProgress);
                mPlayer.seekTo(pos);
                mPlayerState = PLAYER_STATE_PREPARING;
                sendODStatus();
                break;

            case CONTINUE_OD_ACTION:
                int seek = intent.getIntExtra("seek", 0);
                // Zero means resume in place, so a continue cannot ask for position 0. Example:
                // seek 30000 jumps to 30 s, and onSeekComplete starts the player there.
                if (seek == 0) {
                    continueODPlay();
                } else {
                    mHandler.removeCallbacks(mODUpdateProgress);
                    mPlayer.seekTo(seek);
                    mPlayerState = PLAYER_STATE_PREPARING;
                }
                break;

            case MEDIA_QUALITY_CHANGE_ACTION:
                // A quality change only matters for the current stream. A playing stream is
                // restarted with the new URL, a silent one is reset (a paused on-demand track is
                // prepared again when it is continued), and one still preparing is left alone.
                if (mPlayingMode == SILENT_MODE) { // If media is not playing
                    break;
                }
                if (mPlayingMode == LIVE_RADIO_MODE) {

                    if (mPlayerState == PLAYER_STATE_SILENT) {
                        stopPlaying();
                    } else if (mPlayerState == PLAYER_STATE_PLAYING) {
                        Intent brIntent = new Intent(GENERAL_BROADCAST);
                        brIntent.putExtra(BROADCAST_TYPE, INIT_LR_PLAYER_REPLY);
                        sendIntentMsg(brIntent);
                        playLive();
                    }

                } else {
                    if (mPlayerState == PLAYER_STATE_SILENT) {
                        stopPlaying();
                        odQualityReset = true;
                    } else if (mPlayerState == PLAYER_STATE_PLAYING) {
                        Intent brIntent = new Intent(GENERAL_BROADCAST);
                        brIntent.putExtra(BROADCAST_TYPE, INIT_OD_PLAYER_REPLY);
                        sendIntentMsg(brIntent);
                        playOnDemand();
                    }
                }
                break;

            // Hides a shown notification and reports the current mode on the general channel, with
            // PLAY_LR_REPLY, PLAY_OD_REPLY, or -1 if nothing has played yet.
            case SEND_STATUS_ACTION:
                if (mNotification.isNotificationShown()) {
                    mNotification.hideNotification(getApplicationContext());
                }

                Intent brIntent = new Intent(GENERAL_BROADCAST);
                if (mPlayingMode == LIVE_RADIO_MODE) {
                    brIntent.putExtra(BROADCAST_TYPE, PLAY_LR_REPLY);
                } else if (mPlayingMode == ON_DEMAND_MODE) {
                    brIntent.putExtra(BROADCAST_TYPE, PLAY_OD_REPLY);
                } else {
                    brIntent.putExtra(BROADCAST_TYPE, -1);
                }
                sendIntentMsg(brIntent);
                break;

            case SHOW_NOTIFICATION_ACTION:
                // A silent player gets no notification; this path returns a different start mode
                // from the others.
                if (mPlayerState == PLAYER_STATE_SILENT) {
                    return START_STICKY_COMPATIBILITY;
                }
                showNotification();
                break;
            case HIDE_NOTIFICATION_ACTION:
                mNotification.hideNotification(getApplicationContext());
                break;
            // Hides the notification and pauses playback; the service itself keeps running.
            case SHUT_DOWN_ACTION:
                mNotification.hideNotification(getApplicationContext());
                pause();
                break;
            // The choice follows isPlaying, not mPlayerState, so a player that is still preparing
            // counts as stopped and is started again. After playLive the notification shows
            // PREPARING.
            case TOGGLE_PLAY_NOTIFICATION_ACTION:
                if (mPlayer!= null && mPlayer.isPlaying()) {
                    pause();
                } else {
                    switch (mPlayingMode) {
                        case LIVE_RADIO_MODE:
                            playLive();
                            break;
                        case ON_DEMAND_MODE:
                            continueODPlay();
                            break;
                    }
                }
                mNotification.updateNotification(getApplicationContext(), mPlayerState);
                break;
        }

        return START_NOT_STICKY; // Means we started the service, but don't want
        // it to
        // restart in case it's killed.
    }

    /**
     * Sends the whole on-demand state with the current mode and player state; the object may be
     * null if no on-demand list has been played.
     */
    private void sendODStatus() {
        Intent bcIntent = new Intent(ON_DEMAND_BROADCAST);
        bcIntent.putExtra(BROADCAST_TYPE, STATUS_OD_REPLY);
        bcIntent.putExtra("media_object", new MediaStatusObject(myOdState, mPlayingMode, mPlayerState));
        sendIntentMsg(bcIntent);
    }

    /**
     * Picks the notification layout by mode, giving it the live schedule or the on-demand state.
     */
    private void showNotification() {
        if (mPlayingMode == LIVE_RADIO_MODE) {
            mNotification.showLRNotification(getApplicationContext(),
                    new MediaStatusObject(mLRObject, mPlayingMode, mPlayerState));
        } else {

            mNotification.showODNotification(getApplicationContext(),
                    new MediaStatusObject(myOdState, mPlayingMode, mPlayerState));
        }
    }

    /**
     * Sends every reply through LocalBroadcastManager, so replies reach only receivers in this
     * app's process.
     */
    private void sendIntentMsg(Intent intent) {
        LocalBroadcastManager.getInstance(MediaService.this).sendBroadcast(intent);
    }

    /**
     * Loads the schedule for the default station, or sends an empty station id if none is stored.
     * Example: a status request with 3 cached entries is answered at once, while one with a single
     * entry is fetched again.
     */
    private void getLiveRadioSchedules(final int actionType) {
        if (actionType == SEND_LR_STATUS_ACTION) {
            if (mLRObject != null && mLRObject.getScheduleList().size() > 1) {
                sendLRStatusResponse();
                return;
            }
        }
        String url = Utils.getUrl(getApplicationContext()) + getResources().getString(R.string.fetch_lr_schedule);
        Map<String, String> params;
        Response.Listener<LiveRadioWithScheduleObj> myListener = new Response.Listener<LiveRadioWithScheduleObj>() {

            @Override
            public void onResponse(LiveRadioWithScheduleObj response) {
                // A new schedule replaces the old one. postLRDelayed replaces any pending update,
                // so only one timer follows the list at a time.
                mLRObject = response;
                postLRDelayed();
                if (actionType == CHANGE_STATION_LR_ACTION) {
                    // A station change switches the stream only if something was preparing or
                    // playing; a silent player just gets the new schedule.
                    if (mPlayerState != PLAYER_STATE_SILENT) {
                        playLive();
                    }
                }

                sendLRStatusResponse();

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Lets the live radio screen know the schedule could not be loaded.
                Intent intent = new Intent(LIVE_RADIO_BROADCAST);
                intent.putExtra(BROADCAST_TYPE, START_UP_ERROR_REPLY);
                sendIntentMsg(intent);
                if (actionType == REFRESH_LR_ACTION) {
                    // A failed refresh is tried again after delay (60000 ms), as a failed view
                    // upload is, so the schedule goes on updating.
                    mHandler.removeCallbacks(mLRRetry);
                    mHandler.postDelayed(mLRRetry, delay);
                }
            }
        };

        params = new HashMap<>();
        // Both branches send the time zone offset; they differ only in the station id.
        if (sPref.getString("lr_default_station", null) == null) {
            params.put(getResources().getString(R.string.param_time_diff), "" + Utils.getTimeZoneOffset());
            params.put(getResources().getString(R.string.param_lr_id), "");
        } else {
            params.put(getResources().getString(R.string.param_time_diff), "" + Utils.getTimeZoneOffset());
            params.put(getResources().getString(R.string.param_lr_id),
                    sPref.getString("lr_default_station", null));
        }
        PostRequest<LiveRadioWithScheduleObj> myReq = new PostRequest<>(TAG, url, LiveRadioWithScheduleObj.class,
                null, params, myListener, errorListener);

        NetworkSingleton.getInstance(getApplication()).addToRequestQueue(
                myReq);
    }

    /**
     * With the notification shown, the status goes to the notification instead of a broadcast.
     */
    private void sendLRStatusResponse() {
        if (mNotification.isNotificationShown()) {
            showNotification();
            return;
        }
        Intent bcIntent = new Intent(LIVE_RADIO_BROADCAST);
        bcIntent.putExtra(BROADCAST_TYPE, LR_STATUS_REPLY);
        bcIntent.putExtra("media_object", new MediaStatusObject(mLRObject, mPlayingMode, mPlayerState));
        sendIntentMsg(bcIntent);
    }

    /**
     * Fetches one program by id as program type "1". The response replaces the array entry, and
     * playOnDemand runs again and checks the medium URL once more; a failure becomes an error
     * reply.
     */
    private void getODProgram(final String id) {
        String url = Utils.getUrl(getApplicationContext()) + getResources().getString(R.string.fetch_od_program);

        Response.Listener<OnDemandProgramObj> myListener = new Response.Listener<OnDemandProgramObj>() {
            @Override
            public void onResponse(OnDemandProgramObj response) {
                myOdState.onDemandPrograms[myOdState.odTrackNo] = response;
                playOnDemand();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                sendPlayError();
                error.printStackTrace();
            }
        };

        Map<String, String> params = new HashMap<>();
        params.put(getResources().getString(R.string.param_prog_id), id);
        params.put(getResources().getString(R.string.param_prog_type), "1");
        PostRequest<OnDemandProgramObj> myReq = new PostRequest<>(TAG, url, OnDemandProgramObj.class,
                null, params, myListener, errorListener);
        NetworkSingleton.getInstance(getApplicationContext()).addToRequestQueue(myReq);
    }

    /**
     * Posts the stored user id (empty if none), installation id, registration id and device type
     * "0". The result is stored by setStartUp, and a failure is broadcast as START_UP_ERROR_REPLY.
     */
    private void fetchStartUp() {
        String url = Utils.getUrl(getApplicationContext()) + getResources().getString(R.string.fetch_start_up);

        Response.Listener<StartUpObj> myListener = new Response.Listener<StartUpObj>() {
            @Override
            public void onResponse(final StartUpObj response) {
                setStartUp(response);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Intent intent = new Intent(GENERAL_BROADCAST);
                intent.putExtra(BROADCAST_TYPE, START_UP_ERROR_REPLY);
                sendIntentMsg(intent);
            }
        };

        Map<String, String> params = new HashMap<>();
        SharedPreferences sharedPref = getSharedPreferences("shared_pref", Context.MODE_PRIVATE);
        params.put(getResources().getString(R.string.param_cust_id),
                sharedPref.getString("radio_user_id", ""));
        params.put(getResources().getString(R.string.param_device_id), Installation.id(getApplicationContext()));
        params.put(getResources().getString(R.string.param_device_token),
                Utils.getRegistrationId(getApplicationContext()));
        params.put(getResources().getString(R.string.param_device_type), "0");
        PostRequest<StartUpObj> myReq = new PostRequest<>(TAG, url, StartUpObj.class,
                null, params, myListener, errorListener);
        NetworkSingleton.getInstance(getApplication()).addToRequestQueue(
                myReq);
    }

    /**
     * Stores the startup data globally before announcing it. Reminders are updated only when a
     * customer status with live notify data is present.
     */
    private void setStartUp(StartUpObj obj) {
        AppState.setStartUpObj(obj);
        Intent intent = new Intent(GENERAL_BROADCAST);
        intent.putExtra(BROADCAST_TYPE, START_UP_REPLY);
        sendIntentMsg(intent);
        if (obj.getCustomerStatus() == null || obj.getCustomerStatus().getLrNotify() == null) {
            return;
        }
        ReminderHandler.checknUpdateReminders(getApplicationContext(), obj.getCustomerStatus().getLrNotify());
    }

    /**
     * Refreshes the customer status inside the stored startup object, so a startup response must
     * already have been stored; failures are only logged.
     */
    private void updateCustomerStatus() {
        String url = Utils.getUrl(getApplicationContext()) + getResources().getString(R.string.fetch_customer_status);

        Response.Listener<CustomerStatus> myListener = new Response.Listener<CustomerStatus>() {
            @Override
            public void onResponse(final CustomerStatus response) {
                AppState.getStartUpObject().setCustomerStatus(response);
                if (response == null || response.getLrNotify() == null) {
                    return;
                }
                ReminderHandler.checknUpdateReminders(getApplicationContext(), response.getLrNotify());
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        };

        Map<String, String> params = new HashMap<>();
        SharedPreferences sharedPref = getSharedPreferences("shared_pref", Context.MODE_PRIVATE);
        params.put(getResources().getString(R.string.param_cust_id),
                sharedPref.getString("radio_user_id", ""));
        PostRequest<CustomerStatus> myReq = new PostRequest<>(TAG, url, CustomerStatus.class,
                null, params, myListener, errorListener);
        NetworkSingleton.getInstance(getApplication()).addToRequestQueue(
                myReq);
    }

    private TelephonyManager telephonyManager;
    /**
     * Only on-demand playback reacts to calls. Ringing or off-hook pauses a playing track and sets
     * canPlay; idle resumes it 1 s later, once, through continueODPlay. Live radio keeps playing.
     */
    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (canPlay) {
                        canPlay = false;
                        if (mPlayingMode == ON_DEMAND_MODE) {
                            mHandler.postDelayed(new Runnable() {
                                public void run() {
                                    continueODPlay();
                                }

                            }, 1000);
                        }
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (mPlayingMode == ON_DEMAND_MODE && mPlayer.isPlaying()) {
                        canPlay = true;
                        pause();
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    if (mPlayingMode == ON_DEMAND_MODE && mPlayer.isPlaying()) {
                        canPlay = true;
                        pause();
                    }
                    break;
                default:
                    break;
            }

        }
    };
    /**
     * True only while a call has paused on-demand playback that should resume once the call ends.
     */
    boolean canPlay = false;

    /**
     * Stores a listening view, but only if the player is actually playing. An on-demand view uses
     * its stop time for both start and stop, which here is when the track starts; a live view
     * spans from onPrepared to this stop.
     */
    private void addView() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            stopTime = new Date();
            ViewsDataObject vd;
            if (mPlayingMode == ON_DEMAND_MODE) {
                vd = new ViewsDataObject("", mPlayingMode + "",
                        Utils.getUTCmillis(stopTime.getTime()) + "", Utils.getUTCmillis(stopTime.getTime()) + "",
                        myOdState.onDemandPrograms[myOdState.odTrackNo].getId(), 0 + "");
            } else {
                vd = new ViewsDataObject("", mPlayingMode + "",
                        Utils.getUTCmillis(startTime.getTime()) + "", Utils.getUTCmillis(stopTime.getTime()) + "",
                        mLRObject.getId(), 0 + "");
            }
            ViewsDBHander.addView(getApplicationContext(), vd);
        }
    }

    /**
     * Broadcasts position and duration every 100 ms while in on-demand mode. Pause, stop, seek,
     * error and completion remove it, and a tick in another mode does not post itself again.
     */
    private Runnable mODUpdateProgress = new Runnable() {
        @Override
        public void run() {
            if (mPlayingMode == ON_DEMAND_MODE) {
                Intent broadCastIntent = new Intent(ON_DEMAND_BROADCAST);
                broadCastIntent.putExtra(BROADCAST_TYPE, OD_PROGRESS_REPLY);
                myOdState.odPosition = mPlayer.getCurrentPosition();
                myOdState.odDuration = mPlayer.getDuration();
                MediaStatusObject msObj = new MediaStatusObject(myOdState, mPlayingMode, mPlayerState);
                broadCastIntent.putExtra("media_object", msObj);
                sendIntentMsg(broadCastIntent);
                mHandler.postDelayed(mODUpdateProgress, 100);
            }
        }
    };

    /**
     * Runs at the current entry's end time. Example: with 3 entries, it removes one, leaving 2,
     * and waits for the next end; the next run leaves 1, which triggers a schedule refresh.
     */
    private Runnable mLRProgress = new Runnable() {
        @Override
        public void run() {
            mLRObject.getScheduleList().remove(0);
            sendLRStatusResponse();
            if (mLRObject.getScheduleList().size() <= 1) {
                getLiveRadioSchedules(REFRESH_LR_ACTION);
            } else {
                postLRDelayed();
            }
        }
    };

    /**
     * Retries a failed schedule refresh; a later postLRDelayed or another failure replaces it.
     */
    private Runnable mLRRetry = new Runnable() {
        @Override
        public void run() {
            getLiveRadioSchedules(REFRESH_LR_ACTION);
        }
    };

    // Schedules the next live radio schedule update at the end time of the current entry
    private void postLRDelayed() {
        long cTime = new Date().getTime();

        long endTime = Long.parseLong(mLRObject.getScheduleList().get(0).getEndTime());
        long delay = (endTime - cTime);
        if (delay <= 0) {
            delay = 1;
        }
        // A fetch while an update is still pending replaces it, so each end removes one entry,
        // and ends the tries of a failed refresh.
        mHandler.removeCallbacks(mLRRetry);
        mHandler.removeCallbacks(mLRProgress);
        mHandler.postDelayed(mLRProgress, delay);
    }

    /**
     * The 60000 ms wait shared by view upload retries and schedule refresh retries. The delay in
     * postLRDelayed is a separate local variable.
     */
    int delay = 60000;
    /**
     * Uploads stored views one at a time. With none stored, it checks again after delay; after a
     * successful upload, the view is deleted and the next one is tried at once; a failure waits
     * delay before trying again.
     */
    private Runnable sendViews = new Runnable() {
        @Override
        public void run() {
            ViewsDataObject topView = ViewsDBHander
                    .getTopView(getApplicationContext());
            if (topView == null) {
                mHandler.postDelayed(sendViews, delay);
            } else {
                postView(topView);
            }
        }
    };

    /**
     * The stored type picks the endpoint. An on-demand view sends its program id and start time,
     * and a live view sends its station entry id, start and stop; both also send the user, device
     * id and device fields.
     */
    private void postView(final ViewsDataObject vdo) {
        String url = Utils.getUrl(getApplicationContext());
        String param;
        final Map<String, String> params = new HashMap<>();
        if (Integer.parseInt(vdo.getType()) == ON_DEMAND_MODE) {
            param = getResources().getString(R.string.post_od_view);
            params.put(getResources().getString(R.string.param_od_prog_file_id), vdo.getProgId());
            params.put(getResources().getString(R.string.param_view_date), vdo.getStart());
        } else {
            param = getResources().getString(R.string.post_lr_view);
            params.put(getResources().getString(R.string.param_lr_timezone_id), vdo.getProgId());
            params.put(getResources().getString(R.string.param_start_time), vdo.getStart());
            params.put(getResources().getString(R.string.param_stop_time), vdo.getStop());
        }
        SharedPreferences sharedPref = getSharedPreferences("shared_pref", Context.MODE_PRIVATE);
        params.put(getResources().getString(R.string.param_cust_id),
                sharedPref.getString("radio_user_id", ""));
        params.put(getResources().getString(R.string.param_device_id), Installation.id(getApplicationContext()));
        params.put(getResources().getString(R.string.param_device_type), "0");
        params.put(getResources().getString(R.string.param_device), "1");

        Response.Listener<ResponseObj> myListener = new Response.Listener<ResponseObj>() {

            @Override
            public void onResponse(ResponseObj response) {
                // Only a status of 200 deletes the view, so a rejected view stays stored and is
                // sent again after the delay.
                if (response.getReqStatus() == 200) {
                    ViewsDBHander.deleteView(getApplicationContext(), vdo.getuId());
                    mHandler.post(sendViews);
                } else {
                    mHandler.postDelayed(sendViews, delay);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                mHandler.postDelayed(sendViews, delay);
            }
        };

        PostRequest<ResponseObj> myReq = new PostRequest<>(TAG, url + param, ResponseObj.class,
                null, params, myListener, errorListener);
        NetworkSingleton.getInstance(getApplication()).addToRequestQueue(
                myReq);
    }

    /**
     * Handles focus changes for the player that getAudioFocus registered. Losses pause a playing
     * player and remember it, ducking lowers the volume, and a gain undoes whichever of these
     * happened.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                if (mPlayer != null) {
                    // audioFocusChanged is set only when a focus loss paused playback, so a gain
                    // never starts playback the user paused. Live radio, reset by its pause, is
                    // prepared again; the paused on-demand player continues from its position, so
                    // the reply below reads a started player. A program whose player a quality
                    // change reset during the loss is prepared again, as continueODPlay does, and
                    // onPrepared starts it and replies.
                    if (audioFocusChanged && mPlayingMode == ON_DEMAND_MODE && odQualityReset) {
                        playOnDemand();
                    } else if (audioFocusChanged && mPlayingMode != SILENT_MODE && !mPlayer.isPlaying()) {
                        if (mPlayingMode == LIVE_RADIO_MODE) {
                            playLive();
                        } else {
                            mPlayer.start();
                            mPlayerState = PLAYER_STATE_PLAYING;
                        }

                        // Now that the on-demand player is started, addView stores a view for it,
                        // as onPrepared does for a new track.
                        if (mPlayingMode == ON_DEMAND_MODE && myOdState.mediaListType != odState.DOWNLOAD_LIST) {
                            addView();
                        }
                        sendPlayReply();
                    }
                    // The volume is restored on every gain, which undoes a duck even if nothing
                    // was paused.
                    mPlayer.setVolume(1.0f, 1.0f);
                    audioFocusChanged = false;
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                if (mPlayer != null) {
                    if (mPlayer.isPlaying()) {
                        // A permanent loss marks the player silent and refreshes a shown
                        // notification before pausing; a transient loss only pauses.
                        mPlayerState = PLAYER_STATE_SILENT;
                        if (mNotification.isNotificationShown()) {
                            mNotification.updateNotification(getApplicationContext(),
                                    mPlayerState);
                        }

                        pause();
                        audioFocusChanged = true;
                    }
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (mPlayer != null) {
                    if (mPlayer.isPlaying()) {
                        pause();
                        audioFocusChanged = true;
                    }
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (mPlayer != null) {
                    if (mPlayer.isPlaying()) {
                        // Ducking lowers both channels to 10% and leaves the player playing.
                        mPlayer.setVolume(0.1f, 0.1f);
                    }
                }
                break;
        }

    }

    /**
     * The on-demand list and playback position. mediaListType picks which array is filled:
     * downloadPrograms for DOWNLOAD_LIST and onDemandPrograms otherwise. odTrackNo indexes it, and
     * setNextPrev keeps hasNext and hasPrev in line with it.
     */
    public class odState {
        public final static int ON_DEMAND_LIST_All = 0;
        public final static int ON_DEMAND_LIST_SINGLE = 1;
        public final static int DOWNLOAD_LIST = 2;
        public final static int PLAYLIST_LIST = 3;
        public final static int SEARCH_LIST = 4;
        public boolean hasNext, hasPrev;
        public int odTrackNo, odPosition, odDuration, odBufferedPercentage, mediaListType;
        public boolean isSearchList;
        public String searchString;
        public OnDemandProgramObj[] onDemandPrograms;
        public DownloadDataObject[] downloadPrograms;
    }

    /**
     * The payload of the "media_object" extra. object holds the live schedule or the on-demand
     * state according to currentMode, and mediaState holds one of the PLAYER_STATE values.
     */
    public class MediaStatusObject implements Serializable {
        public Object object;
        public int currentMode;
        public int mediaState;

        public MediaStatusObject() {

        }

        MediaStatusObject(int currentMode, int mediaState) {
            this.mediaState = mediaState;
            this.currentMode = currentMode;
        }

        MediaStatusObject(Object object, int currentMode, int mediaState) {
            this.object = object;
            this.currentMode = currentMode;
            this.mediaState = mediaState;
        }
    }
}
