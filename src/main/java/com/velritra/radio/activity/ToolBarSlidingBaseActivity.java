package com.velritra.radio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.transition.Explode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velritra.radio.R;
import com.velritra.radio.fragment.LRPlayerFragment;
import com.velritra.radio.fragment.LoadingActivityFragment;
import com.velritra.radio.fragment.ODPlayerFragment;
import com.velritra.radio.fragment.ToggleFragment;
import com.velritra.radio.media.MediaService;
import com.velritra.radio.util.Utils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * This is the base activity to be extended which has the toolbar,Sliding Up Panel,Broadcast receiver's event handling,
 * this way we can provide headings,player,Handling the Broadcast Events from other activities if the subActivity
 * extends this base class.Hence helps in avoiding code duplication in the subActivities as well.
 * Please override the getBroadcastReceiver() to handle the broadcast events from subactivity.
 */
public abstract class ToolBarSlidingBaseActivity extends ToolbarBaseActivity implements ToggleFragment.ToggleEvents,
        LoadingActivityFragment.NoticeDialogListener {

    private static final String TAG = Utils.makeLogTag(ToolBarSlidingBaseActivity.class);

    protected SlidingUpPanelLayout mSlidingUpPanelLayout = null;
    BroadcastReceiver mBroadcastReceiver = null;
    protected boolean active = true;

    private LoadingActivityFragment loadingProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getBroadcastReceiver() runs from this onCreate. An override must not rely on state set
        // later in the subclass's onCreate. When it returns non-null it is called twice, and the
        // second result is the one registered.
        if (getBroadcastReceiver() == null) {
            // Use the default receiver
            mBroadcastReceiver = new broadcastReceiver();
        } else {
            mBroadcastReceiver = getBroadcastReceiver();
        }
        // Stays registered until onDestroy. Panel events that arrive while paused are dropped
        // through the active flag.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver,
                new IntentFilter("general.broadcast"));
    }

    @Override
    public void setContentView(int layoutResID) {
        //Explode the Transition Effect

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Explode transitions need API 21. They are set before the content so they apply to
            // this window.
            getWindow().setExitTransition(new Explode());
            getWindow().setEnterTransition(new Explode());
        }
        super.setContentView(layoutResID);

        // Every layout must contain R.id.sliding_panel, otherwise this throws. It runs after
        // ToolbarBaseActivity has found the toolbar.
        mSlidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_panel);
        if (mSlidingUpPanelLayout == null) {
            throw new RuntimeException("Unable to find the SlidingUpPanelLayout");
        }
        mSlidingUpPanelLayout.setParalaxOffset(10);
        mSlidingUpPanelLayout.setCoveredFadeColor(getResources().getColor(
                R.color.overlay_color_semi_transparent));

        // Heading to Hide the Player if by any Chance it might be there.
        mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
    }

    //ToggleEvents
    @Override
    public void onToolBarTapped() {
        // Taps during a drag are ignored so they do not interfere with the gesture.
        if (mSlidingUpPanelLayout.getPanelState() != SlidingUpPanelLayout.PanelState.DRAGGING) {
            if (mSlidingUpPanelLayout.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
                mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            } else {
                mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        }
    }

    @Override
    public SlidingUpPanelLayout getSlidingPanelLayout() {
        return mSlidingUpPanelLayout;
    }

    /**
     * Collapse the Panel or finishes the activity.
     */
    @Override
    public void onBackPressed() {

        // Back first collapses an expanded panel. Only a back press with the panel not expanded
        // finishes the activity.
        if (mSlidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            Utils.finishActivity(ToolBarSlidingBaseActivity.this);
            super.onBackPressed();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu;
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        Intent intent;

        switch (id) {
            case R.id.action_search:
                startActivity(new Intent(ToolBarSlidingBaseActivity.this,SearchActivity.class));
                return true;
            case R.id.action_settings:
                intent = new Intent(this, SecondaryActivity.class);
                intent.putExtra(SecondaryActivity.MODE, SecondaryActivity.SETTINGS_MODE);
                startActivity(intent);
                return true;
            case R.id.action_rate_us:
                startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.velritra.radio")));
                return true;
            case R.id.action_privacy:
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("title", "Privacy");
                intent.putExtra("url", Utils.getWebUrl(ToolBarSlidingBaseActivity.this) + getString(R.string.web_privacy));
                startActivity(intent);
                return true;
            case R.id.action_terms:
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("title", "Terms");
                intent.putExtra("url", Utils.getWebUrl(ToolBarSlidingBaseActivity.this) + getString(R.string.web_terms));
                startActivity(intent);
                return true;
            case R.id.action_help:
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("title", "Help");
                intent.putExtra("url", Utils.getWebUrl(ToolBarSlidingBaseActivity.this) + getString(R.string.web_help));
                startActivity(intent);
                return true;
            case R.id.action_contact_us:
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("title", "Contact Us");
                intent.putExtra("url", Utils.getWebUrl(ToolBarSlidingBaseActivity.this) + getString(R.string.web_contact));
                startActivity(intent);
                return true;

            case R.id.action_about_us:
                startActivity(new Intent(this, AboutUsActivity.class));
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Show a {@link Toast} with Provided message
     *
     * @param msg A String to be shown to the user
     */
    protected void showToast(String msg) {
        final View toastLayout = getLayoutInflater().inflate(
                R.layout.toast_view, null);
        TextView tv = (TextView) toastLayout.findViewById(R.id.message);
        tv.setText(msg);
        Toast toast = new Toast(ToolBarSlidingBaseActivity.this);
        toast.setView(toastLayout);
        toast.show();
    }

    /**
     * Shows a Dialog to the user with a title and message
     *
     * @param tag TAG of the Dialog to be used as indentifier
     * @param title Title for the Heading of Dialog
     * @param message Message to be displayed in the dialog
     */
    protected void showBusyDialog(String tag, String title, String message) {
        // Each call replaces loadingProgress. Earlier dialogs stay in the fragment manager and are
        // found again by tag.
        loadingProgress = new LoadingActivityFragment();

        Bundle bundle = new Bundle();
        bundle.putString("heading", title);
        bundle.putString("message", message);
        loadingProgress.setArguments(bundle);
        loadingProgress.show(getSupportFragmentManager(), tag);
    }


    /**
     * Shows a Dialog to the user with a title and message
     *
     * @param tag TAG of the Dialog to be used as indentifier
     * @param title Title for the Heading of Dialog
     * @param message Message to be displayed in the dialog
     */
    protected void showAlertDialog(String tag, String title, String message) {
        loadingProgress = new LoadingActivityFragment();

        Bundle bundle = new Bundle();
        bundle.putString("heading", title);
        bundle.putString("message", message);
        // The "alert" flag is the only difference from showBusyDialog.
        bundle.putBoolean("alert", true);
        loadingProgress.setArguments(bundle);
        loadingProgress.show(getSupportFragmentManager(), tag);
    }

    /**
     * Remove the Dialog
     *
     * @param tag TAG used to identify the dialog
     */
    protected void dismissDialog(String tag) {
        // Does nothing when no fragment has this tag. The cast assumes the fragment is a
        // DialogFragment.
        if (getSupportFragmentManager().findFragmentByTag(tag) != null) {
            ((DialogFragment) getSupportFragmentManager().findFragmentByTag(tag)).dismiss();
        }
    }

    /**
     * Update the Title of the Dialog.
     *
     * @param tag TAG used to identify the dialog
     * @param title Title to be replace to Loading..
     */
    protected void updateStatus(String tag, String title) {
        // The cast assumes the tagged fragment is a LoadingActivityFragment, as created by
        // showBusyDialog or showAlertDialog.
        if (getSupportFragmentManager().findFragmentByTag(tag) != null) {
            ((LoadingActivityFragment) getSupportFragmentManager().findFragmentByTag(tag)).updateTitle(title);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // active is set before the service is started, so panel events delivered from now on are
        // not discarded.
        active = true;
        Intent intent = new Intent(this, MediaService.class);
        intent.setAction(String.valueOf(MediaService.SEND_STATUS_ACTION));
        startService(intent);
    }

    @Override
    protected void onPause() {
        // Collapses the panel so it is not left expanded on return. Clearing active makes
        // initLRPanel and initODPanel ignore events until onResume.
        if (mSlidingUpPanelLayout.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
            mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
        active = false;

        Intent intent = new Intent(this, MediaService.class);
        intent.setAction(String.valueOf(MediaService.SHOW_NOTIFICATION_ACTION));
        startService(intent);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so no event reaches a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    // Default handling of the general broadcast events.
    private class broadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 1000 and 3004 show the LRPlayerFragment panel, and 2000 and 3005 the
            // ODPlayerFragment panel. 3003 shows an error toast, and other types are ignored.
            switch (intent.getExtras().getInt("broadcast_type")) {
                case MediaService.PLAY_LR_REPLY:
                    initLRPanel();
                    break;
                case MediaService.PLAY_OD_REPLY:
                    initODPanel();
                    break;
                case MediaService.ERROR_REPLY:
                    Toast.makeText(ToolBarSlidingBaseActivity.this, getResources().getString(R.string.player_error_msg), Toast.LENGTH_SHORT).show();
                    break;
                case MediaService.INIT_LR_PLAYER_REPLY:
                    initLRPanel();
                    break;
                case MediaService.INIT_OD_PLAYER_REPLY:
                    initODPanel();
                    break;
            }
        }
    }

    /**
     * Initialize the #LRPlayerFragment, adds it to the SlidingUp Panel layout
     * and shows the panel.
     */
    protected void initLRPanel() {
        // Check if we need to discard the event if we are not active.
        if (!active) {
            return;
        }
        // replace() swaps out whichever player is in container_player, so only one player fragment
        // is attached at a time.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_player, new LRPlayerFragment(), LRPlayerFragment.TAG)
                .commit();
        mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    /**
     * Initialize the #ODPlayerFragment, adds it to the SlidingUp Panel layout
     * and shows the panel.
     */
    protected void initODPanel() {
        // Check if we need to discard the event if we are not active.
        if (!active) {
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_player, new ODPlayerFragment(), ODPlayerFragment.TAG)
                .commit();
        mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    /**
     * Override this method to change the handle of the broadcast receiver of the subActivity if required.
     *
     * @return the mBroadcastReceiver to be assigned to the subactivity.
     */
    protected BroadcastReceiver getBroadcastReceiver() {
        return null;
    }

    /**
     * Sub Classes Implement this to hide the ad on their end.
     */
    protected void hideAd() {
    }

    /**
     * Sub Classes Implement this to get their ad back onto the Screen.
     */
    protected void showAd() {
    }
}
