/*
 * Runs the on-demand player screen. It asks MediaService for its current state, listens for the
 * service's local broadcasts, and redraws the title, artwork, times, seek bar and transport
 * buttons from the MediaStatusObject those broadcasts carry. Taps go back to the service as
 * startService intents whose action is a numeric MediaService constant turned into a string. A
 * second receiver follows DownloadService progress for the program on screen. Like, share and
 * category requests are queued through NetworkSingleton with this fragment's TAG. mStatusObj and
 * mOdState hold the latest state that the broadcast handlers, setContents, setButtonImages and the
 * click handlers all read, so most controls depend on a status broadcast having arrived first.
 */
package com.velritra.radio.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.dr.objects.OnDemandCategoryObj;
import com.dr.objects.OnDemandProgramObj;
import com.dr.objects.ResponseObj;
import com.facebook.AccessToken;
import com.velritra.radio.R;
import com.velritra.radio.activity.FbCommentActivity;
import com.velritra.radio.activity.OnDemandDetailsActivity;
import com.velritra.radio.activity.SignInActivity;
import com.velritra.radio.activity.ToolBarSlidingBaseActivity;
import com.velritra.radio.database.DownloadDBHandler;
import com.velritra.radio.database.DownloadDataObject;
import com.velritra.radio.database.PlaylistDBHander;
import com.velritra.radio.database.PlaylistDataObject;
import com.velritra.radio.media.MediaService;
import com.velritra.radio.network.DownloadService;
import com.velritra.radio.network.NetworkSingleton;
import com.velritra.radio.network.PostRequest;
import com.velritra.radio.objects.AppState;
import com.velritra.radio.util.Utils;
import com.velritra.radio.views.CustomNetworkImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * On Demand Player Fragment
 */

public class ODPlayerFragment extends ToggleFragment {
    /**
     * Serves as the log tag, the tag on every PostRequest built here and the busy dialog key, so
     * cancelRequest(TAG) in onPause drops this fragment's pending like, share and category
     * requests together.
     */
    public static final String TAG = Utils.makeLogTag(ODPlayerFragment.class);


    /**
     * Latest status from MediaService broadcasts; null until the first one arrives. The seek and
     * button code reads it directly, so those run only after a broadcast; a tap on stop before it
     * does nothing.
     */
    private MediaService.MediaStatusObject mStatusObj;
    /**
     * The on-demand part of the status, cast from mStatusObj.object in setContents and on every
     * progress reply. It holds the track list, the index odTrackNo, position, duration, buffering
     * and hasNext/hasPrev. It stays null until one of those runs, and mDownloadReceiver ignores
     * broadcasts until then.
     */
    private MediaService.odState mOdState;

    private ImageView goToPlaylist;
    private TextView headingText;

    /**
     * Most player controls exist twice, once in the main layout and once in the toolbar
     * mini-player, and setContents, setButtonImages and showStopButtons update both copies
     * together.
     */
    private CustomNetworkImageView fullImageView, tbImageView;
    private TextView progTitle, progSubTitle, tbProgTitle, tbProgSubTitle, currentPosView, durationView;
    private ProgressBar progressbar, tbProgressBar,downloadProgressbar;
    private ImageButton stopBut, prevButton, tbStopBut, downloadButton;
    public ImageButton nextButton;
    private SeekBar seekBar;

    /**
     * Holds the seek bar position from a drag released while not playing. The stop button sets it
     * back to 0 each time it sends an action.
     */
    private int seekProgressChanged;

