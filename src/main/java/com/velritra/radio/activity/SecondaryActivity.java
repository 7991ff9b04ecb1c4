/*
 * Hosts one of several screens chosen by the MODE intent extra, falling back to SETTINGS_MODE when
 * the extra is absent. onCreate stores the mode, sets the layout and swaps the matching fragment
 * into the container. The mode also decides whether getBroadcastReceiver supplies a receiver that
 * shows a toast on player error replies.
 */
package com.velritra.radio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.velritra.radio.R;
import com.velritra.radio.fragment.DownloadListFragment;
import com.velritra.radio.fragment.PlaylistFragment;
import com.velritra.radio.fragment.SettingsFragment;
import com.velritra.radio.media.MediaService;
import com.velritra.radio.util.Utils;

public class SecondaryActivity extends ToolBarSlidingBaseActivity {


    public static final String MODE = "secondary.activity.mode";
    public static final int SETTINGS_MODE = 0;
    public static final int DOWNLOAD_MODE = 1;
    public static final int PLAYLIST_MODE = 2;
    public static final int ON_DEMAND_MODE = 3;
    private static final String TAG = Utils.makeLogTag(SecondaryActivity.class);
    /**
     * Set from the intent before super.onCreate, so any base-class use of getBroadcastReceiver
     * during creation already sees the chosen mode.
     */
    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mode = getIntent().getIntExtra(MODE, SETTINGS_MODE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secondary);
        loadFragment();
    }


    private void loadFragment() {
        Fragment fragment;
        String tag;
        // ON_DEMAND_MODE and any unknown value match no case, which leaves the container empty;
        // DOWNLOAD_MODE sets no toolbar title.
        switch (mode) {
            case SETTINGS_MODE:
                tag = SettingsFragment.TAG;
                fragment = new SettingsFragment();
                // Each fragment is added with its own TAG, so it can be found again through
                // findFragmentByTag.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, fragment, tag)
                        .commit();
                setToolBarTitle("Settings");
                break;
            case DOWNLOAD_MODE:
                tag = DownloadListFragment.TAG;
                fragment = new DownloadListFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, fragment, tag)
                        .commit();
                break;

            case PLAYLIST_MODE:
                tag = PlaylistFragment.TAG;
                fragment = new PlaylistFragment();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, fragment, tag)
                        .commit();
                setToolBarTitle("Playlist");
                break;

        }
    }

    @Override
    protected BroadcastReceiver getBroadcastReceiver() {
        // Settings mode gets no receiver; every other mode gets a fresh instance on each call.
        if (mode == SETTINGS_MODE) {
            return null;
        } else {
            return new broadcastReceiver();
        }
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {

    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {

    }

    @Override
    protected int getNavigationIconDrawable() {
        return R.drawable.livepage5_close;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }


    private class broadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            switch (bundle.getInt("broadcast_type")) {
                // Only ERROR_REPLY is acted on; all other broadcast types are ignored.
                case MediaService.ERROR_REPLY:
                    showToast(getString(R.string.player_error_msg));
                    break;
            }
        }
    }
}
