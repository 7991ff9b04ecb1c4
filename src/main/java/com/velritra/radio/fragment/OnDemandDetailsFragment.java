/*
 * Shows the programs of one on-demand category fetched from the server, with per-row download and
 * playlist controls, a blurred header made from the category thumbnail, and play-all,
 * download-all, share and reminder actions. The host activity supplies the category and an
 * optional program id in onAttach. onCreateView loads stored download and playlist records,
 * requests the program array and starts the header image load, and onResume binds the list.
 * Playback and downloads go to MediaService and DownloadService as intents. Two local broadcast
 * receivers update the fields the adapter reads (currentId, downProg, status, size) and refresh
 * the list, and reminder state is read from and written back to the shared startup object in
 * AppState.
 */
package com.velritra.radio.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.dr.objects.NotifyObj;
import com.dr.objects.OnDemandCategoryObj;
import com.dr.objects.OnDemandProgramObj;
import com.dr.objects.ResponseObj;
import com.velritra.radio.R;
import com.velritra.radio.activity.SignInActivity;
import com.velritra.radio.database.DownloadDBHandler;
import com.velritra.radio.database.DownloadDataObject;
import com.velritra.radio.database.PlaylistDBHander;
import com.velritra.radio.database.PlaylistDataObject;
import com.velritra.radio.media.MediaService;
import com.velritra.radio.network.DownloadService;
import com.velritra.radio.network.NetworkSingleton;
import com.velritra.radio.network.PostRequest;
import com.velritra.radio.objects.AppState;
import com.velritra.radio.util.Commons;
import com.velritra.radio.util.Installation;
import com.velritra.radio.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OnDemandDetailsFragment extends BaseFragment {
    /**
     * Tags every network request so onPause can cancel them together, and also tags the busy
     * dialog shown during the program fetch, whose negative button closes the host screen.
     */
    public static final String TAG = Utils.makeLogTag(OnDemandFragment.class);
    /**
     * Per-attempt timeout for the program fetch; with the retry policy set in getCategoryItems
     * (one retry, backoff multiplier 1.0) there are at most two attempts of 5000 ms each.
     */
    private static final int TIMEOUT_MILLIS = 5000;
    OnDemandCategoryObj catObject;
    SharedPreferences pref;
    private ViewGroup mBlurImageView = null;
    private NetworkImageView catThumbImageView = null;
    private ImageView playAllButton = null;
    private TextView playAllText = null;
    /**
     * Status from the latest download broadcast for this category; getView applies it only to the
     * row whose id equals downProg.
     */
    private int status;
    /**
     * Progress pair from the same broadcast: getView uses size[0] as the bar's maximum and size[1]
     * as its current progress.
     */
    private int[] size;
    private ImageView pinned;
    private ListView mCategoryList = null;
    private ProgressBar listProgressBar;
    private CategoryDetailsListener mCategoryDetailsListener = null;
    private ImageLoader mImageLoader;
    /**
     * Stays null until the category fetch succeeds, so the adapter reports zero rows and the
     * download-all branch of myListener does nothing before then.
     */
    private OnDemandProgramObj[] onDemandProgramObj;
    /**
     * When non-null, the fetched list is searched for this id by checknPlay and that program is
     * played on its own.
     */
    String programId = null;
    /**
     * Keyed by program id and reloaded from DownloadDBHandler; a non-null entry means the program
     * is already downloaded, so its row shows a tick and takes no download click.
     */
    HashMap<String, DownloadDataObject> downloadList = new HashMap<>();
    /**
     * Keyed by program id and reloaded from PlaylistDBHander; a present entry shows the
     * added-to-playlist icon and removes that row's playlist click.
     */
    HashMap<String, PlaylistDataObject> playList = new HashMap<>();
    /**
     * Ids already handed to DownloadService, so repeated taps do not queue a program twice; a
     * download error empties it and a cancel removes only the cancelled id.
     */
    private List<String> tempDownloadList = new ArrayList<String>();
    /**
     * Set by setReminder to the existing reminder entry for this category, or null when a new
     * reminder is being created; the response handler picks its update path from this.
     */
    private NotifyObj notifyObj = null;
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A row tap plays only the tapped program; the whole array is still sent so the
            // service can index it by position.
            sendPlayServiceMsg(position, MediaService.odState.ON_DEMAND_LIST_SINGLE);
        }
    };
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Zero rows before the fetch completes, so the list is empty instead of reading a null
            // array.
            return onDemandProgramObj == null ? 0 : onDemandProgramObj.length;
        }

        @Override
        public Object getItem(int position) {
            return onDemandProgramObj[position];
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are identified by position throughout this fragment.
            return 0L;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            boolean isTicked = false;
            ViewHolder holder = null;
            // Inflates and caches child views only for a new row; a recycled row reuses its
            // ViewHolder from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_category,
                        parent, false);

                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.thumbnail);
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.title);
                holder.subTitleView = (TextView) convertView
                        .findViewById(R.id.sub_title);
                holder.download = (ImageView) convertView.findViewById(R.id.download);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
                holder.playlist = (ImageView) convertView.findViewById(R.id.playlist);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The position is re-tagged on every bind because a recycled row may now show another
            // program; myListener reads this tag to find the program to download.
            holder.download.setTag(position);
            holder.progressBar.setVisibility(View.INVISIBLE);
            // The row named by the latest download broadcast follows that broadcast's status;
            // every other row falls back to the stored download records.
            if (downProg != null && downProg.equals(onDemandProgramObj[position].getId())) {

                if (status == DownloadService.DOWNLOADING_STATUS) {
                    holder.download.setVisibility(View.INVISIBLE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.progressBar.setMax(size[0]);
                    holder.progressBar.setProgress(size[1]);
                    holder.progressBar.setIndeterminate(false);
                } else if (status == DownloadService.DOWNLOAD_COMPLETE_STATUS) {
                    holder.progressBar.setVisibility(View.INVISIBLE);
                    holder.download.setVisibility(View.VISIBLE);
                    // The tick image is chosen later, once the current-playback check below
                    // decides between the white and red variants.
                    isTicked = true;
                } else if (status == DownloadService.DOWNLOAD_ERROR_STATUS) {
                    holder.progressBar.setVisibility(View.INVISIBLE);
                    holder.download.setVisibility(View.VISIBLE);
                    holder.download.setImageResource(R.drawable.ondemand2gray_download);
                } else {
                    holder.progressBar.setVisibility(View.INVISIBLE);
                    holder.download.setVisibility(View.VISIBLE);
                    holder.download.setImageResource(R.drawable.ondemand2gray_download);
                }
                // The row named by the latest broadcast takes no download click, whatever the
                // status, so a tap cannot queue it again from here.
                holder.download.setOnClickListener(null);
            } else {
                if (downloadList.get(onDemandProgramObj[position].getId()) != null) {
                    holder.download.setVisibility(View.VISIBLE);
                    holder.download.setOnClickListener(null);
                    isTicked = true;
                } else {
                    holder.download.setVisibility(View.VISIBLE);
                    // Only rows with no stored download get the click handler; the icon tag set
                    // above tells the handler which program it is.
                    holder.download.setOnClickListener(myListener);
                    holder.download.setImageResource(R.drawable.ondemand2gray_download);
                }
            }
            if (playList.get(onDemandProgramObj[position].getId()) != null) {
                holder.playlist.setImageResource(R.drawable.ondemand2_addedplaylist);
                holder.playlist.setOnClickListener(null);

            } else {
                // The position tag is set only on clickable playlist icons, since only the click
                // handler reads it.
                holder.playlist.setTag(position);
                holder.playlist.setOnClickListener(myListener);
                holder.playlist.setImageResource(R.drawable.ondemand2gray_addtoplaylist);

            }
            holder.titleView.setText(onDemandProgramObj[position].getName());
            String subtitle = "";
            // Likes and shares arrive as strings and are parsed; a zero count is left out.
            // Example: likes "3" and shares "0" give "3 Likes", likes "0" and shares "5" give "5
            // Shares", and "3" with "5" gives "3 Likes / 5 Shares".
            if (Integer.parseInt(onDemandProgramObj[position].getLikes()) > 0)
                subtitle = onDemandProgramObj[position].getLikes() + " Likes";
            if (Integer.parseInt(onDemandProgramObj[position].getShares()) > 0) {
                subtitle = subtitle.length() > 0 ? subtitle + " / " : subtitle;
                subtitle = subtitle + onDemandProgramObj[position].getShares() + " Shares";
            }
            holder.subTitleView.setText(subtitle);

            holder.position = position;
            // currentId comes from the playback broadcasts; the playing row gets the red
            // background and a white tick so it stays visible on red, while other rows are
            // transparent with a red tick.
            if (currentId != null && currentId.equals(onDemandProgramObj[position].getId())) {
                convertView
                        .setBackgroundColor(getResources().getColor(R.color.current_menu_color_red));
                if (isTicked)
                    holder.download.setImageResource(R.drawable.whitetick);
            } else {
                convertView
                        .setBackgroundColor(getResources().getColor(
                                R.color.transparent_menu_color_white));
                if (isTicked)
                    holder.download.setImageResource(R.drawable.redtick);
            }
            ImageView imgView = (ImageView) convertView.findViewById(R.id.download);
            Drawable drawable = imgView.getDrawable();
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            return convertView;
        }
    };
    /**
     * One handler for the row download and playlist icons and the header buttons; it switches on
     * the view id and collects any programs to download in object, which is sent once after the
     * switch.
     */
    private View.OnClickListener myListener = new View.OnClickListener() {


        @Override
        public void onClick(View v) {
            Object[] object = null;
            switch (v.getId()) {
                case R.id.download:

                    // The position comes from the tag that getView set on the download icon.
                    int pos = Integer.parseInt(v.getTag().toString());
                    // A program already queued leaves object null, so nothing is sent for a second
                    // tap.
                    if (!tempDownloadList
                            .contains(onDemandProgramObj[pos].getId())) {
                        tempDownloadList.add(onDemandProgramObj[pos].getId());
                        object = new Object[]{onDemandProgramObj[pos]};

                    }
                    break;
                case R.id.download_all:
                case R.id.download_icon:
                    // Nothing is queued until the programs have been fetched.
                    if (onDemandProgramObj == null) {
                        break;
                    }
                    // downloadAll stays true only when every fetched program already has a stored
                    // download.
                    boolean downloadAll = true;
                    // The array keeps the list's length, and slots for programs that are already
                    // downloaded or queued stay null. Example: with three programs where the
                    // second is downloaded, the service receives {p0, null, p2}.
                    object = new Object[onDemandProgramObj.length];
                    for (int i = 0; i < onDemandProgramObj.length; i++) {
                        if (!downloadList.keySet().contains(onDemandProgramObj[i].getId())) {
                            downloadAll = false;
                            if (!tempDownloadList
                                    .contains(onDemandProgramObj[i].getId())) {
                                tempDownloadList.add(onDemandProgramObj[i].getId());
                                object[i] = onDemandProgramObj[i];
                            }
                        }
                    }
                    if (downloadAll) {
                        showToast("All Programs have been downloaded");
                        object = null;
                    }
                    break;
                case R.id.playlist:

                    int pos1 = Integer.parseInt(v.getTag().toString());
                    // After the insert, the map is reloaded from the database so the row redraws
                    // with the added icon and loses its playlist click.
                    PlaylistDBHander.addPlaylist(getActivity(), catObject.getId(),
                            onDemandProgramObj[pos1]);
                    playList = PlaylistDBHander.getProgramsForCat(getActivity(), catObject.getId());
                    adapter.notifyDataSetChanged();
                    break;
                case R.id.notify:
                case R.id.notify_icon:
                    // Without a signed-in user the login prompt is shown, otherwise a
                    // confirmation; the dialog tags route the positive answer in
                    // onDialogPositiveClick.
                    if (pref.getInt("auth_type", Commons.NO_AUTH_MODE) == Commons.NO_AUTH_MODE) {
                        showAlertDialog("log_req", getString(R.string.ask_for_login_head), getString(R.string.reminder_login_req));
                    } else {
                        showAlertDialog("confirm_req", getString(R.string.pin_confirm_head), getString(R.string.od_pin_confirm_msg));
                    }
                    break;
                case R.id.share:
                case R.id.share_icon:
                    shareProgram();
                    break;
            }
            // After sending, the tapped view stops taking clicks. download_all and download_icon
            // start the same action, so disabling one disables the other; mMessageReceiver rebinds
            // both after an error or a cancel.
            if (object != null) {

                Intent downloadService = new Intent(getActivity(), DownloadService.class);
                downloadService.setAction(String.valueOf(DownloadService.FILE_DOWNLOAD));
                downloadService.putExtra("object_list", object);
                getActivity().startService(downloadService);
                v.setOnClickListener(null);
                if (v.getId() == R.id.download_all) {
                    getView().findViewById(R.id.download_icon).setOnClickListener(null);
                } else if (v.getId() == R.id.download_icon) {
                    getView().findViewById(R.id.download_all).setOnClickListener(null);

                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // This receiver is registered here and unregistered in onDetach. mMessageReceiver is
        // unregistered in onDestroyView instead.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mBroadcastReceiver, new IntentFilter("on.demand.broadcast")
        );
        // Asks MediaService for its on-demand status; mBroadcastReceiver, registered just above,
        // handles the STATUS_OD_REPLY broadcast, which sets the highlighted row and the play-all
        // state.
        Intent intent = new Intent(getActivity(), MediaService.class);
        intent.setAction(String.valueOf(MediaService.SEND_OD_STATUS_ACTION));
        getActivity().startService(intent);
        // The preferences supply auth_type for the reminder prompt and radio_user_id for the
        // reminder and share requests.
        pref = getActivity().getSharedPreferences(
                "shared_pref", Context.MODE_PRIVATE
        );
        View view = inflater.inflate(R.layout.fragment_category_details, container, false);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mMessageReceiver, new IntentFilter("download_broadcast")
        );
        mImageLoader = NetworkSingleton.getInstance(getActivity())
                .getImageLoader();
        mBlurImageView = (ViewGroup) view.findViewById(R.id.blur_layout);
        catThumbImageView = (NetworkImageView) view.findViewById(R.id.cat_thumbnail);
        listProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        playAllButton = (ImageView) view.findViewById(R.id.play_all);
        playAllText = (TextView) view.findViewById(R.id.play_all_text);
        pinned = (ImageView) view.findViewById(R.id.notify_icon);
        // All data loading and button binding needs the category; without it the layout is
        // returned empty.
        if (catObject != null) {
            // Stored downloads and playlist entries are loaded before the fetch so the first bind
            // already shows ticks and added icons.
            downloadList = DownloadDBHandler.getProgramsForCat(getActivity(), catObject.getId());
            playList = PlaylistDBHander.getProgramsForCat(getActivity(), catObject.getId());

            catThumbImageView.setImageUrl(catObject.getThumbnail_image_url(), mImageLoader);
            // Without customer status, and with a network connection, MediaService is asked to run
            // its startup action; onResume and setReminder read reminder entries from that status.
            if (AppState.getStartUpObject().getCustomerStatus() == null && Utils.isNetAvailable(getActivity())) {
                Intent cst = new Intent(getActivity(), MediaService.class);
                cst.setAction(String.valueOf(MediaService.START_UP_ACTION));
                getActivity().startService(cst);
            }
            // The fetch is asynchronous; its response fills the array and refreshes the adapter.
            getCategoryItems(catObject.getId());
            loadImage(catObject.getThumbnail_image_url());
            ((TextView) view.findViewById(R.id.title)).setText(catObject.getName());
            ((TextView) view.findViewById(R.id.sub_title)).setText(catObject.getDescription());
            mCategoryList = (ListView) view.findViewById(R.id.category_list);
            // Download and share buttons are bound once here; the notify buttons are bound in
            // onResume because they depend on the current reminder state.
            view.findViewById(R.id.download_all).setOnClickListener(myListener);
            view.findViewById(R.id.download_icon).setOnClickListener(myListener);
            view.findViewById(R.id.share).setOnClickListener(myListener);
            view.findViewById(R.id.share_icon).setOnClickListener(myListener);

        }
        return view;
    }

    /**
     * Re-derives the pin state each time the fragment resumes, so a reminder set elsewhere (for
     * example after signing in) shows here, then reattaches the adapter and the row click handler.
     */
    @Override
    public void onResume() {
        super.onResume();
        boolean foundNoti = false;
        if (AppState.getStartUpObject().getCustomerStatus() != null && AppState.getStartUpObject().getCustomerStatus().getOdNotify() != null) {
            for (int i = 0; i < AppState.getStartUpObject().getCustomerStatus().getOdNotify().size(); i++) {
                // A reminder counts only when its program id equals this category's id and its
                // status is "1"; an entry with another status still leaves the pin clickable.
                if (catObject.getId().equals(AppState.getStartUpObject().getCustomerStatus().getOdNotify().get(i).getProgramId()) && AppState.getStartUpObject().getCustomerStatus().getOdNotify().get(i).getStatus().equals("1")) {
                    foundNoti = true;
                    break;
                }
            }
        }
        if (foundNoti) {
            pinned.setImageResource(R.drawable.live_pin);
            pinned.setOnClickListener(null);
            getView().findViewById(R.id.notify).setOnClickListener(null);
        } else {
            pinned.setImageResource(R.drawable.ondemand2_pin);
            getView().findViewById(R.id.notify).setOnClickListener(myListener);
            pinned.setOnClickListener(myListener);

        }
        setupAdapter();
    }

    @Override
    public void onPause() {
        // Cancels every request tagged TAG, so a fetch, reminder or share request still pending
        // when the fragment pauses delivers no callback.
        NetworkSingleton.getInstance(getActivity()).cancelRequest(TAG);
        super.onPause();
    }

    private void setupAdapter() {
        mCategoryList.setAdapter(adapter);
        mCategoryList.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Disables the list and shows the spinner until mBroadcastReceiver gets a pause reply or a
     * playback reply whose state is not preparing. The full program array goes with a start
     * position, and mediaListType tells the service to play one program or the whole list.
     */
    private void sendPlayServiceMsg(int position, int mediaListType) {
        mCategoryList.setEnabled(false);
        listProgressBar.setVisibility(View.VISIBLE);
        Intent intent = new Intent(getActivity(),
                MediaService.class);
        intent.setAction(String.valueOf(MediaService.PLAY_OD_ACTION));
        intent.putExtra("position", position);
        intent.putExtra("mediaListType", mediaListType);
        intent.putExtra("media_object", onDemandProgramObj);
        getActivity().startService(intent);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement CategoryDetailsListener; catObject and programId are read here,
        // before onCreateView uses them.
        if (activity instanceof CategoryDetailsListener) {
            mCategoryDetailsListener = (CategoryDetailsListener) activity;
            catObject = mCategoryDetailsListener.getCategoryObject();
            programId = mCategoryDetailsListener.getProgramId();
            if (AppState.getStartUpObject().getCustomerStatus() == null && Utils.isNetAvailable(getActivity())) {
                Intent cst = new Intent(getActivity(), MediaService.class);
                cst.setAction(String.valueOf(MediaService.START_UP_ACTION));
                getActivity().startService(cst);
            }
        } else {
            throw new ClassCastException(activity.toString()
                    + " must implement " + CategoryDetailsListener.class);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mCategoryDetailsListener != null) {
            mCategoryDetailsListener = null;
        }

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDestroyView();
    }

    /**
     * "log_req" opens sign-in with the pin flag and this category so the reminder can follow
     * login; "confirm_req" posts the reminder.
     */
    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        if (dialog.getTag().equals("log_req")) {
            Intent intent = new Intent(getActivity(), SignInActivity.class);
            intent.putExtra("pin", true);
            intent.putExtra("media_object", catObject);
            intent.putExtra("media_type", getString(R.string.on_demand_prog_type));
            getActivity().startActivity(intent);
        } else if (dialog.getTag().equals("confirm_req")) {
            setReminder();
        }
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        // TAG is also the busy dialog shown while the programs load, so a negative answer there
        // closes the host screen.
        if (dialog.getTag().equals(TAG))
            mCategoryDetailsListener.closeMe();
        else if (dialog.getTag().equals("log_req")) {
            dismissDialog("log_req");
        } else if (dialog.getTag().equals("confirm_req")) {
            dismissDialog("confirm_req");
        }
    }

    /**
     * Posts the category id and, on success, stores the program array, wires play-all to start at
     * position 0 over the whole list, refreshes the rows, plays programId if one was given and
     * dismisses the busy dialog. On error the array is left as it was, so the list stays empty,
     * and a toast is shown.
     */
    private void getCategoryItems(final String categoryId) {
        showBusyDialog(TAG, "Radio 8K", "Loading On Demand Programs");
        String url = Utils.getUrl(getActivity()) + getResources()
                .getString(R.string.fetch_od_category_programs);
        HashMap<String, String> params = new HashMap<>();
        params.put("odCategoryId", categoryId);
        PostRequest<OnDemandProgramObj[]> request = new PostRequest<>(
                TAG, url, OnDemandProgramObj[].class, null, params,
                new Response.Listener<OnDemandProgramObj[]>() {
                    @Override
                    public void onResponse(OnDemandProgramObj[] response) {
                        onDemandProgramObj = response;
                        if (onDemandProgramObj.length > 0) {
                            playAllButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    sendPlayServiceMsg(0, MediaService.odState.ON_DEMAND_LIST_All);
                                }
                            });
                            playAllText.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    sendPlayServiceMsg(0, MediaService.odState.ON_DEMAND_LIST_All);
                                }
                            });
                        } else {
                            // An empty category hides the play-all image; its click handlers are
                            // never set in this case.
                            playAllButton.setVisibility(View.INVISIBLE);
                            playAllText.setVisibility(View.VISIBLE);
                        }

                        adapter.notifyDataSetChanged();
                        if (programId != null)
                            checknPlay();
                        dismissDialog(TAG);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "E R R O R   I N  NETWORK");
                dismissDialog(TAG);
                showToast("E R R O R   I N  NETWORK");
                error.printStackTrace();
            }
        });
        // Timeout 5000 ms, one retry and a backoff multiplier of 1.0, so the retry also waits 5000
        // ms.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MILLIS,
                1,
                1.0F));
        NetworkSingleton.getInstance(getActivity()).addToRequestQueue(
                request);
    }

    /**
     * Scans the whole array and keeps the last matching index, or -1 when none matches. Example:
     * ids [a, b, c] with programId "b" give index 1, which is played as a single program.
     */
    private void checknPlay() {
        int index = -1;
        for (int i = 0; i < onDemandProgramObj.length; i++) {
            if (onDemandProgramObj[i].getId().equals(programId)) {
                index = i;
            }
        }
        if (index == -1)
            showToast(getString(R.string.od_program_not_found));
        else
            sendPlayServiceMsg(index, MediaService.odState.ON_DEMAND_LIST_SINGLE);
    }

    /**
     * Volley's ImageLoader calls onResponse at once with isImmediate true, holding a cached bitmap
     * or null, and later with the network result if none was cached. The immediate call is
     * re-posted to the header view and replayed as non-immediate, so the blur task never starts
     * inside get(); a null bitmap does nothing and the later network callback does the work.
     */
    private void loadImage(String url) {
        NetworkSingleton.getInstance(getActivity()).getImageLoader()
                .get(url, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                        // Each step checks isAdded and getActivity because callbacks may arrive
                        // after the fragment has detached.
                        if (isImmediate && isAdded() && getActivity() != null) {
                            mBlurImageView.post(new Runnable() {
                                @Override
                                public void run() {
                                    onResponse(response, false);
                                }
                            });
                        } else {
                            if (response.getBitmap() != null && isAdded() && getActivity() != null) {
                                new ImageUtil().execute(response.getBitmap());
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                });
    }

    /**
     * The blur runs off the UI thread. If the fragment has been detached, before or during the
     * blur, the background is left unchanged.
     */
    private class ImageUtil extends AsyncTask<Bitmap, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            // Both branches need the activity's context or resources, so a detached fragment
            // returns null and onPostExecute skips it.
            if (isAdded() && getActivity() != null) {
                if (params.length > 0 && params[0] != null) {
                    return Utils.scaleDownAndBlur(params[0],
                            getActivity());
                } else {
                    // A null or missing bitmap falls back to the bundled placeholder drawable,
                    // which is used without blurring.
                    return BitmapFactory.decodeResource(getResources(),
                            R.drawable.ondemand_album_dummy);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null && isAdded() && getActivity() != null) {
                // The blurred bitmap gets a linear gradient overlay before it becomes the header
                // background.
                Drawable dr = Utils.getDrawableWithLinearGradient(result, getActivity());
                // setBackground exists from API 16; older devices use setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mBlurImageView.setBackground(dr);
                } else {
                    mBlurImageView.setBackgroundDrawable(dr);

                }
            }
        }
    }

    /**
     * Implemented by the host activity: it supplies the category and the optional program to
     * auto-play, and closeMe is called when the loading dialog is cancelled.
     */
    public interface CategoryDetailsListener {

        void closeMe();

        OnDemandCategoryObj getCategoryObject();

        String getProgramId();
    }

    /**
     * An existing reminder entry for this category, of any status, is reactivated through the
     * activate endpoint with the device id and its reminder id; otherwise a new one is created
     * with the category id as program id and type "0". Both send the customer id from preferences,
     * or "" if none is stored. On status 200 the pin switches to its set state, as in onResume.
     */
    private void setReminder() {
        notifyObj = null;
        String url = Utils.getUrl(getActivity()) + getResources()
                .getString(R.string.post_set_reminder);
        boolean foundNoti = false;
        if (AppState.getStartUpObject().getCustomerStatus() != null && AppState.getStartUpObject().getCustomerStatus().getOdNotify() != null) {
            for (int i = 0; i < AppState.getStartUpObject().getCustomerStatus().getOdNotify().size(); i++) {
                if (catObject.getId().equals(AppState.getStartUpObject().getCustomerStatus().getOdNotify().get(i).getProgramId())) {
                    foundNoti = true;
                    notifyObj = AppState.getStartUpObject().getCustomerStatus().getOdNotify().get(i);
                    break;
                }
            }
        }

        HashMap<String, String> params = new HashMap<>();
        params.put(getResources().getString(R.string.param_cust_id), pref.getString("radio_user_id", ""));
        if (foundNoti) {
            url = Utils.getUrl(getActivity()) + getResources()
                    .getString(R.string.post_activate_reminder);
            params.put(getResources().getString(R.string.param_device_id), Installation.id(getActivity()));
            if (AppState.getStartUpObject().getCustomerStatus() != null && AppState.getStartUpObject().getCustomerStatus().getOdNotify() != null) {
                for (int i = 0; i < AppState.getStartUpObject().getCustomerStatus().getOdNotify().size(); i++) {
                    // The reminder id is that of the entry found above by the category's id.
                    if (catObject.getId().equals(AppState.getStartUpObject().getCustomerStatus().getOdNotify().get(i).getProgramId())) {
                        params.put(getResources().getString(R.string.param_reminder_id), AppState.getStartUpObject().getCustomerStatus().getOdNotify().get(i).getReminderId());
                        break;
                    }
                }
            }
        } else {
            params.put(getResources().getString(R.string.param_prog_id), catObject.getId());
            params.put(getResources().getString(R.string.param_prog_type), "0");
        }
        PostRequest<ResponseObj> request = new PostRequest<>(
                TAG, url, ResponseObj.class, null, params,
                new Response.Listener<ResponseObj>() {
                    @Override
                    public void onResponse(ResponseObj response) {
                        // Only a reply status of 200 counts as success; any other value, like a
                        // network error, only shows the general error toast.
                        if (response.getReqStatus() == 200) {
                            if (notifyObj != null) {
                                for (int i = 0;
                                     i < AppState.getStartUpObject().getCustomerStatus().getOdNotify().size(); i++) {
                                    // The stored entry is found by equals and written back with
                                    // status "1", so onResume later treats this category as
                                    // pinned.
                                    if (AppState.getStartUpObject().getCustomerStatus().getOdNotify().get(i).equals(notifyObj)) {
                                        notifyObj.setStatus("1");
                                        AppState.getStartUpObject().getCustomerStatus().getOdNotify().set(i, notifyObj);
                                        break;
                                    }
                                }
                            } else {
                                // A new reminder is recorded through Utils.updatePins with the id
                                // the server returned.
                                Utils.updatePins(getActivity(), response.getReminderId(), catObject, getString(R.string.on_demand_prog_type));
                            }
                            pinned.setImageResource(R.drawable.live_pin);
                            pinned.setOnClickListener(null);
                            getView().findViewById(R.id.notify).setOnClickListener(null);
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

        NetworkSingleton.getInstance(getActivity()).addToRequestQueue(
                request);
    }

    /**
     * Opens the system chooser with the category name and its web link (web base URL, share path,
     * category id), then reports the share to the server with the category id, an empty program
     * id, type "0" and device "1"; the server's reply is not used.
     */
    private void shareProgram() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_prefix) + " " + catObject.getName()
                + " - "
                + Utils.getWebUrl(getActivity())
                + getResources()
                .getString(R.string.fetch_od_prog_web)
                + catObject.getId());

        shareIntent.putExtra(Intent.EXTRA_TITLE, catObject.getName());

        startActivity(Intent.createChooser(shareIntent, "Share 8K Radio"));

        String url = Utils.getUrl(getActivity()) + getResources()
                .getString(R.string.post_share);
        HashMap<String, String> params = new HashMap<>();
        params.put(getResources().getString(R.string.param_cust_id), pref.getString("radio_user_id", ""));
        params.put(getResources().getString(R.string.param_od_cat_id), catObject.getId());
        params.put(getResources().getString(R.string.param_prog_id), "");
        params.put(getResources().getString(R.string.param_prog_type), "0");
        params.put(getResources().getString(R.string.param_device), "1");
        PostRequest<ResponseObj> request = new PostRequest<>(
                TAG, url, ResponseObj.class, null, params,
                new Response.Listener<ResponseObj>() {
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

        NetworkSingleton.getInstance(getActivity()).addToRequestQueue(
                request);
    }

    /**
     * Holds a row's child views so getView finds them through the row's tag and does not search
     * the layout on every bind.
     */
    public static class ViewHolder {
        public ImageView imageView;
        public TextView titleView;
        public TextView subTitleView;
        public ImageView download;
        public ImageView playlist;
        public ProgressBar progressBar;
        public int position;
    }

    /**
     * Handles download progress broadcasts. Anything without a category id or for another category
     * is ignored; otherwise it stores downProg, size and status for getView, reloads the stored
     * downloads so finished programs show as ticked, and refreshes the rows.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String catId = intent.getExtras().getString("cat_id");
            String status_msg = intent.getExtras().getString("status_msg");
            String progId = intent.getExtras().getString("prog_id");

            if (catId == null || !catObject.getId().equals(catId))
                return;
            downProg = intent.getExtras().getString("prog_id");
            size = intent.getExtras().getIntArray("size");
            status = intent.getExtras().getInt("status");
            downloadList = DownloadDBHandler.getProgramsForCat(getActivity(), catObject.getId());
            adapter.notifyDataSetChanged();
            // An error clears all queued ids, so any program can be requested again, and
            // re-enables both download-all buttons.
            if (status == DownloadService.DOWNLOAD_ERROR_STATUS) {
                tempDownloadList.clear();
                getView().findViewById(R.id.download_all).setOnClickListener(myListener);
                getView().findViewById(R.id.download_icon).setOnClickListener(myListener);
                showToast(status_msg);
            }
            // A cancel removes only the cancelled program from the queued ids and re-enables both
            // download-all buttons.
            if (status == DownloadService.DOWNLOAD_CANCELLED_STATUS) {
                if (tempDownloadList.contains(progId)) {
                    tempDownloadList.remove(progId);
                }
                getView().findViewById(R.id.download_all).setOnClickListener(myListener);
                getView().findViewById(R.id.download_icon).setOnClickListener(myListener);
                showToast(status_msg);
            }
        }
    };
    /**
     * Program id from the latest download broadcast for this category; null until one arrives.
     */
    private String downProg = null;
    /**
     * Id of the program now playing from this category, set by mBroadcastReceiver; null when
     * playback is elsewhere or stopped.
     */
    private String currentId;
    /**
     * Handles playback replies from MediaService. A pause restores play-all and re-enables the
     * list; the play, next, previous, status and continue replies recompute currentId, redraw the
     * rows and update the spinner and play-all from the player state.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            int broadcastType = bundle.getInt("broadcast_type");
            MediaService.MediaStatusObject msObj;
            switch (broadcastType) {
                case MediaService.PAUSE_OD_REPLY:
                    playAllButton.setVisibility(View.VISIBLE);
                    playAllButton
                            .setImageResource(R.drawable.live_play);
                    playAllText.setVisibility(View.VISIBLE);
                    listProgressBar.setVisibility(View.INVISIBLE);
                    mCategoryList.setEnabled(true);
                    break;
                case MediaService.PLAY_OD_REPLY:
                case MediaService.NEXT_OD_REPLY:
                case MediaService.PREV_OD_REPLY:
                case MediaService.STATUS_OD_REPLY:
                case MediaService.CONTINUE_OD_REPLY:
                    msObj = (MediaService.MediaStatusObject) bundle.getSerializable("media_object");
                    MediaService.odState odStat;
                    // currentId is cleared first, so the highlight moves off this list when the
                    // service plays something from elsewhere.
                    currentId = null;
                    // mode 0 is on-demand playback
                    if (msObj.currentMode == MediaService.ON_DEMAND_MODE) {
                        odStat = (MediaService.odState) msObj.object;
                        // odTrackNo indexes the service's program array; playback from the
                        // download list is never highlighted here, and only a track from this
                        // category sets currentId and hides play-all.
                        if (odStat.mediaListType != MediaService.odState.DOWNLOAD_LIST && odStat.onDemandPrograms[odStat.odTrackNo].getOdCategoryId()
                                .equals(catObject.getId())) {
                            currentId = odStat.onDemandPrograms[odStat.odTrackNo].getId();
                            playAllButton
                                    .setVisibility(View.INVISIBLE);
                            playAllText.setVisibility(View.INVISIBLE);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // state 1 is buffering, state 0 is ready
                    if (msObj.mediaState != MediaService.PLAYER_STATE_PREPARING) {
                        listProgressBar.setVisibility(View.INVISIBLE);
                        mCategoryList.setEnabled(true);
                    }
                    // In the silent state play-all is shown again so the category can be started
                    // from the top.
                    if (msObj.mediaState == MediaService.PLAYER_STATE_SILENT) {
                        playAllButton.setVisibility(View.VISIBLE);
                        playAllButton
                                .setImageResource(R.drawable.live_play);
                        playAllText.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

}
