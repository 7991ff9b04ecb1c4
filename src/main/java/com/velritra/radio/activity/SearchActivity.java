/*
 * Lets the user search on-demand programs and start playback of a result. A query is submitted
 * either by typing it or through the launching intent's searchStr extra. It is posted to the
 * server under this screen's TAG while a busy dialog shows, and the returned array becomes the
 * data the list adapter reads. Tapping a row locks the list and starts MediaService with the whole
 * result array and the row's position. The list unlocks when a local broadcast reports a play
 * reply for the search list, and pausing cancels the pending request.
 */
package com.velritra.radio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.dr.objects.OnDemandProgramObj;
import com.velritra.radio.R;
import com.velritra.radio.media.MediaService;
import com.velritra.radio.network.NetworkSingleton;
import com.velritra.radio.network.PostRequest;
import com.velritra.radio.util.Utils;
import com.velritra.radio.views.CustomFontTextView;

import java.util.HashMap;
import java.util.Map;

public class SearchActivity extends ToolBarSlidingBaseActivity {

    private static final String TAG = Utils.makeLogTag(SearchActivity.class);
    SearchView searchView;
    /**
     * Last submitted query, passed to MediaService with each play request alongside the result
     * array.
     */
    String searchStr;
    ListView listView;
    ProgressBar progressBar;
    /**
     * Null until the first successful response; the adapter treats null as zero rows, and each
     * response replaces the whole array.
     */
    OnDemandProgramObj[] onDemandProgramObjs;
    /**
     * Latest search request, kept so the busy dialog's negative button can cancel it.
     */
    PostRequest<OnDemandProgramObj[]> pReq;
    MyAdapter myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the layout is set and unregistered only in onDestroy, so play replies
        // still reach this screen while it is paused or stopped.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver,
                new IntentFilter("on.demand.broadcast"));
        setContentView(R.layout.activity_search);
        TextView titleTxt = findViewById(R.id.title_txt);
        titleTxt.setText("Search On Demand");
        searchView = findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchStr = query;
                sendSearch(query);
                // The dialog shares TAG with the request, which is how onPause, updateContents and
                // the error listener all close it.
                showBusyDialog(TAG, "Search in Progress", getResources().getString(R.string.server_connect));
                // Returning false leaves the SearchView to run its default submit handling as
                // well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Nothing is searched while typing; a request goes out only on submit.
                return false;
            }
        });
        searchView.requestFocus();
        listView = (ListView) findViewById(R.id.results);
        // Hidden until updateContents gets a non-empty result.
        listView.setVisibility(View.INVISIBLE);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        myAdapter = new MyAdapter();
        listView.setAdapter(myAdapter);
        searchStr = getIntent().getStringExtra("searchStr");
        // setQuery with submit set to true goes through onQueryTextSubmit above, so a query passed
        // in the intent is searched at once; null, empty or whitespace-only values leave the field
        // blank.
        if (searchStr != null && searchStr.trim().length() > 0) {
            searchView.setQuery(searchStr, true);
        }
    }

    @Override
    public void onPause() {
        // Requests are queued under TAG, so cancelling by TAG drops a pending search when the
        // screen pauses. Its busy dialog is closed with it.
        NetworkSingleton.getInstance(this).cancelRequest(TAG);
        dismissDialog(TAG);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        mBroadcastReceiver = null;
        super.onDestroy();
    }

    // Re-enables the list once the service reports the selected search result
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // Only PLAY_OD_REPLY is handled; other broadcast types on this action are ignored.
            switch (bundle.getInt("broadcast_type")) {
                case MediaService.PLAY_OD_REPLY:
                    MediaService.MediaStatusObject mediaStatusObject = (MediaService.MediaStatusObject) bundle.getSerializable("media_object");
                    MediaService.odState odState = (MediaService.odState) mediaStatusObject.object;
                    // Replies for other list types are ignored, so only a play started from this
                    // screen's list clears the progress bar and list lock that the row click set.
                    if (odState.mediaListType == MediaService.odState.SEARCH_LIST) {
                        progressBar.setVisibility(View.INVISIBLE);
                        listView.setEnabled(true);
                    }
                    break;

            }
        }
    };

    private void updateContents() {
        dismissDialog(TAG);
        // A null or empty result only hides the list; for example a response of an empty array
        // leaves the list invisible with the busy dialog closed.
        if (onDemandProgramObjs == null || onDemandProgramObjs.length == 0) {
            // for empty data
            listView.setVisibility(View.INVISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            myAdapter.notifyDataSetChanged();

        }
    }

    private void sendSearch(String query) {
        // The endpoint path from resources is appended to the base URL returned by Utils.getUrl.
        String url = Utils.getUrl(this) + getResources().getString(R.string.fetch_search);
        Map<String, String> params = new HashMap<>();
        params.put(getResources().getString(R.string.param_search_str), query);
        // A response replaces the array the adapter reads. An error closes the busy dialog with a
        // message and leaves the current results as they are.
        pReq = new PostRequest<OnDemandProgramObj[]>(TAG, url, OnDemandProgramObj[].class, null, params, new com.android.volley.Response.Listener<OnDemandProgramObj[]>() {
            @Override
            public void onResponse(OnDemandProgramObj[] response) {
                onDemandProgramObjs = response;
                updateContents();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                dismissDialog(TAG);
                showToast(getString(R.string.general_error_msg));
            }
        });

        NetworkSingleton.getInstance(getApplication()).addToRequestQueue(pReq);

    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {

    }

    /**
     * Cancelling the busy dialog cancels only the most recent search request, then closes the
     * dialog.
     */
    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        if (pReq != null) {
            pReq.cancel();
        }
        dismissDialog(TAG);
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

    /**
     * Reads onDemandProgramObjs directly instead of holding its own copy, so assigning a new array
     * and calling notifyDataSetChanged is enough to refresh it.
     */
    private class MyAdapter extends BaseAdapter {

        public MyAdapter() {
        }

        @Override
        public int getCount() {
            // Zero rows before any response has arrived.
            if (onDemandProgramObjs == null)
                return 0;
            return onDemandProgramObjs.length;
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
            ViewHolder h = null;
            // Views are inflated once and reused through the ViewHolder stored in the tag;
            // location and schedule time are hidden at inflation, and since nothing shows them
            // again a recycled row keeps them hidden.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_events, parent, false);
                h = new ViewHolder();
                h.thumbNail = (NetworkImageView) convertView.findViewById(R.id.thumbnail);
                h.title = (TextView) convertView.findViewById(R.id.title);
                h.location = (CustomFontTextView) convertView.findViewById(R.id.location);
                h.scheduleTime = (CustomFontTextView) convertView.findViewById(R.id.schedule_time);
                h.desc = (CustomFontTextView) convertView.findViewById(R.id.desc);
                h.location.setVisibility(View.GONE);
                h.scheduleTime.setVisibility(View.GONE);
                convertView.setTag(h);
            } else {
                h = (ViewHolder) convertView.getTag();
            }

            final OnDemandProgramObj onDemandObj = onDemandProgramObjs[position];
            h.thumbNail.setImageUrl(onDemandObj.getThumbnail_image_url(), NetworkSingleton.getInstance(SearchActivity.this).getImageLoader());
            h.title.setText(onDemandObj.getName());
            h.desc.setText(onDemandObj.getDescription());
            // A new listener is attached on every bind, so a recycled row always plays its current
            // position and not the one it was first built for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabling the list and showing the progress bar block further taps until the
                    // receiver sees the matching PLAY_OD_REPLY.
                    listView.setEnabled(false);
                    progressBar.setVisibility(View.VISIBLE);
                    Intent in = new Intent(SearchActivity.this, MediaService.class);
                    // The action is the service's numeric constant converted to a string.
                    in.setAction(String.valueOf(MediaService.PLAY_OD_ACTION));
                    in.putExtra("position", position);
                    in.putExtra("mediaListType", MediaService.odState.SEARCH_LIST);
                    in.putExtra("searchStr", searchStr);
                    // The whole result array is sent along with the position, so the service
                    // receives both the chosen row and the list it came from.
                    in.putExtra("media_object", onDemandProgramObjs);
                    startService(in);
                }
            });
            return convertView;
        }

        protected class ViewHolder {
            public NetworkImageView thumbNail;
            public TextView title;
            public CustomFontTextView desc;
            public CustomFontTextView location;
            public CustomFontTextView scheduleTime;

        }
    }
}
