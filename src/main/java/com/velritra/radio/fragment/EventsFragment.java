/*
 * Loads one of four server lists (contests, polls, events or shows), chosen by the "screen_type"
 * argument, and shows it as a banner, a title, a description and a list of rows. onCreateView
 * reads that key, wires row taps and calls getList, which runs the matching fetch method. Each
 * fetch shows a busy dialog under TAG and queues a PostRequest. On success it stores the response
 * in the field for its type, sets count and attaches the adapter. The adapter and the tap handler
 * read count and the stored response that matches key, so rows only exist once a response has
 * arrived. pReq holds the latest request, which onResume checks to fetch again and
 * onDialogNegativeClick cancels.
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
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.dr.objects.EventDetailsObj;
import com.dr.objects.EventsObj;
import com.dr.objects.LRScheduleObj;
import com.dr.objects.PollDetailsObj;
import com.dr.objects.PollsObj;
import com.velritra.radio.R;
import com.velritra.radio.activity.EventDetailsActivity;
import com.velritra.radio.activity.LRDetailsActivity;
import com.velritra.radio.activity.WebActivity;
import com.velritra.radio.network.NetworkSingleton;
import com.velritra.radio.network.PostRequest;
import com.dr.objects.ContestDetailsObj;
import com.velritra.radio.objects.ContestsObj;
import com.velritra.radio.objects.ShowsObj;
import com.velritra.radio.util.Utils;
import com.velritra.radio.views.CustomFontTextView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class EventsFragment extends BaseFragment {
    /**
     * The same tag marks every queued request and the busy dialog, so cancelRequest,
     * showBusyDialog and dismissDialog all act on this fragment's work by one value.
     */
    public static final String TAG = Utils.makeLogTag(EventsFragment.class);
    private ListView mListView = null;
    /**
     * One adapter instance is kept for the fragment's life; each successful response attaches it
     * again with setAdapter, so the list rebuilds its rows from the new count and data.
     */
    private MyAdapter mAdapter = new MyAdapter();
    private ContestsObj contestObj;
    private PollsObj pollsObj;
    private EventsObj eventsObj;
    private ShowsObj showsObj;
    private NetworkImageView banner;
    private CustomFontTextView title;
    private CustomFontTextView desc;
    /**
     * Starts empty, which matches none of the four branches: without a "screen_type" argument
     * getList fetches nothing, the adapter is never attached, and taps do nothing.
     */
    private String key = "";
    /**
     * Row count for the adapter, written only by the success listeners: the size of the received
     * list, or 0 when the response carried no list.
     */
    private int count;
    /**
     * Overwritten by each fetch, so it always refers to the most recent request rather than to any
     * earlier one.
     */
    PostRequest pReq;

    public EventsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both checks are needed: the arguments bundle may be absent, and a missing "screen_type"
        // would otherwise set key to null and make every later key.equals call throw.
        if ((getArguments() != null) &&(getArguments().getString("screen_type") != null)) {
            key = getArguments().getString("screen_type");
        }
        final View rootView = inflater.inflate(R.layout.fragment_events, container, false);
        mListView = (ListView) rootView.findViewById(R.id.list_events);
        banner = (NetworkImageView) rootView.findViewById(R.id.banner);
        title = (CustomFontTextView) rootView.findViewById(R.id.title);
        desc = (CustomFontTextView) rootView.findViewById(R.id.desc);
        // Each branch reads the item at the tapped position from the same list the adapter drew,
        // so positions line up with rows. Contests, events and shows pass the whole item as a
        // Serializable extra, which needs each item class to be Serializable for the cast to
        // succeed; polls pass only the poll URL, to a WebActivity.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(key.equals("contests")) {
                    Intent intent = new Intent(getActivity(), EventDetailsActivity.class);
                    intent.putExtra("screen_type", key);
                    intent.putExtra("object", (Serializable) contestObj.getContestList().get(position));
                    getActivity().startActivity(intent);
                } else if(key.equals("polls")) {
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("screen_type", key);
                    intent.putExtra("object", pollsObj.getPollList().get(position).getPollURL());
                    getActivity().startActivity(intent);
                } else if(key.equals("events")) {
                    Intent intent = new Intent(getActivity(), EventDetailsActivity.class);
                    intent.putExtra("screen_type", key);
                    intent.putExtra("object", (Serializable) eventsObj.getEventsList().get(position));
                    getActivity().startActivity(intent);
                } else if(key.equals("shows")) {
                    Intent intent = new Intent(getActivity(), LRDetailsActivity.class);
                    intent.putExtra("screen_type", key);
                    intent.putExtra("object", (Serializable) showsObj.getShowsList().get(position));
                    getActivity().startActivity(intent);
                }
            }
        });

        // Runs on every view creation, so a fresh view always starts a new request and shows the
        // busy dialog again.
        getList();


        return rootView;
    }

    @Override
    public void onPause()
    {
        // Every request in this class is built with TAG, the same value passed here. A list
        // request cancelled here before its answer is sent again by onResume.
        NetworkSingleton.getInstance(getActivity()).cancelRequest(TAG);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause cancelled the list request while its busy dialog was still up: the dialog is
        // closed and the list fetched again. A request that the user cancelled closed its dialog.
        if (pReq != null && pReq.isCanceled() && getFragmentManager().findFragmentByTag(TAG) instanceof DialogFragment) {
            dismissDialog(TAG);
            getList();
        }
    }

    /** Fetches the list that key names. */
    private void getList() {
        if(key.equals("contests")) {
            getContests();
        } else if(key.equals("polls")) {
            getPolls();
        } else if(key.equals("events")) {
            getEvents();
        } else if(key.equals("shows")) {
            getShows();
        }
    }

    /**
     * Rows come from whichever stored response matches key. getItem and getItemId return fixed
     * values, so the click listener looks items up by position itself instead of going through the
     * adapter.
     */
    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Stays 0 until a response sets count, and the adapter is only attached after that, so
            // getView is never asked for a position past the stored list.
            return count;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Standard holder reuse: the row layout is inflated and its views looked up once, then
            // the holder rides on the row's tag for recycled rows.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_events, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.thumbNail = (NetworkImageView) convertView.findViewById(R.id.thumbnail);
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.location = (CustomFontTextView) convertView.findViewById(R.id.location);
                viewHolder.scheduleTime = (CustomFontTextView) convertView.findViewById(R.id.schedule_time);
                viewHolder.desc = (CustomFontTextView) convertView.findViewById(R.id.desc);

                // Location is hidden when a row is first built and only the shows branch makes it
                // visible; key does not change within a fragment, so recycled rows keep the right
                // visibility.
                viewHolder.location.setVisibility(View.GONE);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            if(key.equals("contests")) {
                ContestDetailsObj obj = contestObj.getContestList().get(position);
                viewHolder.thumbNail.setImageUrl(obj.getThumbnail_image_url(), NetworkSingleton.getInstance(getActivity()).getImageLoader());
                viewHolder.title.setText(obj.getContestTitle());
                viewHolder.scheduleTime.setText(obj.getContestCaption());
                viewHolder.desc.setText(obj.getContestDesc());
            } else if(key.equals("polls")) {
                // Poll rows have no thumbnail or schedule line; both are hidden, and because every
                // row in this fragment takes the same branch they are never needed again.
                viewHolder.thumbNail.setVisibility(View.GONE);
                viewHolder.scheduleTime.setVisibility(View.GONE);
                PollDetailsObj obj = pollsObj.getPollList().get(position);
                viewHolder.title.setText(obj.getPollTitle());
                viewHolder.desc.setText(obj.getPollDesc());
            } else if(key.equals("events")) {
                EventDetailsObj obj = eventsObj.getEventsList().get(position);
                viewHolder.thumbNail.setImageUrl(obj.getThumbnail_image_url(), NetworkSingleton.getInstance(getActivity()).getImageLoader());
                viewHolder.title.setText(obj.getEventName());
                viewHolder.scheduleTime.setText(obj.getEventCaption());
                viewHolder.desc.setText(obj.getEventDesc());
            } else if(key.equals("shows")) {
                viewHolder.location.setVisibility(View.VISIBLE);
                LRScheduleObj obj = showsObj.getShowsList().get(position);
                viewHolder.thumbNail.setImageUrl(obj.getThumbnail_image_url(), NetworkSingleton.getInstance(getActivity()).getImageLoader());
                viewHolder.title.setText(obj.getProgramName());
                viewHolder.location.setText(obj.getRjName());
                // The schedule line is built by joining the days text from getShowDays with the
                // start-to-end text from getStartEndTimeString, then appending " )".
                viewHolder.scheduleTime.setText(Utils.getShowDays(obj.getProgramType()) + Utils.getStartEndTimeString(obj.getStartTime(), obj.getEndTime()) + " )");
                viewHolder.desc.setText(obj.getProgramDesc());
            }

            return convertView;
        }
    }

    /**
     * Holds the row's child views so getView can fill a recycled row without calling findViewById
     * again.
     */
    protected class ViewHolder {
        public NetworkImageView thumbNail;
        public TextView title;
        public CustomFontTextView location;
        public CustomFontTextView scheduleTime;
        public CustomFontTextView desc;
    }

    /**
     * Used by every success listener when the response has no list; the adapter is still attached
     * afterwards, so the list simply shows no rows.
     */
    private void showEmptyMessage() {
        showToast(getString(R.string.no_items_message));
    }

    /**
     * Pattern shared by all four fetch methods: show the busy dialog, build the URL from
     * Utils.getUrl plus a per-list path resource, queue a request, then on success fill the header
     * and rows, or on error close the dialog and show a general error toast.
     */
    private void getContests() {
        showBusyDialog(TAG, "Loading Contests", getResources().getString(R.string.server_connect));
        String url = Utils.getUrl(getActivity()) + getResources().getString(R.string.fetch_contest_list);
        // The response is parsed into ContestsObj. The fifth argument is null because contests
        // send no form parameters, unlike getShows.
        pReq = new PostRequest<>(TAG, url,
                ContestsObj.class,
                null,
                null,
                new Response.Listener<ContestsObj>() {
                    @Override
                    public void onResponse(ContestsObj contestsObj) {
                        contestObj = contestsObj;
                        banner.setImageUrl(contestObj.getBanner_image_url(), NetworkSingleton.getInstance(getActivity()).getImageLoader());
                        title.setText(contestObj.getTitle());
                        desc.setText(contestObj.getDescription());

                        // A missing list is treated as empty: count becomes 0, so the adapter
                        // never touches getContestList and cannot throw on it.
                        if(contestObj.getContestList() == null) {
                            count = 0;
                            showEmptyMessage();
                        } else {
                            count = contestObj.getContestList().size();
                        }
                        // Attaching after count and contestObj are set makes the list ask getCount
                        // and getView only once the new data is in place.
                        mListView.setAdapter(mAdapter);
                        dismissDialog(TAG);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure count and any earlier response are left as they were, and the
                        // adapter is not attached again.
                        error.printStackTrace();
                        dismissDialog(TAG);
                        showToast(getResources().getString(R.string.general_error_msg));
                    }
                });

        NetworkSingleton.getInstance(getActivity()).addToRequestQueue(pReq);
    }

    private void getPolls() {
        showBusyDialog(TAG, "Loading Polls", getResources().getString(R.string.server_connect));
        String url = Utils.getUrl(getActivity()) + getResources().getString(R.string.fetch_poll_list);
        pReq = new PostRequest<>(TAG, url,
                PollsObj.class,
                null,
                null,
                new Response.Listener<PollsObj>() {
                    @Override
                    public void onResponse(PollsObj pollsObj) {
                        // The listener's parameter has the same name as the field, so the
                        // qualified this is what stores the response; a plain pollsObj would only
                        // reassign the parameter.
                        EventsFragment.this.pollsObj = pollsObj;
                        banner.setImageUrl(pollsObj.getBanner_image_url(), NetworkSingleton.getInstance(getActivity()).getImageLoader());
                        title.setText(pollsObj.getTitle());
                        desc.setText(pollsObj.getDescription());

                        if(pollsObj.getPollList() == null) {
                            count = 0;
                            showEmptyMessage();
                        } else {
                            count = pollsObj.getPollList().size();
                        }
                        mListView.setAdapter(mAdapter);
                        dismissDialog(TAG);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        dismissDialog(TAG);
                        showToast(getResources().getString(R.string.general_error_msg));
                    }
                });

        NetworkSingleton.getInstance(getActivity()).addToRequestQueue(pReq);
    }

    private void getEvents() {
        showBusyDialog(TAG, "Loading Events", getResources().getString(R.string.server_connect));
        String url = Utils.getUrl(getActivity()) + getResources().getString(R.string.fetch_event_list);
        pReq = new PostRequest<>(TAG, url,
                EventsObj.class,
                null,
                null,
                new Response.Listener<EventsObj>() {
                    @Override
                    public void onResponse(EventsObj eventsObj) {
                        // Same shadowing as in getPolls: the qualified this stores the response in
                        // the field the adapter and tap handler read.
                        EventsFragment.this.eventsObj = eventsObj;
                        banner.setImageUrl(eventsObj.getBanner_image_url(), NetworkSingleton.getInstance(getActivity()).getImageLoader());
                        title.setText(eventsObj.getTitle());
                        desc.setText(eventsObj.getDescription());

                        if(eventsObj.getEventsList() == null) {
                            count = 0;
                            showEmptyMessage();
                        } else {
                            count = eventsObj.getEventsList().size();
                        }
                        mListView.setAdapter(mAdapter);
                        dismissDialog(TAG);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        dismissDialog(TAG);
                        showToast(getResources().getString(R.string.general_error_msg));
                    }
                });

        NetworkSingleton.getInstance(getActivity()).addToRequestQueue(pReq);
    }

    private void getShows() {
        showBusyDialog(TAG, "Loading Events", getResources().getString(R.string.server_connect));
        String url = Utils.getUrl(getActivity()) + getResources().getString(R.string.fetch_shows_list);

        // Both branches send the device's time zone offset. The station id is the saved
        // "lr_default_station" value, or an empty string when none has been saved.
        Map<String, String> params = new HashMap<String, String>();
        SharedPreferences sharedpreferences = getActivity().getSharedPreferences("shared_pref", Context.MODE_PRIVATE);
        if (sharedpreferences.getString("lr_default_station", null) == null) {
            params.put(getResources().getString(R.string.param_time_diff), "" + Utils.getTimeZoneOffset());
            params.put(getResources().getString(R.string.param_lr_id), "");
        } else {
            params.put(getResources().getString(R.string.param_time_diff), "" + Utils.getTimeZoneOffset());
            params.put(getResources().getString(R.string.param_lr_id), sharedpreferences.getString("lr_default_station", null));
        }
        // Only this fetch passes a parameter map; the other three pass null in the same slot.
        pReq = new PostRequest<>(TAG, url,
                ShowsObj.class,
                null,
                params,
                new Response.Listener<ShowsObj>() {
                    @Override
                    public void onResponse(ShowsObj showsObj) {
                        // The qualified this is needed because the parameter shadows the field.
                        EventsFragment.this.showsObj = showsObj;
                        banner.setImageUrl(showsObj.getBanner_image_url(), NetworkSingleton.getInstance(getActivity()).getImageLoader());
                        title.setText(showsObj.getTitle());
                        desc.setText(showsObj.getDescription());

                        // As in the other fetches, a null list gives count 0 and a toast, while
                        // the banner, title and description are still shown.
                        if(showsObj.getShowsList() == null) {
                            count = 0;
                            showEmptyMessage();
                        } else {
                            count = showsObj.getShowsList().size();
                        }
                        mListView.setAdapter(mAdapter);
                        dismissDialog(TAG);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        dismissDialog(TAG);
                        showToast(getResources().getString(R.string.general_error_msg));
                    }
                });

        NetworkSingleton.getInstance(getActivity()).addToRequestQueue(pReq);
    }

    /**
     * Nothing happens on a positive click; only a negative click, which cancels the request in
     * flight, has any effect.
     */
    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {

    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        // pReq holds the request started by this fragment's latest fetch. It is cancelled before
        // the busy dialog is closed, so no response arrives after the user has backed out.
        pReq.cancel();
        dismissDialog(TAG);
    }
}
