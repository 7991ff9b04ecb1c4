/*
 * Turns media button key-up events into startService intents for MediaService, each carrying one
 * of its action constants as a string. Play/pause and play both send the toggle action, pause
 * sends only pause, and next and previous send the on-demand skip actions. Other keys, key-down
 * events and intents without a key event are ignored.
 */
package com.velritra.radio.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.velritra.radio.util.Utils;

public class RemoteControlReceiver extends BroadcastReceiver {

    private static final String TAG = Utils.makeLogTag(MediaService.class);
    public RemoteControlReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {

            // The key event comes in the EXTRA_KEY_EVENT extra of the media button broadcast.
            KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

            if (keyEvent == null) {
                return;
            }

            // A button press sends both a down and an up event; only handling up gives one command
            // per press.
            if (keyEvent.getAction() == KeyEvent.ACTION_UP) {

                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                    Intent i = new Intent(context, MediaService.class);
                    // The action is the constant turned into a string, so MediaService must
                    // compare against that same string form.
                    i.setAction(String.valueOf(MediaService.TOGGLE_PLAY_NOTIFICATION_ACTION));
                    context.startService(i);
                }
                else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY) {
                    Intent i = new Intent(context, MediaService.class);
                    i.setAction(String.valueOf(MediaService.TOGGLE_PLAY_NOTIFICATION_ACTION));
                    context.startService(i);
                }
                else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                    // Pauses only: a second press leaves playback paused.
                    Intent i = new Intent(context, MediaService.class);
                    i.setAction(String.valueOf(MediaService.PAUSE_PLAYER_ACTION));
                    context.startService(i);
                }
                else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT) {
                    // Next and previous go to the on-demand skip actions.
                    Intent i = new Intent(context, MediaService.class);
                    i.setAction(String.valueOf(MediaService.NEXT_OD_ACTION));
                    context.startService(i);
                }
                else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                    Intent i = new Intent(context, MediaService.class);
                    i.setAction(String.valueOf(MediaService.PREV_OD_ACTION));
                    context.startService(i);
                }


            }
        }
    }
}
