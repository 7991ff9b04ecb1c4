/*
 * Publishes playback state, transport buttons and metadata through a RemoteControlClient, and
 * routes media buttons to RemoteControlReceiver. Only below Lollipop does register create the
 * client; otherwise it stays null and all other methods do nothing. register must come first;
 * release unregisters everything and resets the client so a later register builds a new one.
 */
package com.velritra.radio.media;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.media.RemoteControlClient.MetadataEditor;
import android.os.Build;

import com.velritra.radio.R;
import com.velritra.radio.util.Utils;

/**
 * Remote Control Client for the Lock Screen Functionality Native Sevice.
 */
public class RemoteController {
    /**
     * Null until register runs below Lollipop, and null again after release; every method checks
     * it.
     */
    private RemoteControlClient remoteControlClient;
    private static final String TAG = Utils.makeLogTag(RemoteController.class);

    public void register(Context context) {
        // The null check keeps a second call from registering another client.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && remoteControlClient == null) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            ComponentName myEventReceiver = new ComponentName(context.getPackageName(),
                    RemoteControlReceiver.class.getName());


            audioManager.registerMediaButtonEventReceiver(myEventReceiver);
            Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            mediaButtonIntent.setComponent(myEventReceiver);
            // The PendingIntent targets RemoteControlReceiver by component, so button presses
            // reach it directly.
            PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(context, 0, mediaButtonIntent, 0);

            remoteControlClient = new RemoteControlClient(mediaPendingIntent);

            // Starts with all five buttons; updateMetaData later narrows them to live or on-demand
            // sets.
            remoteControlClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE | RemoteControlClient.FLAG_KEY_MEDIA_NEXT | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS);
            audioManager.registerRemoteControlClient(remoteControlClient);
        }
    }

    public void updateState(int state) {
        if (remoteControlClient != null) {
            // Every state other than playing is shown as paused.
            if (state == MediaService.PLAYER_STATE_PLAYING) {
                remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
            } else {
                remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
            }
        }
    }

    public void stop() {
        if (remoteControlClient != null) {
            remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
        }
    }

    public void updateMetaData(Context ctx, String artist, String album, Bitmap art,boolean isLive) {
        if (remoteControlClient != null) {
            if(isLive) {
                // Live streams get only play and play/pause; on-demand items get play, pause, next
                // and previous, with no play/pause.
                remoteControlClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE);
            }
            else
            {
                remoteControlClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE | RemoteControlClient.FLAG_KEY_MEDIA_NEXT | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS);
            }
            // Passing true starts from empty metadata, so nothing from the previous item stays.
            MetadataEditor editor = remoteControlClient.editMetadata(true);
            if(art == null) {
                // With no artwork given, the notification icon is shown.
                Bitmap defaultBM = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.not_icon);

                editor.putBitmap(MetadataEditor.BITMAP_KEY_ARTWORK, defaultBM);
            }
            else
            {
                editor.putBitmap(MetadataEditor.BITMAP_KEY_ARTWORK, art);
            }

            editor.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, 1000);
            editor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
            // The album argument is stored as the title.
            editor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, album);
            editor.apply();

            // Every metadata update also marks the player as playing.
            updateState(MediaService.PLAYER_STATE_PLAYING);
        }
    }

    public void updateImage(Bitmap art) {
        if (remoteControlClient != null) {
            // Keeps the artist and title set earlier; only the artwork changes.
            MetadataEditor editor = remoteControlClient.editMetadata(false);
            editor.putBitmap(MetadataEditor.BITMAP_KEY_ARTWORK, art);
            editor.apply();
        }
    }

    /**
     * Clear the Lock Screen Player.
     */
    public void release(Context context) {
        // Unregisters what register registered, and lets the next register call create a fresh
        // client.
        if (remoteControlClient != null) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.unregisterRemoteControlClient(remoteControlClient);
            audioManager.unregisterMediaButtonEventReceiver(new ComponentName(context.getPackageName(),
                    RemoteControlReceiver.class.getName()));
        }
        // Reset even when nothing was registered, so release can be called at any time.
        remoteControlClient = null;
    }
}
