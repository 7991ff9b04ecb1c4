/*
 * Shows the live-radio player screen and keeps it in step with MediaService through local
 * broadcasts. onCreateView registers mBroadcastReceiver and asks the service for its state. Each
 * state reply stores a MediaStatusObject: its first schedule entry fills the full player and the
 * toolbar, and its mediaState chooses between spinners and play/stop icons. Taps never touch a
 * player directly; they send play, pause or continue intents to the service and wait for the next
 * reply. Like, pin and share post to the server through NetworkSingleton under TAG. A successful
 * like or pin updates the shared AppState customer status and refreshes a LiveRadioFragment in the
 * container.
 */
package com.velritra.radio.fragment;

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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.dr.objects.LRScheduleObj;
import com.dr.objects.LiveRadioWithScheduleObj;
import com.dr.objects.ResponseObj;
import com.velritra.radio.R;
import com.velritra.radio.activity.SignInActivity;
import com.velritra.radio.activity.ToolBarSlidingBaseActivity;
import com.velritra.radio.media.MediaService;
import com.velritra.radio.network.NetworkSingleton;
import com.velritra.radio.network.PostRequest;
import com.velritra.radio.objects.AppState;
import com.velritra.radio.util.Commons;
import com.velritra.radio.util.Utils;
import com.velritra.radio.views.CustomNetworkImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class LRPlayerFragment extends ToggleFragment{
    /**
     * Besides logging, TAG is the tag given to every PostRequest this fragment queues, and onPause
     * hands the same value to NetworkSingleton.cancelRequest.
     */
    public static final String TAG = Utils.makeLogTag(LRPlayerFragment.class);


    /**
     * This stays null until the service sends a 1000, 1002 or 1003 broadcast. Only the 1001 and
     * 3003 handlers and the play/stop button check it for null.
     */
    private MediaService.MediaStatusObject mediaStatusObject;

    /**
     * Each control exists twice: once in the full player and once in the toolbar, which has the tb
     * prefix. setButtonImages always changes both copies together so they show the same state.
     */
    ProgressBar progressbar,tbProgressBar;
    ImageButton stopBut,tbStopBut;
    ImageButton like,share,pinned;
    private TextView headingView,progTitle,progRj;
    private TextView tbProgTitle,tbProgRj;
    private CustomNetworkImageView fullImageView;
    private CustomNetworkImageView tbImageView;

    /**
     * Assigned in onCreateView. It supplies the user id sent with every post and the auth type
     * that decides the pin flow.
     */
    SharedPreferences pref;

    // Toggles playback: pauses while playing, otherwise starts playing
    private View.OnClickListener stopButtonListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Until the first state broadcast arrives the state is unknown, and a tap does nothing.
            if(mediaStatusObject==null)
                return;
            Intent intent=new Intent(getActivity(),MediaService.class);
            // Only PLAYING maps to pause. SILENT and PREPARING both send PLAY. The icons are not
            // changed here; they change when the service's reply reaches mBroadcastReceiver and
            // setButtonImages runs.
            if(mediaStatusObject.mediaState==MediaService.PLAYER_STATE_PLAYING){
                intent.setAction(String.valueOf(MediaService.PAUSE_LR_ACTION));
            }else{
                intent.setAction(String.valueOf(MediaService.PLAY_LR_ACTION));
            }
            // The action string is the String.valueOf of the service's int code. Each tap delivers
            // exactly one command to the service through startService.
            getActivity().startService(intent);

        }
    };


    /**
     * Shared by the like, share and pin buttons. setContents attaches it only when the schedule
     * list has an entry, so entry 0 exists whenever this runs. setContents also detaches it from
     * like and pin once those are already done.
     */
    private View.OnClickListener myClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            int id=v.getId();
            LRScheduleObj lr=((LiveRadioWithScheduleObj)mediaStatusObject.object).getScheduleList().get(0);
            switch (id){
                case R.id.icon_like:
                    // Clicks are turned off before the post is sent, so repeated taps while the
                    // request is in flight cannot queue a second like.
                    v.setClickable(false);
                    sendLike();
                    break;
                case R.id.icon_reminder:
                    // Pinning does not post directly. It first opens either a login dialog or a
                    // confirm dialog, and the outcome comes back through onDialogPositiveClick.
                    pinItem();
                    break;
                case R.id.icon_share:
                    shareProgram();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Every reply from the service arrives on the single action "live.radio.broadcast", and the
     * int broadcast_type in the extras selects the case. Any type not listed here is ignored.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle b=intent.getExtras();
            int broadcastType=b.getInt("broadcast_type");
            switch (broadcastType){
                // Play, continue and status replies carry a whole MediaStatusObject. It replaces
                // the stored one, and the full screen is redrawn from it. These are the only cases
                // that can fill the field when it is still null.
                case MediaService.PLAY_LR_REPLY:
                case MediaService.CONTINUE_LR_REPLY:
                    mediaStatusObject=(MediaService.MediaStatusObject)b.getSerializable("media_object");
                    setContents();
                    break;
                case MediaService.LR_STATUS_REPLY:
                    mediaStatusObject=(MediaService.MediaStatusObject)b.getSerializable("media_object");
                    setContents();
                    break;
                // A pause reply carries no object. The stored state is marked silent and only the
                // buttons are redrawn. If no state has arrived yet, the reply is dropped.
                case MediaService.PAUSE_LR_REPLY:
                    if(mediaStatusObject!=null) {
                        mediaStatusObject.mediaState=MediaService.PLAYER_STATE_SILENT;
                        setButtonImages();
                    }
                    break;
                case MediaService.NETWORK_STATUS_REPLY:
                    // Network is back: resume playback if it was playing before
                    if(intent.getExtras().getBoolean("network_status",false)){

                        // setButtonImages writes didPlayedBefore: true on PLAYING and false on
                        // SILENT. So after a pause or an error, a returning network sends no
                        // CONTINUE.
                        if(AppState.didPlayedBefore){
                            Intent reintent=new Intent(getActivity(),MediaService.class);
                            reintent.setAction(String.valueOf(MediaService.CONTINUE_LR_ACTION));
                            getActivity().startService(reintent);
                        }

                    }

                    break;
                // Errors are handled the same way as a pause: the buttons go back to play.
                case MediaService.ERROR_REPLY:
                    if(mediaStatusObject!=null) {
                        mediaStatusObject.mediaState=MediaService.PLAYER_STATE_SILENT;
                        setButtonImages();
                    }
                    break;


            }

        }
    };


    /**
     * Removes the receiver that onCreateView registered, so replies stop reaching views of a
     * detached fragment.
     */
    @Override
    public void onDetach() {
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(mBroadcastReceiver);
        super.onDetach();
    }

    @Override public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Passes TAG to NetworkSingleton. Every like, pin and share request in this class is
        // created with that same tag.
        NetworkSingleton.getInstance(getActivity()).cancelRequest(TAG);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
         // Registration must come before the SEND_LR_STATUS_ACTION request below. Otherwise the service's reply
         // broadcast could arrive with no receiver and the screen would keep the spinner.
         LocalBroadcastManager.getInstance(getActivity())
                 .registerReceiver(mBroadcastReceiver, new IntentFilter("live.radio.broadcast"));

        View rootView = inflater.inflate(R.layout.fragment_lr_player, container, false);
        headingView=(TextView)rootView.findViewById(R.id.heading);
        fullImageView=(CustomNetworkImageView)rootView.findViewById(R.id.fullImageView);
        progTitle=(TextView)rootView.findViewById(R.id.prog_name);
        progRj=(TextView)rootView.findViewById(R.id.rj_name);
        progressbar=(ProgressBar)rootView.findViewById(R.id.progress_bar);
        Toolbar toolbar =(Toolbar)rootView.findViewById(R.id.toolbar);
        tbProgressBar=(ProgressBar)rootView.findViewById(R.id.tb_progress_bar);
        // These lookups search inside the toolbar, because prog_name and stop_btn also exist in
        // the full player. Searching rootView could return the full player's copy instead.
        tbImageView=(CustomNetworkImageView)toolbar.findViewById(R.id.thumbnail);
        tbProgTitle=(TextView)toolbar.findViewById(R.id.prog_name);
        tbProgRj=(TextView)toolbar.findViewById(R.id.prog_rj);
        stopBut=(ImageButton)rootView.findViewById(R.id.stop_btn);
        tbStopBut=(ImageButton)toolbar.findViewById(R.id.stop_btn);
        stopBut.setOnClickListener(stopButtonListener);
        tbStopBut.setOnClickListener(stopButtonListener);
        like=(ImageButton)rootView.findViewById(R.id.icon_like);
        share=(ImageButton)rootView.findViewById(R.id.icon_share);
        pinned=(ImageButton)rootView.findViewById(R.id.icon_reminder);
        pref=getActivity().getSharedPreferences("shared_pref", Context.MODE_PRIVATE);
        // Until the first state reply arrives, the toolbar shows its spinner in place of the
        // button. setButtonImages then sets the final visibility.
        tbStopBut.setVisibility(View.INVISIBLE);
        tbProgressBar.setVisibility(View.VISIBLE);

        // Ask the media service to broadcast its current state
        Intent intent=new Intent(getActivity(),MediaService.class);
        // The service answers with a broadcast, which reaches the state cases in
        // mBroadcastReceiver and fills the screen.
        intent.setAction(String.valueOf(MediaService.SEND_LR_STATUS_ACTION));
        getActivity().startService(intent);
        return rootView;
    }

    /**
     * Fills both the full player and the toolbar from the first schedule entry. With an empty list
     * it returns early and leaves the previous content on screen, with share, like and pin
     * detached, since their handlers read entry 0.
     */
    private void setContents(){
        if(((LiveRadioWithScheduleObj)mediaStatusObject.object).getScheduleList().size()==0){
            share.setOnClickListener(null);
            like.setOnClickListener(null);
            pinned.setOnClickListener(null);
            return;
        }
        boolean isPinned=false;
        // Entry 0 is treated as the current programme. sendLike, setReminder, shareProgram and the
        // login intent read the same entry.
        LRScheduleObj lr=((LiveRadioWithScheduleObj)mediaStatusObject.object).getScheduleList().get(0);
        ImageLoader imageLoader=NetworkSingleton.getInstance(getActivity()).getImageLoader();
        fullImageView.setImageUrl(lr.getPlayer_image_url(),imageLoader);
        tbImageView.setImageUrl(lr.getThumbnail_image_url(), imageLoader);

        progTitle.setText(lr.getProgramName());
        tbProgTitle.setText(lr.getProgramName());
        // Both the full player and the toolbar get the same text, built from lr.getRjList().
        progRj.setText(Utils.mergeRjs(lr.getRjList()));
        tbProgRj.setText(Utils.mergeRjs(lr.getRjList()));

        share.setOnClickListener(myClickListener);
        // The liked state comes from the AppState customer status, the same list sendLike appends
        // to on success. A null list counts as not liked. An already liked programme gets the red
        // icon and no listener.
        if(AppState.getStartUpObject().getCustomerStatus().getLrLikes()!=null
                &&AppState.getStartUpObject().getCustomerStatus().getLrLikes().contains(lr.getId())){
            like.setImageResource(R.drawable.livered_like);
            like.setOnClickListener(null);
        }else{
            like.setImageResource(R.drawable.live_like);
            like.setOnClickListener(myClickListener);
        }

        // Linear scan of the notify entries for one whose programme id equals lr.getId(). A null
        // list leaves isPinned false.
        if(AppState.getStartUpObject().getCustomerStatus().getLrNotify()!=null){
            for(int i=0;i<AppState.getStartUpObject().getCustomerStatus().getLrNotify().size();i++){
                if(lr.getId().equals(AppState.getStartUpObject().getCustomerStatus().getLrNotify().get(i).getProgramId())){
                    isPinned=true;
                    break;
                }
            }
        }

        if(isPinned){
            pinned.setImageResource(R.drawable.live_pin);
            pinned.setOnClickListener(null);
        }else{
            pinned.setImageResource(R.drawable.livewhite_pin);
            pinned.setOnClickListener(myClickListener);
        }
        // Runs last, so the play/stop controls match the state that was just stored.
        setButtonImages();
    }

    /**
     * Maps mediaState onto both sets of controls. A state other than SILENT, PREPARING or PLAYING
     * leaves everything as it was. Each caller reaches this only after a state has been stored or
     * checked for null.
     */
    private  void setButtonImages(){
        switch (mediaStatusObject.mediaState){
            case MediaService.PLAYER_STATE_SILENT:
                // This flag is read back when the network-status reply arrives. Clearing it on
                // SILENT stops an automatic continue after a pause or an error.
                AppState.didPlayedBefore=false;
                progressbar.setVisibility(View.INVISIBLE);
                tbProgressBar.setVisibility(View.INVISIBLE);
                stopBut.setVisibility(View.VISIBLE);
                tbStopBut.setVisibility(View.VISIBLE);
                stopBut.setImageResource(R.drawable.live_play);
                tbStopBut.setImageResource(R.drawable.event2bottom_play);
                break;
            // PREPARING hides both buttons behind spinners. It changes neither the icons nor
            // didPlayedBefore.
            case MediaService.PLAYER_STATE_PREPARING:
                progressbar.setVisibility(View.VISIBLE);
                tbProgressBar.setVisibility(View.VISIBLE);
                tbStopBut.setVisibility(View.INVISIBLE);
                stopBut.setVisibility(View.INVISIBLE);
                break;
            case MediaService.PLAYER_STATE_PLAYING:
                AppState.didPlayedBefore=true;
                progressbar.setVisibility(View.INVISIBLE);
                tbProgressBar.setVisibility(View.INVISIBLE);
                stopBut.setVisibility(View.VISIBLE);
                tbStopBut.setVisibility(View.VISIBLE);
                tbProgressBar.setVisibility(View.INVISIBLE);
                stopBut.setImageResource(R.drawable.livepage3_stop);
                tbStopBut.setImageResource(R.drawable.livepag2_stop);
                break;
        }
    }

    /**
     * Sends the customer id, which is an empty string if none is stored, along with entry 0's id
     * and "1" for both programme type and device. On status 200 it records the like in AppState,
     * creating the list if it is null, so a later setContents shows the programme as liked. It
     * then refreshes LiveRadioFragment. Any other status shows a toast. A network error is only
     * logged, and no toast appears.
     */
    private void sendLike(){
        final LRScheduleObj lr=((LiveRadioWithScheduleObj)mediaStatusObject.object).getScheduleList().get(0);
        String url= Utils.getUrl(getActivity())+getResources().getString(R.string.post_like);
        HashMap<String,String>postParams=new HashMap<String,String>();
        postParams.put(getResources().getString(R.string.param_cust_id),pref.getString("radio_user_id",""));
        postParams.put(getResources().getString(R.string.param_prog_id),lr.getId());
        postParams.put(getResources().getString(R.string.param_prog_type),"1");
        postParams.put(getResources().getString(R.string.param_device),"1");
        PostRequest<ResponseObj>request=new PostRequest<ResponseObj>(
                TAG,
                url,
                ResponseObj.class,
                null,
                postParams,
                new Response.Listener<ResponseObj>() {
                    @Override
                    public void onResponse(ResponseObj response) {
                        if(response.getReqStatus()==200){
                            showToast(getResources().getString(R.string.like_success_msg));
                            if(AppState.getStartUpObject().getCustomerStatus().getLrLikes()==null)
                                AppState.getStartUpObject().getCustomerStatus().setLrLikes(new ArrayList<String>());
                            AppState.getStartUpObject().getCustomerStatus().getLrLikes().add(lr.getId());
                            like.setImageResource(R.drawable.livered_like);
                            like.setOnClickListener(null);
                            updateLiveRadioFragment();
                        }else
                            showToast(getResources().getString(R.string.general_error_msg));
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG,"E R R O R   I N  NETWORK");
                        error.printStackTrace();
                    }
                });
        NetworkSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * The tag given here, "log_req" or "confirm_req", must match the strings that
     * onDialogPositiveClick and onDialogNegativeClick compare with dialog.getTag().
     */
    private void pinItem(){
        // Guests (auth type 0) are asked to log in first
        if(pref.getInt("auth_type",Commons.NO_AUTH_MODE)==Commons.NO_AUTH_MODE)
            showAlertDialog("log_req",
                    getString(R.string.ask_for_login_head),
                    getString(R.string.reminder_login_req));
        else
            showAlertDialog("confirm_req",
                    getString(R.string.pin_confirm_head),
                    getString(R.string.lr_pin_confirm_msg));

    }

    /**
     * Checks for login again before posting, so a guest never sends a reminder request. On status
     * 200, Utils.updatePins receives the returned reminder id together with the entry and the live
     * type. The pin icon is then locked and LiveRadioFragment is refreshed. Unlike sendLike, a
     * network error here also shows a toast.
     */
    private void setReminder(){
        if(pref.getInt("auth_type",Commons.NO_AUTH_MODE)==Commons.NO_AUTH_MODE){
            showToast(getResources().getString(R.string.login_request_msg));
            return;
        }
        final LRScheduleObj lr=((LiveRadioWithScheduleObj)(mediaStatusObject.object)).getScheduleList().get(0);
        String url= Utils.getUrl(getActivity())+getResources().getString(R.string.post_set_reminder);
        HashMap<String,String>postParams=new HashMap<String,String>();
        postParams.put(getResources().getString(R.string.param_cust_id),pref.getString("radio_user_id",""));
        postParams.put(getResources().getString(R.string.param_prog_id),lr.getId());
        postParams.put(getResources().getString(R.string.param_prog_type),"1");
        PostRequest<ResponseObj>request=new PostRequest<ResponseObj>(
                TAG,
                url,
                ResponseObj.class,
                null,
                postParams,
                new Response.Listener<ResponseObj>() {
                    @Override
                    public void onResponse(ResponseObj response) {
                        if(response.getReqStatus()==200){
                            Utils.updatePins(getActivity(),response.getReminderId(),lr,getString(R.string.live_prog_type));
                            pinned.setImageResource(R.drawable.live_pin);
                            pinned.setOnClickListener(null);
                            showToast(getString(R.string.reminder_success_msg));
                            updateLiveRadioFragment();
                        }else
                            showToast(getString(R.string.general_error_msg));
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showToast(getString(R.string.general_error_msg));
                        Log.d(TAG,"E R R O R   I N  NETWORK");
                        error.printStackTrace();
                    }
                });
        NetworkSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * The share text is the prefix, the programme name, the start–end time string, then the web
     * URL, the live-programme path and the programme id. startActivity returns as soon as the
     * chooser opens, so the share report below is posted whether or not a target is picked.
     */
    private void shareProgram(){
        LRScheduleObj lr=((LiveRadioWithScheduleObj)mediaStatusObject.object).getScheduleList().get(0);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT,getString(R.string.share_prefix)+" "+ lr.getProgramName()+", "
                +Utils.getStartEndTimeString(lr.getStartTime(),lr.getEndTime())
                +" - "+Utils.getWebUrl(getActivity())+getResources().getString(R.string.fetch_live_prog_web)+lr.getId());
        sendIntent.putExtra(Intent.EXTRA_TITLE, lr.getProgramName());

        ((ToolBarSlidingBaseActivity) getActivity()).onToolBarTapped();

        startActivity(Intent.createChooser(sendIntent, "Share 8K Radio"));


        // Report the share to the server
        String url= Utils.getUrl(getActivity())+getResources().getString(R.string.post_share);
        HashMap<String,String>postParams=new HashMap<String,String>();
        // This local pref shadows the field but opens the same "shared_pref" file, so both give
        // the same user id.
        SharedPreferences pref=getActivity().getSharedPreferences("shared_pref", Context.MODE_PRIVATE);
        postParams.put(getResources().getString(R.string.param_cust_id),pref.getString("radio_user_id",""));
        postParams.put(getResources().getString(R.string.param_prog_id),lr.getId() );
        postParams.put(getResources().getString(R.string.param_prog_type),"1");
        postParams.put(getResources().getString(R.string.param_device),"1" );
        PostRequest<ResponseObj>request=new PostRequest<ResponseObj>(
                TAG,
                url,
                ResponseObj.class,
                null,
                postParams,
                new Response.Listener<ResponseObj>() {
                    @Override
                    public void onResponse(ResponseObj response) {
                        // The share report only logs its result. The user never sees a toast for
                        // it.
                        if(response.getReqStatus()==200)
                            Log.d(TAG,"Program Shared");
                        else
                            Log.d(TAG,"Problem");
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG,"E R R O R   I N  NETWORK");
                        error.printStackTrace();
                    }
                });
        NetworkSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * "log_req" opens SignInActivity with the pin flag, entry 0 and the live type, so sign-in
     * knows which programme to pin. Putting lr in the intent requires LRScheduleObj to be
     * Serializable or Parcelable. "confirm_req" goes to setReminder. Any other tag does nothing.
     */
    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        if(dialog.getTag().equals("log_req")){
            LRScheduleObj lr=((LiveRadioWithScheduleObj)mediaStatusObject.object).getScheduleList().get(0);
            Intent intent =new Intent(getActivity(), SignInActivity.class);
            intent.putExtra("pin",true);
            intent.putExtra("media_object",lr);
            intent.putExtra("media_type",getString(R.string.live_prog_type));
            getActivity().startActivity(intent);
        }else if(dialog.getTag().equals("confirm_req")){
            setReminder();
        }
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        // Both known tags simply dismiss the dialog of that name; nothing is sent.
        if(dialog.getTag().equals("log_req")){
            dismissDialog("log_req");
        }else if(dialog.getTag().equals("confirm_req")){
            dismissDialog("confirm_req");
        }
    }

    /**
     * Calls onResume directly on the fragment in R.id.container, but only when it is a
     * LiveRadioFragment. A different fragment, or none, fails the instanceof check and nothing
     * happens.
     */
    private void updateLiveRadioFragment(){
        Fragment fragment=getActivity().getSupportFragmentManager().findFragmentById(R.id.container);
        if(fragment instanceof LiveRadioFragment)
            fragment.onResume();
    }
}