    /**
     * Shared by stopBut and tbStopBut, so both play/pause buttons behave the same. The result
     * comes back as a PAUSE_OD_REPLY or CONTINUE_OD_REPLY broadcast, and the button images change
     * only then.
     */
    private View.OnClickListener stopButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mStatusObj == null) {
                return;
            }
            Intent mServiceIntent = new Intent(getActivity(), MediaService.class);

            // While playing the button shows pause and sends PAUSE_OD_ACTION; otherwise CONTINUE_OD_ACTION
            // is sent, but only in ON_DEMAND_MODE.
            if (mStatusObj.mediaState == MediaService.PLAYER_STATE_PLAYING) {
                mServiceIntent.setAction(String.valueOf(MediaService.PAUSE_OD_ACTION));
            }else if(mStatusObj.currentMode != MediaService.ON_DEMAND_MODE){
                Toast.makeText(getActivity(),"Please Select an On Demand Program to Play",Toast.LENGTH_SHORT).show();
                return;
            } else {
                mServiceIntent.setAction(String.valueOf(MediaService.CONTINUE_OD_ACTION));
            }
            getActivity().startService(mServiceIntent);
            // Any position held back from a seek made while not playing is discarded once pause or
            // continue is sent.
            seekProgressChanged = 0; // reset value.
        }
    };

    /**
     * One listener for several views, dispatched by view id. setContents attaches it to the like
     * and download buttons or detaches it, so those cases run only while that program is neither
     * liked nor downloaded.
     */
    private View.OnClickListener myClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.play_live:
                    ((ToolBarSlidingBaseActivity) getActivity()).onToolBarTapped();
                    Intent playLiveIntent = new Intent(getActivity(), MediaService.class);
                    playLiveIntent.setAction(String.valueOf(MediaService.PLAY_LR_ACTION)); // play live
                    getActivity().startService(playLiveIntent);
                    break;
                case R.id.view_playlist:
                    ((ToolBarSlidingBaseActivity) getActivity()).onToolBarTapped();
                    openPlayList();
                    break;
                case R.id.download_icon:
                    // Only the track on screen is queued. It is wrapped in a one-element array
                    // because DownloadService receives its programs as an array under
                    // "object_list".
                    Object[] od = new Object[1];
                    od[0] = mOdState.onDemandPrograms[mOdState.odTrackNo];
                    Intent downloadIntent = new Intent(getActivity(), DownloadService.class);
                    downloadIntent.setAction(String.valueOf(DownloadService.FILE_DOWNLOAD));
                    downloadIntent.putExtra("object_list", od);
                    getActivity().startService(downloadIntent);

                    // The button is swapped for the progress bar at once. mDownloadReceiver swaps
                    // them back when the download completes, fails or is cancelled.
                    downloadButton.setVisibility(View.INVISIBLE);
                    downloadProgressbar.setVisibility(View.VISIBLE);

                    break;
                case R.id.share_icon:
                    shareProgram();
                    break;
                case R.id.comment_icon:
                   comments();
                    break;
                case R.id.like_icon:
                    showToast("Sending Like");
                    // The view is disabled before the request is sent, so repeated taps send
                    // nothing more. On success sendLike also removes the listener.
                    view.setClickable(false);
                    sendLike();
                // The like case has no break and falls into default, which only breaks.
                default:
                    break;
            }
        }
    };
    /**
     * Holds the category request most recently built by getCategories.
     */
    PostRequest pReq = null;


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        // Drops every request still queued under TAG, so responses do not arrive and touch views
        // while the fragment is paused.
        NetworkSingleton.getInstance(getActivity()).cancelRequest(TAG);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registrations in onCreateView, so updates still arrive after a resume.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mDownloadReceiver);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The receiver is registered before SEND_OD_STATUS_ACTION is sent, so any state broadcast the service
        // sends in reply has a listener waiting.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver, new IntentFilter("on.demand.broadcast"));
        Intent resumeIntent = new Intent(getActivity(), MediaService.class);
        resumeIntent.setAction(String.valueOf(MediaService.SEND_OD_STATUS_ACTION));
        getActivity().startService(resumeIntent);

        View v = inflater.inflate(R.layout.fragment_od_player, container, false);

        // The playlist and live buttons share myClickListener, and each calls onToolBarTapped on
        // the host activity before acting.
        goToPlaylist = (ImageView) v.findViewById(R.id.view_playlist);
        goToPlaylist.setOnClickListener(myClickListener);

        v.findViewById(R.id.play_live).setOnClickListener(myClickListener);

        headingText = (TextView) v.findViewById(R.id.heading);

        fullImageView = (CustomNetworkImageView) v.findViewById(R.id.fullImageView);
        progTitle = (TextView) v.findViewById(R.id.title);
        progSubTitle = (TextView) v.findViewById(R.id.sub_title);

        // The toolbar's views are looked up inside the toolbar because ids such as stop_btn occur
        // in both layouts. v.findViewById would return the main layout's copy.
        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        tbImageView = (CustomNetworkImageView) toolbar.findViewById(R.id.thumbnail);
        tbProgTitle = (TextView) toolbar.findViewById(R.id.prog_name);
        tbProgSubTitle = (TextView) toolbar.findViewById(R.id.prog_rj);

        stopBut = (ImageButton) v.findViewById(R.id.stop_btn);
        stopBut.setOnClickListener(stopButtonListener);

        tbStopBut = (ImageButton) toolbar.findViewById(R.id.stop_btn);
        tbStopBut.setOnClickListener(stopButtonListener);
        // Shows the pause image until the first status broadcast lets setButtonImages pick the
        // real one.
        tbStopBut.setImageResource(R.drawable.notification_pause);

        progressbar = (ProgressBar) v.findViewById(R.id.progress_bar);
        tbProgressBar = (ProgressBar) toolbar.findViewById(R.id.tb_progress_bar);

        nextButton = (ImageButton) v.findViewById(R.id.next_btn);
        // These first listeners are replaced on every redraw by setButtonImages. It rebinds them
        // when hasNext or hasPrev is true and clears them otherwise, unless the player is
        // preparing.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeTrack(true);
            }
        });

        prevButton = (ImageButton) v.findViewById(R.id.prev_btn);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeTrack(false);
            }
        });

        currentPosView = (TextView) v.findViewById(R.id.current_pos);
        durationView = (TextView) v.findViewById(R.id.duration);
        seekBar = (SeekBar) v.findViewById(R.id.seekbar);

        seekBar.setOnSeekBarChangeListener(progressListener);

        // Gets no listener here. setContents attaches myClickListener, or none if the program is
        // already downloaded.
        downloadButton = (ImageButton) v.findViewById(R.id.download_icon);

        downloadProgressbar = (ProgressBar)v.findViewById(R.id.progressBar);

        v.findViewById(R.id.share_icon).setOnClickListener(myClickListener);
        v.findViewById(R.id.comment_icon).setOnClickListener(myClickListener);
        v.findViewById(R.id.like_icon).setOnClickListener(myClickListener);

        // Registered with the local broadcast manager like the status receiver, and removed with
        // it in onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mDownloadReceiver, new IntentFilter("download_broadcast"));

        return v;
    }

    /**
     * Mirrors DownloadService progress onto downloadProgressbar, but only for the track currently
     * shown. Broadcasts for other programs, or those arriving before any state is known, are
     * ignored.
     */
    private BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {
        // Overwritten by each broadcast. They carry no state from one broadcast to the next.
        public String downProg = null;
        public int[] size;
        public int status;

        @Override
        public void onReceive(Context context, Intent intent) {
            if(mOdState == null ){
                return;
            }else if(mOdState.mediaListType == MediaService.odState.DOWNLOAD_LIST){
                return;
            }

            downProg = intent.getExtras().getString("prog_id");

            // Matches by program id. For example, a broadcast for "17" while track "42" is shown
            // leaves the UI unchanged.
            if(downProg.equals(mOdState.onDemandPrograms[mOdState.odTrackNo].getId())){
                size = intent.getExtras().getIntArray("size");
                status = intent.getExtras().getInt("status");
                switch(status) {
                    case DownloadService.DOWNLOADING_STATUS:
                        // size[0] is the total and size[1] the amount received. For example,
                        // {4000, 1000} sets max 4000 and progress 1000, a quarter-full bar.
                        downloadProgressbar.setMax(size[0]);
                        downloadProgressbar.setProgress(size[1]);
                        break;
                    case DownloadService.DOWNLOAD_COMPLETE_STATUS:
                        downloadProgressbar.setVisibility(View.INVISIBLE);
                        downloadButton.setVisibility(View.VISIBLE);
                        downloadButton.setImageResource(R.drawable.ondemand2_tick);
                        // With the tick shown and no listener, the same program cannot be queued
                        // again from this screen.
                        downloadButton.setOnClickListener(null);
                        break;
                    case DownloadService.DOWNLOAD_ERROR_STATUS:
                    // Error and cancel only restore the button. Its download image and listener
                    // stay, so the user can tap again to retry.
                    case DownloadService.DOWNLOAD_CANCELLED_STATUS:
                        downloadProgressbar.setVisibility(View.INVISIBLE);
                        downloadButton.setVisibility(View.VISIBLE);
                        break;
                }

            }
        }
    };

    /**
     * Handles MediaService's "on.demand.broadcast" replies, switching on the int extra
     * "broadcast_type". Most replies carry a full status and cause a full redraw. Pause carries
     * none, and progress ticks update only the position.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle broadCastExtras = intent.getExtras();
            int broadcastType = broadCastExtras.getInt("broadcast_type");
            switch (broadcastType) {
                case MediaService.PLAY_OD_REPLY:
                case MediaService.NEXT_OD_REPLY:
                case MediaService.PREV_OD_REPLY:
                case MediaService.STATUS_OD_REPLY:
                case MediaService.CONTINUE_OD_REPLY:
                    AppState.didPlayedBefore = false;
                    // Every reply that carries a status replaces the cached one and redraws the
                    // screen through setContents.
                    mStatusObj = (MediaService.MediaStatusObject) broadCastExtras.getSerializable("media_object");
                    setContents();
                    break;
                case MediaService.PAUSE_OD_REPLY:
                    AppState.didPlayedBefore = false;
                    // 2001 carries no status object; the cached state is marked paused (0) and
                    // only the buttons are redrawn, once a status has been shown (mOdState set).
                    if (mStatusObj != null) {
                        mStatusObj.mediaState = MediaService.PLAYER_STATE_SILENT;
                    }
                    if (mOdState != null) {
                        setButtonImages();
                    }
                    break;
                // Progress ticks refresh mOdState directly instead of calling setContents. They
                // update only the clock and seek bar, and they do so even while the fragment is
                // not visible.
                case MediaService.OD_PROGRESS_REPLY:
                    mStatusObj = (MediaService.MediaStatusObject) broadCastExtras.getSerializable("media_object");
                    mOdState = (MediaService.odState) mStatusObj.object;
                    updateCurrentPosition();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Redraws the whole screen from mStatusObj. One of two branches is chosen by mediaListType:
     * stored downloads use local bitmaps, and online programs load images through the shared
     * ImageLoader. The common part then sets times, the seek bar and the download icon, and ends
     * with setButtonImages. It requires mStatusObj to be non-null, and every caller in this class
     * runs after a status was stored.
     */
    private void setContents() {
        // When hidden, nothing is redrawn and mOdState is not refreshed from this status. The next
        // reply or progress tick brings the screen up to date.
        if (!isVisible()) {
            return;
        }
        mOdState = (MediaService.odState) mStatusObj.object;

        String catId = null;
        String progId = null;
        if(mOdState.mediaListType == MediaService.odState.DOWNLOAD_LIST){
            DownloadDataObject downloadDataObject = mOdState.downloadPrograms[mOdState.odTrackNo];
            progTitle.setText(downloadDataObject.getProgramName());
            progSubTitle.setText(downloadDataObject.getProgramDesc());
            fullImageView.setLocalImageBitmap(Utils.getImageBitmap(getActivity(),downloadDataObject.getProgImage()));
            tbImageView.setLocalImageBitmap(Utils.getImageBitmap(getActivity(),downloadDataObject.getProgThumbnail()));
            tbProgTitle.setText(downloadDataObject.getProgramName());
            tbProgSubTitle.setText(downloadDataObject.getProgramDesc());
            catId = downloadDataObject.getCatId();
            progId = downloadDataObject.getProgramId();

            // Share, comment, like and download all read onDemandPrograms, which a stored download
            // list does not use. These controls are therefore hidden for it.
            getView().findViewById(R.id.share_icon).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.comment_icon).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.like_icon).setVisibility(View.INVISIBLE);
            getView().findViewById(R.id.download_icon).setVisibility(View.INVISIBLE);

        } else {
            ImageLoader imageLoader = NetworkSingleton.getInstance(getActivity()).getImageLoader();
            OnDemandProgramObj progObj = mOdState.onDemandPrograms[mOdState.odTrackNo];
            // Shown again after stored downloads; the download button stays hidden while its
            // progress shows.
            getView().findViewById(R.id.share_icon).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.comment_icon).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.like_icon).setVisibility(View.VISIBLE);
            if (downloadProgressbar.getVisibility() != View.VISIBLE) {
                downloadButton.setVisibility(View.VISIBLE);
            }

            progTitle.setText(progObj.getName());
            progSubTitle.setText(progObj.getDescription());
            fullImageView.setImageUrl(progObj.getPlayer_image_url(), imageLoader);
            tbImageView.setImageUrl(progObj.getThumbnail_image_url(), imageLoader);
            tbProgTitle.setText(progObj.getName());
            tbProgSubTitle.setText(progObj.getDescription());
            catId = progObj.getOdCategoryId();
            progId = progObj.getId();
            // The like state comes from the cached customer likes list. If progId "42" is in it,
            // the red icon is shown and the listener removed. Otherwise the plain icon gets
            // myClickListener again, and Android's setOnClickListener also makes the view
            // clickable again.
            if(AppState.getStartUpObject().getCustomerStatus().getOdLikes() !=null && AppState.getStartUpObject().getCustomerStatus().getOdLikes().contains(progId)){
                ((ImageButton)getView().findViewById(R.id.like_icon)).setImageResource(R.drawable.livered_like);
                getView().findViewById(R.id.like_icon).setOnClickListener(null);
            }else {
                ((ImageButton)getView().findViewById(R.id.like_icon)).setImageResource(R.drawable.live_like);
                getView().findViewById(R.id.like_icon).setOnClickListener(myClickListener);
            }

        }


        // Position and duration are in milliseconds and set the seek bar directly. A 185000 ms
        // track gives max 185000, and progress broadcasts then move it in the same unit.
        durationView.setText(Utils.milliSecondsToTimer(mOdState.odDuration));
        currentPosView.setText(Utils.milliSecondsToTimer(mOdState.odPosition));
        seekBar.setMax(mOdState.odDuration);
        seekBar.setProgress(mOdState.odPosition);
        // Resets the drag guard, so a redraw during a drag lets progress ticks move the bar again.
        updateSeekBar = true;

        // The download icon and its listener are chosen here from the download database for both
        // list types. A downloaded program shows a tick with no listener.
        if(DownloadDBHandler.isDownloaded(getActivity(),catId,progId)){
            downloadButton.setImageResource(R.drawable.ondemand2_tick);
            downloadButton.setOnClickListener(null);
        }else{
            downloadButton.setImageResource(R.drawable.ondemand2_download);
            downloadButton.setOnClickListener(myClickListener);
        }

        setButtonImages();
    }

    /**
     * true shows both play/pause buttons and hides both spinners. false does the reverse, while
     * the player is preparing.
     */
    private void showStopButtons(boolean state) {
        if (state) {
            progressbar.setVisibility(View.INVISIBLE);
            tbProgressBar.setVisibility(View.INVISIBLE);
            stopBut.setVisibility(View.VISIBLE);
            tbStopBut.setVisibility(View.VISIBLE);
        } else {
            progressbar.setVisibility(View.VISIBLE);
            tbProgressBar.setVisibility(View.VISIBLE);
            stopBut.setVisibility(View.INVISIBLE);
            tbStopBut.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets the play/pause images and the next/prev state from mStatusObj.mediaState and mOdState.
     * Both fields must be non-null, which is why the pause reply calls this only after mOdState is
     * set.
     */
    private void setButtonImages() {
        // media states: 0 paused, 1 buffering, 2 playing
        switch (mStatusObj.mediaState) {
            case MediaService.PLAYER_STATE_SILENT:
                showStopButtons(true);
                stopBut.setImageResource(R.drawable.ondemand2_play);
                tbStopBut.setImageResource(R.drawable.event2bottom_play);
                break;
            case MediaService.PLAYER_STATE_PREPARING:
                showStopButtons(false);
                break;
            case MediaService.PLAYER_STATE_PLAYING:
                showStopButtons(true);
                stopBut.setImageResource(R.drawable.ondemand2top_pause);
                tbStopBut.setImageResource(R.drawable.ondemand2bottom_pause);
                break;
            default:
                break;
        }

        // While preparing, next and previous keep their last images and listeners, and only the
        // spinners change.
        if (mStatusObj.mediaState != MediaService.PLAYER_STATE_PREPARING) {
            if (mOdState.hasNext) {
                nextButton.setImageDrawable(getResources().getDrawable(R.drawable.next));
                // A new listener is built on every redraw. When hasNext is false the listener is
                // removed, so the gray button does nothing.
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        changeTrack(true);
                    }
                });
            } else {
                nextButton.setImageDrawable(getResources().getDrawable(R.drawable.next_gray));
                nextButton.setOnClickListener(null);
            }

            if (mOdState.hasPrev) {
                prevButton.setImageDrawable(getResources().getDrawable(R.drawable.previous));
                prevButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        changeTrack(false);
                    }
                });
            } else {
                prevButton.setImageDrawable(getResources().getDrawable(R.drawable.previous_gray));
                prevButton.setOnClickListener(null);
            }
        }
    }

    /**
     * Only sends NEXT_OD_ACTION or PREV_OD_ACTION. The new track arrives later as NEXT_OD_REPLY or
     * PREV_OD_REPLY, and mBroadcastReceiver redraws it then.
     */
    private void changeTrack(boolean next) {
        Intent intent = new Intent(getActivity(), MediaService.class);

        if (next) {
            intent.setAction(String.valueOf(MediaService.NEXT_OD_ACTION));
        } else {
            intent.setAction(String.valueOf(MediaService.PREV_OD_ACTION));
        }

        getActivity().startService(intent);
    }

    /**
     * False while the user drags the seek bar, so progress ticks do not move the thumb under the
     * finger. The time text still updates during the drag.
     */
    private boolean updateSeekBar = true;

    /**
     * Seeking happens on release, not on every change: the last recorded progress is sent as the
     * "seek" extra in milliseconds.
     */
    private SeekBar.OnSeekBarChangeListener progressListener = new SeekBar.OnSeekBarChangeListener() {
        private int progressChanged;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Records programmatic changes from updateCurrentPosition as well as user ones. Only
            // the value present at release is used.
            this.progressChanged = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            updateSeekBar = false;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            updateSeekBar = true;
            // The seek is sent only while playing. Otherwise the position is kept in
            // seekProgressChanged and the service gets no SEEK_OD_ACTION.
            if (mStatusObj.mediaState == MediaService.PLAYER_STATE_PLAYING) {
                Intent mServiceIntent = new Intent(getActivity(), MediaService.class);
                mServiceIntent.setAction(String.valueOf(MediaService.SEEK_OD_ACTION));
                mServiceIntent.putExtra("seek", progressChanged);
                getActivity().startService(mServiceIntent);
            } else {
                seekProgressChanged = progressChanged;
            }
        }
    };

    /**
     * Posts a like for the current online track with the stored user id, which is empty if none is
     * saved. The response body's reqStatus decides success: on 200 the program id is added to the
     * cached likes, so later redraws keep the liked icon. The sender always fills in the same
     * fixed program type and device values.
     */
    private void sendLike(){
        SharedPreferences pref = getActivity().getSharedPreferences("shared_pref", Context.MODE_PRIVATE);
        final OnDemandProgramObj odObj = mOdState.onDemandPrograms[mOdState.odTrackNo];
        //building request url
        String postUrl = Utils.getUrl(getActivity()) + getResources().getString(R.string.post_like);
        Map<String, String> parms = new HashMap<String, String>();

        parms.put(getResources().getString(R.string.param_cust_id), pref.getString("radio_user_id", ""));
        parms.put(getResources().getString(R.string.param_prog_id), odObj.getId());
        parms.put(getResources().getString(R.string.param_prog_type), "0");
        parms.put(getResources().getString(R.string.param_device), "1");
        PostRequest postReq = new PostRequest<ResponseObj>(TAG, postUrl, ResponseObj.class, null, parms,
                new Response.Listener<ResponseObj>() {
                    @Override
                    public void onResponse(ResponseObj response) {
                        if (response.getReqStatus() == 200) {

                            showToast(getResources().getString(R.string.like_success_msg));
                            // The likes list may be absent in the startup object and is created
                            // here so the id can be recorded.
                            if(AppState.getStartUpObject().getCustomerStatus().getOdLikes() == null){
                                AppState.getStartUpObject().getCustomerStatus().setOdLikes(new ArrayList<String>());
                            }
                            AppState.getStartUpObject().getCustomerStatus().getOdLikes().add(odObj.getId());
                            ((ImageButton)getView().findViewById(R.id.like_icon)).setImageResource(R.drawable.livered_like);
                            getView().findViewById(R.id.like_icon).setOnClickListener(null);

                        } else {
                            showToast(getResources().getString(R.string.general_error_msg));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "E R R O R   I N  NETWORK");
                error.printStackTrace();

            }
        }
        );
        NetworkSingleton.getInstance(getActivity()).addToRequestQueue(postReq);
    }

    /**
     * Opens the system share chooser with a text link to the current online track, then posts a
     * share record to the server. The post does not wait for the user to finish sharing.
     */
    private void shareProgram(){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        OnDemandProgramObj odObj = mOdState.onDemandPrograms[mOdState.odTrackNo];
        // The text is the prefix, the name and the web link built from category and program id.
        // For name "Talk", category "3" and id "42", it ends in "Talk - " followed by the web URL,
        // the path, then "3/42".
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_prefix)+" "+odObj.getName()+" - "+Utils.getWebUrl(getActivity())+getResources().getString(R.string.fetch_od_prog_web)+odObj.getOdCategoryId()+"/"+odObj.getId());
        sendIntent.putExtra(Intent.EXTRA_TITLE, odObj.getName());
        ((ToolBarSlidingBaseActivity) getActivity()).onToolBarTapped();
        startActivity(Intent.createChooser(sendIntent, "Share Example FM"));

        String postUrl = Utils.getUrl(getActivity()) + getResources().getString(R.string.post_share);

        Map<String, String> parms = new HashMap<String, String>();
        SharedPreferences pref = getActivity().getSharedPreferences("shared_pref", Context.MODE_PRIVATE);

        parms.put(getResources().getString(R.string.param_cust_id), pref.getString("radio_user_id", ""));
        parms.put(getResources().getString(R.string.param_prog_id), odObj.getId());
        // The category parameter is sent empty, and the program id alone identifies the item.
        parms.put(getResources().getString(R.string.param_od_cat_id), "");
        parms.put(getResources().getString(R.string.param_prog_type), "0");
        parms.put(getResources().getString(R.string.param_device), "1");
        PostRequest postReq = new PostRequest<ResponseObj>(TAG, postUrl, ResponseObj.class, null, parms,
                new Response.Listener<ResponseObj>() {
                    @Override
                    public void onResponse(ResponseObj response) {
                        // A non-200 status is ignored here with no message to the user, unlike
                        // sendLike.
                        if (response.getReqStatus() == 200) {

                            Log.d(TAG,"Shared");

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "E R R O R   I N  NETWORK");
                error.printStackTrace();

            }
        }
        );
        NetworkSingleton.getInstance(getActivity()).addToRequestQueue(postReq);
    }

    /**
     * With a current AccessToken, opens FbCommentActivity for the current track. Without one,
     * opens SignInActivity, and onActivityResult calls this again after a successful sign-in.
     */
    private void comments(){
        if(AccessToken.getCurrentAccessToken() != null) {
            ((ToolBarSlidingBaseActivity) getActivity()).onToolBarTapped();
            Intent commentIntent = new Intent(getActivity(), FbCommentActivity.class);
            commentIntent.putExtra("object",mOdState.onDemandPrograms[mOdState.odTrackNo]);
            getActivity().startActivity(commentIntent);

        }else {
            // Request code 1 is the value onActivityResult checks before retrying comments().
            startActivityForResult(new Intent(getActivity(), SignInActivity.class),1);
            showToast("Kindly login with facebook to comment...");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On retry, comments() checks the token again, so if none exists SignInActivity is simply
        // launched again.
        if(resultCode == Activity.RESULT_OK && requestCode == 1){
            comments();
        }
    }

    /**
     * Plays the saved playlist from its first entry instead of opening a separate list screen. An
     * empty table only shows a toast.
     */
    private void openPlayList(){
        Vector<PlaylistDataObject> playList = PlaylistDBHander.getAllPlaylist(getActivity());
        if(playList.size() == 0){
            showToast("No Items added to Playlist");
        }else {
            // Each database row is converted to an OnDemandProgramObj carrying id, name,
            // description, both image URLs and category. That is enough for MediaService and for
            // setContents to draw it.
            OnDemandProgramObj[] objects = new OnDemandProgramObj[playList.size()];
            for(int i = 0; i < playList.size(); i++){
                OnDemandProgramObj prog = new OnDemandProgramObj();
                prog.setId(playList.get(i).getProgramId());
                prog.setName(playList.get(i).getProgramName());
                prog.setDescription(playList.get(i).getProgramDesc());
                prog.setThumbnail_image_url(playList.get(i).getProgThumbnail());
                prog.setPlayer_image_url(playList.get(i).getProgImage());
                prog.setOdCategoryId(playList.get(i).getCatId());
                objects[i] = prog;
            }
            Intent mServiceIntent = new Intent(getActivity(), MediaService.class);
            mServiceIntent.setAction(String.valueOf(MediaService.PLAY_OD_ACTION));
            mServiceIntent.putExtra("position", 0);
            // Marks the list as a playlist. The PLAY_OD_REPLY that follows passes through the
            // online branch of setContents, since only DOWNLOAD_LIST takes the other one.
            mServiceIntent.putExtra("mediaListType", MediaService.odState.PLAYLIST_LIST);
            mServiceIntent.putExtra("media_object", objects);
            getActivity().startService(mServiceIntent);

        }
    }

    /**
     * Fetches every on-demand category, finds the one whose id equals catId and opens
     * OnDemandDetailsActivity with it. The busy dialog shown first is dismissed when a match is
     * found or when the request fails.
     */
    private void getCategories(final String catId){
        showBusyDialog(TAG,"Fetching Playlist Details","Contacting Example FM Server");
        String fetchOdCategories = Utils.getUrl(getActivity()) + getResources().getString(R.string.fetch_od_categories);
        pReq = new PostRequest<OnDemandCategoryObj []>(TAG, fetchOdCategories, OnDemandCategoryObj [].class, null, null,
                new Response.Listener<OnDemandCategoryObj []>() {
                    @Override
                    public void onResponse(OnDemandCategoryObj[] response) {
                        OnDemandCategoryObj odObject =null;
                        // A linear scan that stops at the first id match. For example, with catId
                        // "5" and categories "2", "5", "9", the second one is used.
                        for(int i = 0; i<response.length;i++){
                            if(response[i].getId().equals(catId)){
                                odObject = response[i];
                                break;
                            }
                        }
                        if(odObject == null){
                            showToast("On Demand Category Not found.");
                        }else{
                            dismissDialog(TAG);
                            Intent odDetailIntent = new Intent(getActivity(), OnDemandDetailsActivity.class);
                            odDetailIntent.putExtra("category_obj", odObject);
                            ((ToolBarSlidingBaseActivity) getActivity()).onToolBarTapped();
                            startActivity(odDetailIntent);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissDialog(TAG);
                error.printStackTrace();
                showToast(getResources().getString(R.string.general_error_msg));
            }
        }
        );
        NetworkSingleton.getInstance(getActivity()).addToRequestQueue(pReq);
    }

    /**
     * Called for each progress tick. The time label always follows odPosition, while the seek bar
     * moves only when no drag is in progress.
     */
    private void updateCurrentPosition(){
        currentPosView.setText(Utils.milliSecondsToTimer(mOdState.odPosition));
        if(updateSeekBar) {
            seekBar.setProgress(mOdState.odPosition);
            // The secondary progress is set straight from odBufferedPercentage on a bar whose
            // maximum is the duration in milliseconds.
            seekBar.setSecondaryProgress(mOdState.odBufferedPercentage);
        }
    }
}
