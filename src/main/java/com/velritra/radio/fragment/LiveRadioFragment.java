/*
 * Shows the live radio program that is on air now and the schedule after it, and lets the user
 * play, like, share and pin programs. The fragment asks MediaService for work by starting it with
 * numeric action codes, and it gets the replies through a local broadcast. Each status reply is
 * stored in mediaStatusObject and then redrawn by onScheduleRec, which sets the header buttons,
 * refreshes the list adapter and calls playStatus. Likes, shares and reminders are posted to the
 * server through PostRequest and read or update the customer status held in AppState's startup
 * object. Reminder confirmations run in two steps: pinItem saves the chosen program and opens a
 * tagged dialog, and onDialogPositiveClick finishes the work using that saved state.
 */
package com.velritra.radio.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.dr.objects.LRScheduleObj;
import com.dr.objects.LiveRadioWithScheduleObj;
import com.dr.objects.NotifyObj;
import com.dr.objects.RJsObj;
import com.dr.objects.ResponseObj;
import com.velritra.radio.R;
import com.velritra.radio.activity.LRDetailsActivity;
import com.velritra.radio.activity.RJDetailsActivity;
import com.velritra.radio.activity.SignInActivity;
import com.velritra.radio.media.MediaService;
import com.velritra.radio.media.ReminderHandler;
import com.velritra.radio.network.NetworkSingleton;
import com.velritra.radio.network.PostRequest;
import com.velritra.radio.objects.AppState;
import com.velritra.radio.util.Commons;
import com.velritra.radio.util.Installation;
import com.velritra.radio.util.Utils;
import com.velritra.radio.views.CustomNetworkImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Live Radio Fragment
 */
public class LiveRadioFragment extends BaseFragment {

    /**
     * Used as the log tag and also passed to every PostRequest in this fragment, so onPause can
     * cancel all of them at once by this tag.
     */
    public static final String TAG = Utils
            .makeLogTag(LiveRadioFragment.class);
    private ListView mSchedulesListView = null;
    private ImageButton mPlayButton = null;
    CustomNetworkImageView mLiveImageView = null;
    private liveRadioAdapter mAdapter;
    private LiveRadioCallBacks mLiveRadioListener = null;
    /**
     * Backs the list adapter directly. Row 0 is the program on air now: onResume checks its end
     * time and the adapter draws it differently. onScheduleRec replaces the whole list on each
     * status reply.
     */
    ArrayList<LRScheduleObj> scheduleList = new ArrayList<>();
    private ImageLoader mImageLoader;
    /**
     * Program ids the customer has liked. updateLists loads it from the customer status, and a
     * successful like adds the new id and writes the list back.
     */
    private ArrayList<String> likesList = new ArrayList<>();
    /**
     * Program ids of every LrNotify entry, whatever their status. On its own this list does not
     * mean a program is pinned; the entry's status must also be "1".
     */
    private ArrayList<String> pinnedList = new ArrayList<>();
    private ArrayList<String> shareList = new ArrayList<>();
    /**
     * Last status sent by MediaService. It stays null until the first PLAY, STATUS or CONTINUE
     * reply arrives, and its object field is cast to LiveRadioWithScheduleObj wherever the current
     * program is needed.
     */
    private MediaService.MediaStatusObject mediaStatusObject;
    private LayoutInflater mInflater;
    SharedPreferences pref;
    private ArrayAdapter popupAdapter;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Program the open reminder dialog refers to. pinItem sets it, and setReminder and the sign-in
     * intent read it later.
     */
    private LRScheduleObj pinLrObj;
    /**
     * LrNotify entry that matches pinLrObj, found by setReminder, or null when the program has no
     * entry yet. The response listener uses it to choose between reactivating an existing reminder
     * and recording a new one.
     */
    private NotifyObj notifyObj;
    private View pinView;
    ProgressBar progressBar;
/**
 * Index into scheduleList that the delete_req dialog path uses. The header reminder button sets it
 * to 0, and list rows set it to their own position before they open a dialog.
 */
private int pinningPosition = -1;

    /**
     * Media Controller Callbacks
     */
    public interface LiveRadioCallBacks {
        boolean isLiveStreamPlaying();

        void playLiveStream(LiveRadioWithScheduleObj liveRadioWithScheduleObj);

