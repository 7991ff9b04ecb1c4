/*
 * Builds a settings screen from shared preferences and the startup state held in AppState: an
 * account header, a list of reminder rows, an audio quality spinner and a default live station
 * spinner. onResume rebuilds all four sections each time, reading the auth type first because the
 * reminder list depends on it. Toggling or deleting a reminder posts a form request through
 * NetworkSingleton, and only a 200 status lets the response handler update the AppState lists, any
 * local reminder and the rows. Spinner changes are written to preferences and then sent to
 * MediaService as an intent action. Every request carries TAG, which onPause uses to cancel the
 * ones still pending.
 */
package com.velritra.radio.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dr.objects.NotifyObj;
import com.dr.objects.ResponseObj;
import com.velritra.radio.R;
import com.velritra.radio.activity.SignInActivity;
import com.velritra.radio.media.MediaService;
import com.velritra.radio.media.ReminderHandler;
import com.velritra.radio.network.NetworkSingleton;
import com.velritra.radio.network.PostRequest;
import com.velritra.radio.objects.AppState;
import com.velritra.radio.util.Commons;
import com.velritra.radio.util.Installation;
import com.velritra.radio.util.Utils;
import com.velritra.radio.views.CustomProfilePictureView;
import com.velritra.radio.views.RoundedNetworkImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingsFragment extends BaseFragment
{
    /**
     * Used both as the log tag and as the tag on every POST request this fragment queues, so
     * onPause can cancel them as a group.
     */
    public static final String TAG = Utils.makeLogTag(SettingsFragment.class);

    /**
     * Opened in onCreateView from the "shared_pref" file; holds auth data, profile fields, the
     * general notification switch, stream quality and the default station.
     */
    SharedPreferences sPref;
    private View view;
    /**
     * Parallel arrays loaded from resources; AudioAdapter reads the same index from both, so the
     * subtitle array needs at least as many entries as the item array.
     */
    private String[] audioItems;
    private String[] audioSubs;
    /**
     * Container that setPinnedItems clears and refills after every change.
     */
    LinearLayout pinnedList;

    /**
     * Holds the most recently built request; each request method overwrites it before queueing.
     */
    PostRequest<ResponseObj> pReq;
    /**
     * Cached by setLoginContent and read by setPinnedItems to decide whether per-program reminder
     * rows are shown.
     */
    int authType;
    /**
     * Spinner position of the default station: 0 is "No Default Station", and position n maps to
     * channel n - 1.
     */
    int defStationPos = 0;
    /**
     * Index into the audio quality arrays; defaults to 1 when nothing is stored.
     */
    int defMediaQuality;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_settings, container, false);
        pinnedList = (LinearLayout) view.findViewById(R.id.pinned_list);
        // Preferences are opened here, and onResume, which runs after this, is the first method
        // that reads them.
        sPref = getActivity().getSharedPreferences("shared_pref", Context.MODE_PRIVATE);
        return view;
    }

    @Override
    public void onPause() {
        // Cancels every queued request carrying TAG, so no response handler runs against this
        // fragment's views while it is paused.
        NetworkSingleton.getInstance(getActivity()).cancelRequest(TAG);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // setLoginContent must run before setPinnedItems, because setPinnedItems reads the
        // authType it stores.
        setLoginContent();
        setPinnedItems();
        setAudioItems();
        setStation();
    }

    /**
     * Chooses which account widgets show from the stored auth type. When signed out the sign-up
     * button opens SignInActivity; when signed in the edit button does.
     */
    private void setLoginContent() {
        authType = sPref.getInt("auth_type", Commons.NO_AUTH_MODE);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SignInActivity.class);
                startActivity(intent);
            }
        };

        // INVISIBLE rather than GONE keeps the account block's space in the layout.
        if (authType == Commons.NO_AUTH_MODE) {
            view.findViewById(R.id.account_layout).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.sign_up).setVisibility(View.VISIBLE);
            view.findViewById(R.id.sign_up).setOnClickListener(listener);
        } else {
            view.findViewById(R.id.account_edit).setOnClickListener(listener);
            // Each signed-in mode shows the account block, hides sign-up and picks which picture
            // view, if any, is visible. An unrecognised type leaves visibility as the layout or a
            // previous pass set it.
            switch (authType) {
                case Commons.AUTH_FB_MODE: {
                    view.findViewById(R.id.account_layout).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.sign_up).setVisibility(View.GONE);
                    view.findViewById(R.id.gp_picture).setVisibility(View.GONE);
                    view.findViewById(R.id.fb_picture).setVisibility(View.VISIBLE);

                    String name = sPref.getString("user_display_name", "");
                    // The stored user id is passed to the custom picture view as the profile id to
                    // display.
                    String id = sPref.getString("user_id", "");
                    ((CustomProfilePictureView) view.findViewById(R.id.fb_picture)).setProfileId(id);

                    ((TextView) view.findViewById(R.id.user_name)).setText(name);
                    break;
                }
                case Commons.AUTH_GP_MODE: {
                    view.findViewById(R.id.account_layout).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.sign_up).setVisibility(View.GONE);
                    view.findViewById(R.id.fb_picture).setVisibility(View.GONE);
                    view.findViewById(R.id.gp_picture).setVisibility(View.VISIBLE);

                    String name = sPref.getString("user_display_name", "");
                    String url = sPref.getString("user_pic_url", "");
                    // Replaces the last two characters of the stored picture URL with "40", so
                    // "...=96" becomes "...=40"; this expects the stored URL to hold at least two
                    // characters.
                    url = url.substring(0, url.length() - 2);
                    url = url + "40";
                    ((RoundedNetworkImageView) view.findViewById(R.id.gp_picture)).setImageUrl(url,
                            NetworkSingleton.getInstance(getActivity()).getImageLoader());

                    ((TextView) view.findViewById(R.id.user_name)).setText(name);
                    break;
                }
                case Commons.AUTH_R8_MODE: {
                    view.findViewById(R.id.account_layout).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.sign_up).setVisibility(View.GONE);
                    view.findViewById(R.id.fb_picture).setVisibility(View.GONE);
                    view.findViewById(R.id.gp_picture).setVisibility(View.GONE);

                    // This mode has no picture view; only the display name is filled in.
                    String name = sPref.getString("user_display_name", "");
                    ((TextView) view.findViewById(R.id.user_name)).setText(name);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Rebuilds the reminder list from scratch. It adds one fixed row for the device-wide
     * notification switch, then, only when signed in, one row per live reminder followed by one
     * per on-demand reminder, all taken from AppState.
     */
    private void setPinnedItems() {
        // Clearing first stops repeated calls from onResume and from the request callbacks from
        // stacking duplicate rows.
        if (pinnedList.getChildCount() > 0) {
            pinnedList.removeAllViews();
        }

        View root = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_pinned, null);
        ((TextView) root.findViewById(R.id.activity_name)).setText("8K Radio Notification");

        // Captured when the row is built. A click sends the opposite value, and a successful
        // change rebuilds the rows so the next click reads the new status.
        final int status = sPref.getInt("general_notification", Commons.GEN_NOT_DISABLED);
        if (status == Commons.GEN_NOT_DISABLED) {
            ((ImageView) root.findViewById(R.id.pinned_status)).setImageResource(R.drawable.setting6_checkbox);
        } else {
            ((ImageView) root.findViewById(R.id.pinned_status)).setImageResource(R.drawable.setting6selected_checkbox);
        }
        // The general switch cannot be deleted. INVISIBLE hides its delete button but keeps the
        // row aligned with the program rows.
        root.findViewById(R.id.pinned_delete).setVisibility(View.INVISIBLE);
        root.findViewById(R.id.pinned_status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status == Commons.GEN_NOT_DISABLED) {
                    changeGeneralStatus(Commons.GEN_NOT_ENABLED);
                } else {
                    changeGeneralStatus(Commons.GEN_NOT_DISABLED);
                }
            }
        });
        pinnedList.addView(root);

        if (authType != Commons.NO_AUTH_MODE) {
            // Reminder rows come from the startup customer status, not from preferences, so they
            // reflect AppState as the callbacks below last updated it.
            ArrayList<NotifyObj> lrObj = AppState.getStartUpObject().getCustomerStatus().getLrNotify();
            if (lrObj != null && lrObj.size() > 0) {
                for (int i = 0; i < lrObj.size(); i++) {
                    final View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_pinned, null);
                    final NotifyObj obj = lrObj.get(i);
                    ((TextView) view.findViewById(R.id.activity_name)).setText(obj.getProgramName());
                    // A status of "0" shows an empty checkbox; any other value shows it checked.
                    if (obj.getStatus().equals("0")) {
                        ((ImageView) view.findViewById(R.id.pinned_status)).setImageResource(R.drawable.setting6_checkbox);
                    } else {
                        ((ImageView) view.findViewById(R.id.pinned_status)).setImageResource(R.drawable.setting6selected_checkbox);
                    }
                    // The program type string passed here picks which AppState list is edited and
                    // whether a local reminder is also removed.
                    view.findViewById(R.id.pinned_delete).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deletePinned(obj, getString(R.string.live_prog_type));
                        }
                    });
                    view.findViewById(R.id.pinned_status).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            changePinnedStatus(obj, getString(R.string.live_prog_type));
                        }
                    });
                    pinnedList.addView(view);
                }
            }

            // On-demand rows use the same layout and handlers and differ only in the program type
            // they pass.
            ArrayList<NotifyObj> odObj = AppState.getStartUpObject().getCustomerStatus().getOdNotify();
            if (odObj != null && odObj.size() > 0) {
                for (int i = 0; i < odObj.size(); i++) {
                    final View view = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_pinned, null);
                    final NotifyObj obj = odObj.get(i);
                    ((TextView) view.findViewById(R.id.activity_name)).setText(obj.getProgramName());
                    if (obj.getStatus().equals("0")) {
                        ((ImageView) view.findViewById(R.id.pinned_status)).setImageResource(R.drawable.setting6_checkbox);
                    } else {
                        ((ImageView) view.findViewById(R.id.pinned_status)).setImageResource(R.drawable.setting6selected_checkbox);
                    }
                    view.findViewById(R.id.pinned_delete).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deletePinned(obj, getString(R.string.on_demand_prog_type));
                        }
                    });
                    view.findViewById(R.id.pinned_status).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            changePinnedStatus(obj, getString(R.string.on_demand_prog_type));
                        }
                    });
                    pinnedList.addView(view);
                }
            }
        }
    }

    /**
     * Copies obj's status into the first entry with the same program id, in the live or on-demand
     * AppState list. Any type other than the live one is treated as on-demand, and with no match
     * the lists stay unchanged.
     */
    private void updatePinnedStatusObjects(NotifyObj obj, String progType) {
        int i;
        if (progType.equals(getString(R.string.live_prog_type))) {
            if (AppState.getStartUpObject().getCustomerStatus().getLrNotify() != null) {
                for (i = 0; i < AppState.getStartUpObject().getCustomerStatus().getLrNotify().size(); i++) {
                    if (AppState.getStartUpObject().getCustomerStatus().getLrNotify().get(i).getProgramId().equals(obj.getProgramId())) {
                        AppState.getStartUpObject().getCustomerStatus().getLrNotify().get(i).setStatus(obj.getStatus());
                        return;
                    }
                }
            }
        } else {
            if (AppState.getStartUpObject().getCustomerStatus().getOdNotify() != null) {
                for (i = 0; i < AppState.getStartUpObject().getCustomerStatus().getOdNotify().size(); i++) {
                    if (AppState.getStartUpObject().getCustomerStatus().getOdNotify().get(i).getProgramId().equals(obj.getProgramId())) {
                        AppState.getStartUpObject().getCustomerStatus().getOdNotify().get(i).setStatus(obj.getStatus());
                        return;
                    }
                }
            }
        }
    }

    /**
     * Removes the first entry with obj's program id from the matching list; returning right after
     * remove keeps the loop from running on shifted indices.
     */
    private void deletePinnedStatusObjects(NotifyObj obj, String progType) {
        int i;
        if (progType.equals(getString(R.string.live_prog_type))) {
            if (AppState.getStartUpObject().getCustomerStatus().getLrNotify() != null) {
                for (i = 0; i < AppState.getStartUpObject().getCustomerStatus().getLrNotify().size(); i++) {
                    if (AppState.getStartUpObject().getCustomerStatus().getLrNotify().get(i).getProgramId().equals(obj.getProgramId())) {
                        AppState.getStartUpObject().getCustomerStatus().getLrNotify().remove(i);
                        return;
                    }
                }
            }
        } else {
            if (AppState.getStartUpObject().getCustomerStatus().getOdNotify() != null) {
                for (i = 0; i < AppState.getStartUpObject().getCustomerStatus().getOdNotify().size(); i++) {
                    if (AppState.getStartUpObject().getCustomerStatus().getOdNotify().get(i).getProgramId().equals(obj.getProgramId())) {
                        AppState.getStartUpObject().getCustomerStatus().getOdNotify().remove(i);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Posts an activate request when obj's status is not "1" and a deactivate request when it is.
     * Only a 200 status flips the status between "0" and "1", and for live programs it also sets
     * or deletes a local reminder through ReminderHandler.
     */
    private void changePinnedStatus(final NotifyObj obj, final String progType) {
        String url = Utils.getUrl(getActivity()) + getResources().getString(R.string.post_activate_reminder);
        if (obj.getStatus().equals("1")) {
            url = Utils.getUrl(getActivity()) + getResources().getString(R.string.post_deactivate_reminder);
        }

        HashMap<String, String> params = new HashMap<>();
        // The request identifies the device, the signed-in radio user and the reminder; if no user
        // id is stored, an empty one is sent.
        params.put(getResources().getString(R.string.param_device_id), Installation.id(getActivity()));
        params.put(getResources().getString(R.string.param_cust_id), sPref.getString("radio_user_id", ""));
        params.put(getResources().getString(R.string.param_reminder_id), obj.getReminderId());

        pReq = new PostRequest<>(TAG,
                url,
                ResponseObj.class,
                null,
                params,
                new Response.Listener<ResponseObj>() {
                    @Override
                    public void onResponse(ResponseObj response) {
                        if (response.getReqStatus() == 200) {
                            // The status is still the value from before this toggle, so it decides
                            // the direction the same way the URL choice did.
                            if (obj.getStatus().equals("0")) {
                                obj.setStatus("1");
                                if (progType.equals(getString(R.string.live_prog_type))) {
                                    ReminderHandler.setReminder(getActivity(), obj.getProgramId(), obj.getProgramType(), obj.getProgramName(), obj.getStartTime());
                                }
                            } else {
                                obj.setStatus("0");
                                if (progType.equals(getString(R.string.live_prog_type))) {
                                    ReminderHandler.deleteReminder(getActivity(), obj.getProgramId());
                                }
                            }
                            // AppState is updated before the rebuild because setPinnedItems reads
                            // its rows from there.
                            updatePinnedStatusObjects(obj, progType);
                            setPinnedItems();
                            showToast("Notification Updated");
                        } else {
                            // A non-200 status leaves both obj and the rows unchanged.
                            showToast(getResources().getString(R.string.general_error_msg));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        showToast(getResources().getString(R.string.general_error_msg));
                    }
                }
        );
        NetworkSingleton.getInstance(getActivity()).addToRequestQueue(pReq);
    }

    /**
     * Sends the new device-wide notification status as a decimal string; the preference and the
     * rows change only after a 200 status.
     */
    private void changeGeneralStatus(final int status) {
        String url = Utils.getUrl(getActivity()) + getResources().getString(R.string.post_toggle_reminder);

        HashMap<String, String> params = new HashMap<>();
        params.put(getResources().getString(R.string.param_device_id), Installation.id(getActivity()));
        params.put(getResources().getString(R.string.param_status), status + "");

        pReq = new PostRequest<>(TAG,
                url,
                ResponseObj.class,
                null,
                params,
                new Response.Listener<ResponseObj>() {
                    @Override
                    public void onResponse(ResponseObj response) {
                        if (response.getReqStatus() == 200) {
                            showToast("Notification Updated");
                            SharedPreferences.Editor editor = sPref.edit();
                            editor.putInt("general_notification", status);
                            // commit writes synchronously, so setPinnedItems on the next line
                            // reads the new value.
                            editor.commit();
                            setPinnedItems();
                        } else {
                            showToast(getResources().getString(R.string.general_error_msg));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        showToast(getResources().getString(R.string.general_error_msg));
                    }
                }
        );
        NetworkSingleton.getInstance(getActivity()).addToRequestQueue(pReq);
    }

    /**
     * Removes a reminder on the server by its reminder id alone. On a 200 status it drops the
     * entry from AppState, rebuilds the rows and, for live programs, clears the local reminder.
     */
    private void deletePinned(final NotifyObj obj, final String progType) {
        String url = Utils.getUrl(getActivity()) + getResources().getString(R.string.post_remove_reminder);

        HashMap<String, String> params = new HashMap<>();
        params.put(getResources().getString(R.string.param_reminder_id), obj.getReminderId());

        pReq = new PostRequest<>(TAG,
                url,
                ResponseObj.class,
                null,
                params,
                new Response.Listener<ResponseObj>() {
                    @Override
                    public void onResponse(ResponseObj response) {
                        if (response.getReqStatus() == 200) {
                            showToast("Notification Updated");
                            deletePinnedStatusObjects(obj, progType);
                            setPinnedItems();

                            if (progType.equals(getString(R.string.live_prog_type))) {
                                ReminderHandler.deleteReminder(getActivity(), obj.getProgramId());
                            }
                        } else {
                            showToast(getResources().getString(R.string.general_error_msg));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        showToast(getResources().getString(R.string.general_error_msg));
                    }
                }
        );
        NetworkSingleton.getInstance(getActivity()).addToRequestQueue(pReq);
    }

    /**
     * Fills the quality spinner from resource arrays and restores the stored index; a new choice
     * is saved and then sent to MediaService.
     */
    private void setAudioItems() {
        audioItems = getResources().getStringArray(R.array.audio_settings_items);
        audioSubs = getResources().getStringArray(R.array.audio_settings_subs);
        Spinner spinner = (Spinner) view.findViewById(R.id.audio_quality);
        spinner.setAdapter(new AudioAdapter());

        defMediaQuality = sPref.getInt("stream_quality", 1);
        // The selection is set before the listener is attached, and the listener ignores the
        // stored position, so restoring the spinner neither rewrites the preference nor restarts
        // the service.
        spinner.setSelection(defMediaQuality);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // One editor is created together with the listener and reused for every selection.
            SharedPreferences.Editor editor = sPref.edit();

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // defMediaQuality is updated here, so a repeated event for the same position is
                // skipped.
                if (position != defMediaQuality) {
                    defMediaQuality = position;
                    editor.putInt("stream_quality", position);
                    editor.commit();
                    Intent intent = new Intent(getActivity(), MediaService.class);
                    // The action is the constant's string form; the preference is committed before
                    // the service is started, so the new quality is already stored.
                    intent.setAction(String.valueOf(MediaService.MEDIA_QUALITY_CHANGE_ACTION));
                    getActivity().startService(intent);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Spinner adapter that shows a quality name and its subtitle, taken from the parallel arrays
     * at the same position.
     */
    private class AudioAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return audioItems.length;
        }

        @Override
        public Object getItem(int position) {
            return audioItems[position];
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0; the listener uses position, not id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View root = convertView;
            // Reuses convertView when one is passed and inflates a row only when none is.
            if (root == null) {
                root = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_audio, parent, false);
            }
            ((TextView) root.findViewById(R.id.quality)).setText(audioItems[position]);
            ((TextView) root.findViewById(R.id.value)).setText(audioSubs[position]);
            return root;
        }
    }

    /**
     * Builds the station list with a leading "No Default Station" entry, so channel i sits at
     * position i + 1; if the saved id matches the channel at index 2, defStationPos becomes 3.
     */
    private void setStation() {
        String[] items = new String[AppState.getStartUpObject().getChannelList().size() + 1];
        items[0] = "No Default Station";
        String defStation = sPref.getString("lr_default_station", null);
        for (int i = 0; i < AppState.getStartUpObject().getChannelList().size(); i++) {
            items[i + 1] = AppState.getStartUpObject().getChannelList().get(i).getName();
            if (defStation != null && defStation.equals(AppState.getStartUpObject().getChannelList().get(i).getId())) {
                // With no saved id or no match, defStationPos keeps its current value, which is 0
                // until a station is chosen.
                defStationPos = i + 1;
            }
        }
        Spinner spinner = (Spinner) view.findViewById(R.id.radio_station);
        spinner.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, items));
        spinner.setSelection(defStationPos);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position != defStationPos) {
                    defStationPos = position;
                    SharedPreferences.Editor editor = sPref.edit();
                    // Position 0 removes the key, so the next getString here returns null.
                    if (position == 0) {
                        editor.remove("lr_default_station");
                    } else {
                        // Position p maps back to channel p - 1 of the same AppState list the
                        // items were built from.
                        editor.putString("lr_default_station",
                                AppState.getStartUpObject().getChannelList().get(position - 1).getId());
                    }
                    editor.commit();
                    Intent intent = new Intent(getActivity(), MediaService.class);
                    intent.setAction(String.valueOf(MediaService.CHANGE_STATION_LR_ACTION));
                    getActivity().startService(intent);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Both dialog callbacks do nothing in this fragment.
     */
    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {

    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {

    }
}