        void updateContents();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView. Status updates from MediaService
        // arrive on this action.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mBroadcastReceiver, new IntentFilter("live.radio.broadcast"));
        View view = inflater
                .inflate(R.layout.fragment_live_radio, container, false);
        // The receiver is registered above before init starts MediaService, so the broadcast
        // answering that request is not missed.
        init(view);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast with ClassCastException when the host activity does not implement
        // LiveRadioCallBacks.
        if (activity instanceof LiveRadioCallBacks) {
            mLiveRadioListener = (LiveRadioCallBacks) activity;
        } else {
            throw new ClassCastException(activity.getClass() + " must implement " + LiveRadioCallBacks.class);
        }
    }

    @Override
    public void onDestroyView() {
        // Matches the registration in onCreateView. After this point, service replies no longer
        // reach this fragment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
                mBroadcastReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        mLiveRadioListener = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the current program's end time has passed, the cached schedule is stale, so a refresh
        // (REFRESH_LR_ACTION) is requested instead of redrawing it.
        if (!scheduleList.isEmpty() && scheduleList.get(0) != null) {
            if (Utils.isProgramExceeds(scheduleList.get(0).getEndTime())) {
                Intent updateSchedule = new Intent(getActivity(), MediaService.class);
                updateSchedule.setAction(String.valueOf(MediaService.REFRESH_LR_ACTION));
                getActivity().startService(updateSchedule);
            } else {
                onScheduleRec();
            }
        } else {
            onScheduleRec();
        }
        // pref is null until the first onResume. sendLike, pinItem and setReminder read it, and
        // they run only from clicks and dialogs after resume.
        pref = getActivity().getSharedPreferences("shared_pref", Context.MODE_PRIVATE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels like, reminder and share requests still pending under TAG. With Volley, the
        // listeners of a cancelled request are not called, so no toast or redraw runs while
        // paused.
        NetworkSingleton.getInstance(getActivity()).cancelRequest(TAG);
    }

    /**
     * View Initialisations
     *
     * @param view View
     */
    private void init(View view) {
        mSchedulesListView = (ListView) view.findViewById(R.id.list_schedule);
        // The adapter reads the scheduleList field each time it is asked, so after that field is
        // replaced, notifyDataSetChanged is enough to redraw the list.
        mAdapter = new liveRadioAdapter();
        mSchedulesListView.setAdapter(mAdapter);
        mPlayButton = (ImageButton) view.findViewById(R.id.play_button);
        mPlayButton.setOnClickListener(mOnclickListener);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mLiveImageView = (CustomNetworkImageView) view.findViewById(R.id.live_bg);
        // Placeholder artwork. onScheduleRec replaces it with the current program's player image
        // URL once a schedule with entries arrives.
        mLiveImageView.setImageResource(R.drawable.lr_album_dummy);
        mImageLoader = NetworkSingleton.getInstance(getActivity())
                .getImageLoader();
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // A pull-to-refresh asks the service for a new schedule. The spinner is stopped by
        // onScheduleRec or by START_UP_ERROR_REPLY.
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        Intent updateSchedule = new Intent(getActivity(), MediaService.class);
                        updateSchedule.setAction(String.valueOf(MediaService.REFRESH_LR_ACTION));
                        getActivity().startService(updateSchedule);
                    }
                }
        );
        mInflater = LayoutInflater.from(getActivity());
        // Online: SEND_LR_STATUS_ACTION runs when the startup object is already loaded, otherwise
        // START_UP_ACTION. Offline: the player controls are hidden and only a message is shown.
        if (Utils.isNetAvailable(getActivity())) {
            if (AppState.getStartUpObject() != null) {
                Intent updateIntent = new Intent(getActivity(), MediaService.class);
                updateIntent.setAction(String.valueOf(MediaService.SEND_LR_STATUS_ACTION));
                getActivity().startService(updateIntent);
            } else {
                Intent initIntent = new Intent(getActivity(), MediaService.class);
                initIntent.setAction(String.valueOf(MediaService.START_UP_ACTION));
                getActivity().startService(initIntent);
            }
        } else {
            // Offline, no service request is sent, so no reply will fill the list. The controls
            // are hidden so they cannot act on a null mediaStatusObject.
            mPlayButton.setVisibility(View.INVISIBLE);
            view.findViewById(R.id.like_button).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.reminder_button).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.share_button).setVisibility(View.INVISIBLE);
            showToast(getString(R.string.network_error_msg));
        }
    }

    /**
     * Redraws the header controls and the list from mediaStatusObject. The refresh spinner is
     * stopped first, even when there is no status yet. Needs AppState.getStartUpObject() to be
     * non-null, because updateLists and the pin check read it.
     */
    private void onScheduleRec() {
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        if (mediaStatusObject == null) {
            return;
        }
        updateLists();
        LiveRadioWithScheduleObj object = (LiveRadioWithScheduleObj) mediaStatusObject.object;
        boolean isPinned = false;
        // With a non-empty schedule, entry 0 drives the header image and the like, share and
        // reminder buttons. A program that is already liked gets the red icon and no click
        // listener, so it cannot be liked twice.
        if (object.getScheduleList() != null && object.getScheduleList().size() > 0) {
            LRScheduleObj lrs = object.getScheduleList().get(0);
            mLiveImageView.setImageUrl(lrs.getPlayer_image_url(), mImageLoader);
            getView().findViewById(R.id.share_button).setOnClickListener(mOnclickListener);
            if (likesList.contains(lrs.getId())) {
                ((ImageButton) getView().findViewById(R.id.like_button)).setImageResource(R.drawable.livered_like);
                getView().findViewById(R.id.like_button).setOnClickListener(null);
            } else {
                ((ImageButton) getView().findViewById(R.id.like_button)).setImageResource(R.drawable.live_like);
                getView().findViewById(R.id.like_button).setOnClickListener(mOnclickListener);
            }
            if (AppState.getStartUpObject().getCustomerStatus() != null
                    && AppState.getStartUpObject().getCustomerStatus().getLrNotify() != null
                    && AppState.getStartUpObject().getCustomerStatus().getLrNotify().size() > 0) {
                // The program counts as pinned only when its id is in pinnedList and an LrNotify
                // entry with that id has status "1". For example, id "42" with an entry whose
                // status is "0" gives isPinned false. The white pin with tag 0 is shown, and a
                // click goes to setReminder, which reactivates that entry.
                if (pinnedList.contains(lrs.getId())) {
                    // check program id and status
                    for (int i = 0; i < AppState.getStartUpObject().getCustomerStatus().getLrNotify().size(); i++) {
                        if (lrs.getId().equals(AppState.getStartUpObject().getCustomerStatus().getLrNotify().get(i).getProgramId()) &&
                                AppState.getStartUpObject().getCustomerStatus().getLrNotify().get(i).getStatus().equals("1")) {
                            isPinned = true;
                            break;
                        }
                    }

                }
            }
            if (isPinned) {
                ((ImageButton) getView().findViewById(R.id.reminder_button)).setImageResource(R.drawable.live_pin);
                // The tag records the pin state shown on the button. The click handler reads it
                // back to choose between pinning (0) and removing the reminder (1).
                getView().findViewById(R.id.reminder_button).setTag(1);
                getView().findViewById(R.id.reminder_button).setOnClickListener(mOnclickListener);
            } else {
                ((ImageButton) getView().findViewById(R.id.reminder_button)).setImageResource(R.drawable.livewhite_pin);
                getView().findViewById(R.id.reminder_button).setTag(0);
                getView().findViewById(R.id.reminder_button).setOnClickListener(mOnclickListener);
            }
            scheduleList = object.getScheduleList();
        } else {
            // With no schedule, the header goes back to the placeholder look, the share, like and
            // reminder clicks are removed, and the list is emptied.
            mLiveImageView.setImageResource(R.drawable.lr_album_dummy);
            getView().findViewById(R.id.share_button).setOnClickListener(null);
            ((ImageButton) getView().findViewById(R.id.like_button)).setImageResource(R.drawable.live_like);
            getView().findViewById(R.id.like_button).setOnClickListener(null);
            getView().findViewById(R.id.reminder_button).setOnClickListener(null);
            ((ImageButton) getView().findViewById(R.id.reminder_button)).setImageResource(R.drawable.livewhite_pin);
            scheduleList = new ArrayList<>();
        }
        mAdapter.notifyDataSetChanged();
        playStatus();
    }

    /**
     * Loads the like and share id lists from the customer status and rebuilds pinnedList from the
     * program id of each LrNotify entry. A list that is null in the customer status leaves the
     * earlier local value in place.
     */
    private void updateLists() {
        if (AppState.getStartUpObject().getCustomerStatus() != null) {
            if (AppState.getStartUpObject().getCustomerStatus().getLrLikes() != null) {
                likesList = AppState.getStartUpObject().getCustomerStatus().getLrLikes();
            }
            if (AppState.getStartUpObject().getCustomerStatus().getLrShare() != null) {
                shareList = AppState.getStartUpObject().getCustomerStatus().getLrShare();
            }
            if (AppState.getStartUpObject().getCustomerStatus().getLrNotify() != null) {
                // Rebuilt from scratch each time, so ids of removed entries do not stay behind.
                pinnedList = new ArrayList<>(AppState.getStartUpObject().getCustomerStatus().getLrNotify().size());
                for (int i = 0; i < AppState.getStartUpObject().getCustomerStatus().getLrNotify().size(); i++) {
                    pinnedList.add(AppState.getStartUpObject().getCustomerStatus().getLrNotify().get(i).getProgramId());
                }
            }
        }

    }

    /**
     * OnClick callbacks for the player controls
     */
    private View.OnClickListener mOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.play_button:
                    Intent intent = new Intent(getActivity(), MediaService.class);
                    intent.setAction(String.valueOf(MediaService.PLAY_LR_ACTION));
                    // The click toggles playback. Live radio playing, which playStatus draws as the stop
                    // icon, sends PAUSE_LR_ACTION; every other case sends PLAY_LR_ACTION.
                    if (mediaStatusObject != null && mediaStatusObject.currentMode == MediaService.LIVE_RADIO_MODE && mediaStatusObject.mediaState == MediaService.PLAYER_STATE_PLAYING) {
                        intent.setAction(String.valueOf(MediaService.PAUSE_LR_ACTION));
                    }
                    getActivity().startService(intent);
                    break;
                case R.id.share_button:
                    shareProgram();
                    break;
                case R.id.like_button:
                    sendLike(v);
                    break;
                case R.id.reminder_button:
                    Log.d(TAG, String.valueOf(v.getTag()));
                    // The header button always acts on row 0, so the delete_req path will look up
                    // scheduleList entry 0.
                    pinningPosition = 0;
                    // The tag is an Integer boxed by setTag in onScheduleRec, so equals(0) and
                    // equals(1) compare values.
                    if (v.getTag().equals(0)) {
                        pinItem(v, ((LiveRadioWithScheduleObj) mediaStatusObject.object).getScheduleList().get(0), true);
                    } else if (v.getTag().equals(1)) {
                        pinItem(v, ((LiveRadioWithScheduleObj) mediaStatusObject.object).getScheduleList().get(0), false);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Broadcast receivers are used to get responses for actions from the Media Service
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every reply from MediaService carries an int "broadcast_type" extra that selects the
            // case below.
            Bundle extras = intent.getExtras();
            int broadcastType = extras.getInt("broadcast_type");
            switch (broadcastType) {
                case MediaService.ERROR_REPLY:
                    // The play button is hidden while the player is preparing; an error shows it
                    // again so the user can retry.
                    mPlayButton.setVisibility(View.VISIBLE);
                    break;
                case MediaService.PLAY_LR_REPLY:
                case MediaService.LR_STATUS_REPLY:
                case MediaService.CONTINUE_LR_REPLY:
                    // These three replies carry a serialized status object, and each one triggers
                    // a full redraw through onScheduleRec.
                    mediaStatusObject = (MediaService.MediaStatusObject) extras.getSerializable("media_object");
                    onScheduleRec();
                    break;
                case MediaService.PAUSE_LR_REPLY:
                    // A pause reply carries no new object, so the stored state is changed to
                    // silent and only the play button is redrawn. This relies on an earlier status
                    // reply having set mediaStatusObject.
                    mediaStatusObject.mediaState = MediaService.PLAYER_STATE_SILENT;
                    playStatus();
                    break;
                case MediaService.START_UP_REPLY:
                    showToast("success");
                    break;
                case MediaService.START_UP_ERROR_REPLY:
                    // Stops a pull-to-refresh spinner that would otherwise keep spinning, since no
                    // schedule reply follows this error.
                    mSwipeRefreshLayout.setRefreshing(false);
                    showToast(getString(R.string.program_schedule_error));
                    break;
                default:

                    break;
            }
        }
    };


    /**
     * Handles set state of play button based on status received from Media Service
     */
    public void playStatus() {
        // Changes the controls only in live radio mode and only for the three states listed. Any
        // other mode or state leaves the button and progress bar as they are. Reads
        // mediaStatusObject, so it must not be null.
        if (mediaStatusObject.currentMode == MediaService.LIVE_RADIO_MODE) {
            switch (mediaStatusObject.mediaState) {
                case MediaService.PLAYER_STATE_SILENT:
                    mPlayButton.setVisibility(View.VISIBLE);
                    mPlayButton.setImageResource(R.drawable.live_play);
                    progressBar.setVisibility(View.INVISIBLE);
                    break;
                case MediaService.PLAYER_STATE_PREPARING:
                    mPlayButton.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case MediaService.PLAYER_STATE_PLAYING:
                    mPlayButton.setVisibility(View.VISIBLE);
                    mPlayButton.setImageResource(R.drawable.livepage3_stop);
                    progressBar.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // The tags are the ones pinItem passes to showAlertDialog. A user who is not signed in is
        // sent to SignInActivity with the program and its type, so the pin can continue after
        // sign-in.
        if (dialog.getTag().equals("log_req")) {
            Intent intent = new Intent(getActivity(), SignInActivity.class);
            intent.putExtra("pin", true);
            intent.putExtra("media_object", pinLrObj);
            intent.putExtra("media_type", getString(R.string.live_prog_type));
            getActivity().startActivity(intent);
        } else if (dialog.getTag().equals("confirm_req")) {
            setReminder();
        } else if (dialog.getTag().equals("delete_req")) {
            // Finds the first LrNotify entry whose program id matches the row at pinningPosition.
            // Its reminder id is what deletePinned sends to the server.
            String id = scheduleList.get(pinningPosition).getId();
            List<NotifyObj> pinnedItems = AppState.getStartUpObject().getCustomerStatus().getLrNotify();
            NotifyObj notifyObject = new NotifyObj();
            for (int i = 0; i < pinnedItems.size(); i++) {
                if (pinnedItems.get(i).getProgramId().equals(id)) {
                    notifyObject = pinnedItems.get(i);
                    break;
                }
            }
            if (notifyObject != null) {
                deletePinned(notifyObject, getString(R.string.live_prog_type));
            }
        }
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        // Each tag closes its own dialog; nothing else changes.
        if (dialog.getTag().equals("log_req")) {
            dismissDialog("log_req");
        } else if (dialog.getTag().equals("confirm_req")) {
            dismissDialog("confirm_req");
        } else if (dialog.getTag().equals("delete_req")) {
            dismissDialog("delete_req");
        }
    }

    /**
     * Sends a like call to the server
     *
     * @param v Like item View
     */
    private void sendLike(final View v) {
        // Likes the program on air now, which is entry 0 of the service's schedule. The customer
        // id comes from pref, with "" as the default.
        final LRScheduleObj lr = ((LiveRadioWithScheduleObj) mediaStatusObject.object).getScheduleList().get(0);
        String postLike = Utils.getUrl(getActivity()) + getResources().getString(R.string.post_like);
        HashMap<String, String> params = new HashMap<>();
        params.put(getResources().getString(R.string.param_cust_id), pref.getString("radio_user_id", ""));
        params.put(getResources().getString(R.string.param_prog_id), lr.getId());
        params.put(getResources().getString(R.string.param_prog_type), "1");
        params.put(getResources().getString(R.string.param_device), "1");
        PostRequest<ResponseObj> request = new PostRequest<>(TAG, postLike, ResponseObj.class,
                null, params, new Response.Listener<ResponseObj>() {
            @Override
            public void onResponse(ResponseObj response) {
                // Only a status of 200 counts as success. The id is added locally and the list is
                // stored in the customer status, so the next updateLists keeps it. The button
                // turns red and loses its listener.
                if (response.getReqStatus() == 200) {
                    showToast(getResources().getString(R.string.like_success_msg));
                    likesList.add(lr.getId());
                    if (AppState.getStartUpObject().getCustomerStatus().getLrLikes() == null) {
                        AppState.getStartUpObject().getCustomerStatus().setLrLikes(new ArrayList<String>());
                    }
                    AppState.getStartUpObject().getCustomerStatus().setLrLikes(likesList);
                    ((ImageButton) v).setImageResource(R.drawable.livered_like);
                    v.setOnClickListener(null);
                } else {
                    showToast(getResources().getString(R.string.general_error_msg));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged; the user sees no message and the button stays
                // clickable.
                Log.d(TAG, "E R R O R   I N  NETWORK");
                error.printStackTrace();
            }
        });
        NetworkSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Asks the user to confirm pinning or unpinning a program
     *
     * @param view Pin  view
     */

    private void pinItem(View view, LRScheduleObj lrScheduleObj, boolean isPinning) {
        // Saves the view and the program so the dialog callbacks can use them after the dialog
        // closes. Pinning needs a signed-in user: when auth_type in pref is missing or equals
        // NO_AUTH_MODE, the login dialog is shown instead of the confirm dialog. Removing a pin
        // skips that check.
        pinView = view;
        pinLrObj = lrScheduleObj;
        if (isPinning) {
            if (pref.getInt("auth_type", Commons.NO_AUTH_MODE) == Commons.NO_AUTH_MODE) {
                showAlertDialog("log_req", getString(R.string.ask_for_login_head), getString(R.string.reminder_login_req));
            } else {
                showAlertDialog("confirm_req", getString(R.string.pin_confirm_head), getString(R.string.lr_pin_confirm_msg));
            }
        } else {
            showAlertDialog("delete_req", getString(R.string.pin_confirm_head), getString(R.string.lr_pin_remove_msg));
        }

    }

    private void setReminder() {
        // Reset before each attempt, so a match left from an earlier program cannot be taken for
        // this one.
        notifyObj = null;

        String postPin = Utils.getUrl(getActivity()) + getResources().getString(R.string.post_set_reminder);
        HashMap<String, String> params = new HashMap<>();
        params.put(getResources().getString(R.string.param_cust_id), pref.getString("radio_user_id", ""));
        boolean isAlreadyPinned = false;
        if (AppState.getStartUpObject().getCustomerStatus() != null && AppState.getStartUpObject().getCustomerStatus().getLrNotify() != null) {
            for (int i = 0; i < AppState.getStartUpObject().getCustomerStatus().getLrNotify().size(); i++) {
                if (pinLrObj.getId().equals(AppState.getStartUpObject().getCustomerStatus().getLrNotify().get(i).getProgramId())) {
                    isAlreadyPinned = true;
                    notifyObj = AppState.getStartUpObject().getCustomerStatus().getLrNotify().get(i);
                    break;
                }
            }
        }
        // A program that already has an LrNotify entry, for example one whose status is not "1",
        // is reactivated through its reminder id and this device's installation id. Otherwise a
        // new reminder is created from the program id, with program type "1".
        if (isAlreadyPinned) {
            postPin = Utils.getUrl(getActivity()) + getResources().getString(R.string.post_activate_reminder);
            if (AppState.getStartUpObject().getCustomerStatus() != null && AppState.getStartUpObject().getCustomerStatus().getLrNotify() != null) {
                for (int i = 0; i < AppState.getStartUpObject().getCustomerStatus().getLrNotify().size(); i++) {
                    if (pinLrObj.getId().equals(AppState.getStartUpObject().getCustomerStatus().getLrNotify().get(i).getProgramId())) {
                        params.put(getResources().getString(R.string.param_device_id), Installation.id(getActivity()));
                        params.put(getResources().getString(R.string.param_reminder_id), AppState.getStartUpObject().getCustomerStatus().getLrNotify().get(i).getReminderId());
                        break;
                    }
                }
            }
        } else {
            params.put(getResources().getString(R.string.param_prog_id), pinLrObj.getId());
            params.put(getResources().getString(R.string.param_prog_type), "1");
        }
        PostRequest<ResponseObj> request = new PostRequest<>(TAG, postPin, ResponseObj.class,
                null, params, new Response.Listener<ResponseObj>() {
            @Override
            public void onResponse(ResponseObj response) {
                if (response.getReqStatus() == 200) {
                    // On success the matched entry's status is set to "1" in place, so the redraw
                    // below shows the program as pinned, and its alarm is set again.
                    if (notifyObj != null) {
                        for (int i = 0; i < AppState.getStartUpObject().getCustomerStatus().getLrNotify().size(); i++) {
                            if (AppState.getStartUpObject().getCustomerStatus().getLrNotify().get(i).equals(notifyObj)) {
                                notifyObj.setStatus("1");
                                AppState.getStartUpObject().getCustomerStatus().getLrNotify().set(i, notifyObj);
                                break;
                            }
                        }
                        ReminderHandler.setReminder(getActivity(), pinLrObj.getId(), pinLrObj.getProgramType(), pinLrObj.getProgramName(), pinLrObj.getStartTime());
                    } else {
                        // A new reminder has no local entry yet, so the reminder id from the
                        // response is handed to Utils.updatePins together with the program.
                        Utils.updatePins(getActivity(), response.getReminderId(), pinLrObj, getString(R.string.live_prog_type));
                    }
                    // Redraws the header and list so the new pin state shows at once.
                    onScheduleRec();
                    showToast(getString(R.string.reminder_success_msg));
                } else {
                    showToast(getString(R.string.general_error_msg));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast(getString(R.string.general_error_msg));
                Log.d(TAG, "E R R O R   I N  NETWORK");
                error.printStackTrace();
            }
        });
        NetworkSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }
    /**
     * Removes a reminder on the server by its reminder id. After a 200 reply, ReminderHandler
     * clears the stored pin data. For the live program type, the view is then redrawn and the
     * local reminder for that program id is deleted.
     */
    private void deletePinned(final NotifyObj notifyObj, final String programType) {
        String deleteUrl = Utils.getUrl(getActivity()) + getResources()
                .getString(R.string.post_remove_reminder);
        HashMap<String, String> params = new HashMap<>();
        params.put(getResources().getString(R.string.param_reminder_id),
                notifyObj.getReminderId());
        PostRequest<ResponseObj> request = new PostRequest<>(TAG, deleteUrl, ResponseObj.class,
                null, params, new Response.Listener<ResponseObj>() {
            @Override
            public void onResponse(ResponseObj response) {
                if (response.getReqStatus() == 200) {
                    showToast("Notification Updated");
                    ReminderHandler.deletePinnedStatusObjects(getActivity(),
                            notifyObj, programType);
                    if (programType.equals(getString(R.string.live_prog_type))) {
                        Log.d(TAG, notifyObj.getProgramId() + " removed");
                        onScheduleRec();
                        ReminderHandler.deleteReminder(getActivity(), notifyObj.getProgramId());
                    }
                } else {
                    showToast(getResources().getString
                            (R.string.general_error_msg));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                showToast(getResources().getString(R.string
                        .general_error_msg));
            }
        });
        NetworkSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    private void shareProgram() {
        // Shares the program on air now. The text has the form "<share prefix> <name>, <start-end
        // time> - <web url><live program path><id>", and the program name is the title.
        LRScheduleObj lrs = ((LiveRadioWithScheduleObj) mediaStatusObject.object).getScheduleList().get(0);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_prefix) + " " +
                lrs.getProgramName() + ", " + Utils.getStartEndTimeString(lrs.getStartTime(), lrs.getEndTime()) + " - " + Utils.getWebUrl(getActivity()) + getResources().getString(R.string.fetch_live_prog_web) + lrs.getId());
        shareIntent.putExtra(Intent.EXTRA_TITLE, lrs.getProgramName());
        startActivity(Intent.createChooser(shareIntent, "Share Example Station"));
        // The share is recorded on the server as soon as the chooser opens, whether or not the
        // user finishes sharing. The response is ignored, and errors are only logged.
        String shareUrl = Utils.getUrl(getActivity()) + getResources().getString(R.string.post_share);
        HashMap<String, String> params = new HashMap<>();
        SharedPreferences mPrefs = getActivity().getSharedPreferences("shared_pref", Context.MODE_PRIVATE);
        params.put(getResources().getString(R.string.param_cust_id), mPrefs.getString("radio_user_id", ""));
        params.put(getResources().getString(R.string.param_prog_id), lrs.getId());
        params.put(getResources().getString(R.string.param_prog_type), "1");
        params.put(getResources().getString(R.string.param_device), "1");

        PostRequest<ResponseObj> request = new PostRequest<>(TAG, shareUrl, ResponseObj.class,
                null, params, new Response.Listener<ResponseObj>() {
            @Override
            public void onResponse(ResponseObj response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "E R R O R   I N  NETWORK");
                error.printStackTrace();
            }
        });
        NetworkSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Adapter to populate the listview
     */
    private class liveRadioAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            // Reads the scheduleList field on each call, so the count follows any list
            // onScheduleRec puts in place.
            return scheduleList.size();
        }

        @Override
        public Object getItem(int position) {
            return scheduleList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycles row views through ViewHolder, so the findViewById lookups run only when a
            // new row view is inflated.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_schedule, parent, false);
                holder = new ViewHolder();
                holder.progThumbNail = (CustomNetworkImageView) convertView.findViewById(R.id.prog_thumbnail);
                holder.progTitle = (TextView) convertView.findViewById(R.id.prog_title);
                holder.progRJ = (TextView) convertView.findViewById(R.id.prog_rj);
                holder.progTime = (TextView) convertView.findViewById(R.id.prog_time);
                holder.progReminder = (ImageView) convertView.findViewById(R.id.prog_reminder);
                holder.popUpButton = (ImageView) convertView.findViewById(R.id.pop_up);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final LRScheduleObj lrs = scheduleList.get(position);
            holder.progThumbNail.setImageUrl(lrs.getThumbnail_image_url(), mImageLoader);
            holder.progTitle.setText(lrs.getProgramName());
            holder.progRJ.setText(Utils.mergeRjs(lrs.getRjList()));
            holder.progTime.setText(Utils.getStartEndTimeString(lrs.getStartTime(), lrs.getEndTime()));
            // Row 0 is the program on air now: it gets the red background and no reminder icon.
            // Both branches set visibility and background, because a recycled view may still carry
            // the other branch's look.
            if (position == 0) {
                holder.progReminder.setVisibility(View.INVISIBLE);
                convertView.setBackgroundColor(getResources().getColor(R.color.current_menu_color_red));
            } else {
                holder.progReminder.setVisibility(View.VISIBLE);
                boolean isPinned = false;
                // Same pinned rule as the header: the id must be in pinnedList and have an
                // LrNotify entry with status "1".
                if (AppState.getStartUpObject().getCustomerStatus() != null
                        && AppState.getStartUpObject().getCustomerStatus().getLrNotify() != null
                        && AppState.getStartUpObject().getCustomerStatus().getLrNotify().size() > 0) {
                    if (pinnedList.contains(lrs.getId())) {
                        // check program id and status
                        for (int i = 0; i < AppState.getStartUpObject().getCustomerStatus().getLrNotify().size(); i++) {
                            if (lrs.getId().equals(AppState.getStartUpObject().getCustomerStatus().getLrNotify().get(i).getProgramId()) &&
                                    AppState.getStartUpObject().getCustomerStatus().getLrNotify().get(i).getStatus().equals("1")) {
                                isPinned = true;
                                break;
                            }
                        }

                    }

                }
                if (isPinned) {
                    holder.progReminder.setImageResource(R.drawable.live_pin);
                    holder.progReminder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pinningPosition = position;
                            // The click records this row as pinningPosition before the dialog
                            // opens, so the delete_req path removes this row's reminder. The view
                            // argument is null because a list row has no header button to update.
                            pinItem(null, lrs, false);
                        }
                    });
                } else {
                    holder.progReminder.setImageResource(R.drawable.livegray_pin);
                    holder.progReminder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pinningPosition = position;
                            pinItem(null, lrs, true);
                        }
                    });
                }
                convertView.setBackgroundColor(getResources().getColor(R.color.transparent_white));
            }
            // A new listener per bind, holding this row's program, so a recycled view never opens
            // the menu for an earlier row.
            holder.popUpButton.setOnClickListener(new PopupClickListener(lrs));
            return convertView;
        }


        /**
         * Opens the detail screen for one RJ, passing the RJ object under the "object" extra.
         */
        private void openRJActivity(RJsObj rJsObj) {
            Intent rjIntent = new Intent(getActivity(), RJDetailsActivity.class);
            rjIntent.putExtra("object", rJsObj);
            getActivity().startActivity(rjIntent);
        }

        /**
         * Launch live details page
         *
         * @param lrObj Selected program, passed as a serialized object
         */
        private void openLRActivity(LRScheduleObj lrObj) {
            Intent lrIntent = new Intent(getActivity(), LRDetailsActivity.class);
            lrIntent.putExtra("object", lrObj);
            getActivity().startActivity(lrIntent);
        }

        /**
         * View holder
         */
        class ViewHolder {
            public CustomNetworkImageView progThumbNail;
            public TextView progTitle, progRJ, progTime;
            public ImageView progReminder, popUpButton;
        }

        private class PopupClickListener implements View.OnClickListener {

            /**
             * Program of the row this listener was bound to.
             */
            private LRScheduleObj lrs;
            private ListPopupWindow listPopupWindow;
            private List<RJsObj> rjList = new ArrayList<>();
            private List<String> items = new ArrayList<>();

            public PopupClickListener(LRScheduleObj lrs) {
                this.lrs = lrs;
            }


            @Override
            public void onClick(View v) {
                // The menu lists "RJ <name>" for each RJ, in rjList order, followed by "Show".
                // With no RJs it holds only "Show".
                listPopupWindow = new ListPopupWindow(getActivity());
                listPopupWindow.setModal(true);
                // ListPopupWindow.setWidth takes pixels, so the menu is 400 pixels wide whatever
                // the screen density.
                listPopupWindow.setWidth(400);
                rjList = lrs.getRjList();
                // The same listener object can be clicked many times, so the items are cleared
                // first; otherwise each click would add the RJ entries again.
                items.clear();
                if (rjList != null && !rjList.isEmpty()) {
                    for (int i = 0; i < rjList.size(); i++) {
                        items.add("RJ " + rjList.get(i).getName());
                    }
                    items.add("Show");
                } else {
                    items.add("Show");
                }
                popupAdapter = new ArrayAdapter<>(getActivity(), R.layout.popup_menu_item, items);
                listPopupWindow.setAdapter(popupAdapter);
                listPopupWindow.setAnchorView(v);
                listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Because RJ entries carry the "RJ " prefix, none can equal "Show". RJ
                        // entries fill positions 0 to n-1 in rjList order, so the position maps
                        // straight to the RJ. For example, with RJs A and B the items are ["RJ A",
                        // "RJ B", "Show"], and position 1 opens B.
                        if (TextUtils.equals(items.get(position), "Show")) {
                            listPopupWindow.dismiss();
                            openLRActivity(lrs);
                        } else {
                            listPopupWindow.dismiss();
                            openRJActivity(rjList.get(position));
                        }
                    }
                });
                listPopupWindow.show();
            }
        }

    }


}
