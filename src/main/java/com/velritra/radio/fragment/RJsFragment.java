/*
 * Fetches the RJ list from the server and shows it as a two-column grid; tapping a tile opens
 * RJDetailsActivity with that tile's RJsObj. getRJs shows a busy dialog and posts the request. On
 * a response it stores the array in rjList and sets a new adapter, and that adapter reads rjList
 * and tags each tile with its object for onClick. onPause cancels the request by TAG, and onResume
 * sends it again if it was cancelled. loadImage sets a layout's background from an image URL.
 */
package com.velritra.radio.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.dr.objects.RJsObj;
import com.velritra.radio.R;
import com.velritra.radio.activity.RJDetailsActivity;
import com.velritra.radio.network.NetworkSingleton;
import com.velritra.radio.network.PostRequest;
import com.velritra.radio.util.Utils;
import com.velritra.radio.views.GridDecorator;

public class RJsFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = Utils.makeLogTag(RJsFragment.class);
    private RecyclerView mRecyclerView;
    /**
     * Starts as an empty array so that getItemCount can return 0; a response replaces it.
     */
    private RJsObj[] rjList = new RJsObj[0];
    private ImageLoader mImageLoader;
    /**
     * Holds the latest list request so that onResume can check whether onPause cancelled it.
     */
    private PostRequest<RJsObj[]> postReq;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_on_demand,
                container, false);
        mRecyclerView = (RecyclerView) rootview.findViewById(R.id.recycler_view);
        // Span count 2 gives the two-column grid.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new GridDecorator());
        mImageLoader = NetworkSingleton.getInstance(getActivity()).getImageLoader();
        // The list is fetched each time the view is created, so a recreated view loads it again.
        getRJs();
        return rootview;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        // Cancels the pending list request so onResponse does not touch the views after the
        // fragment leaves the screen. onResume sends it again.
        NetworkSingleton.getInstance(getActivity()).cancelRequest(TAG);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list request that onPause cancelled before its answer: its busy dialog is closed
        // and the list fetched again.
        if (postReq != null && postReq.isCanceled()) {
            dismissDialog(TAG);
            getRJs();
        }
    }

    @Override
    public void onDialogPositiveClick(DialogFragment fragment) {

    }

    @Override
    public void onDialogNegativeClick(DialogFragment fragment) {

    }

    /**
     * The tag is the RJsObj set in onBindViewHolder, and this fragment is the click listener of
     * every tile.
     */
    @Override
    public void onClick(View view) {
        RJsObj rJsObj = (RJsObj) view.getTag();
        Intent intent = new Intent(getActivity(), RJDetailsActivity.class);
        intent.putExtra("object", rJsObj);
        getActivity().startActivity(intent);
    }

    /**
     * Sends no POST parameters. The busy dialog is dismissed on both success and error, and also
     * by onResume when a cancelled request is sent again.
     */
    private void getRJs(){
        showBusyDialog(TAG, "Loading RJs", getResources().getString(R.string.server_connect));
        String url = Utils.getUrl(getActivity())
                + getResources().getString(R.string.fetch_rj_list);
        postReq = new PostRequest<>(TAG, url, RJsObj[].class,
                null, null, new Response.Listener<RJsObj[]>() {

            @Override
            public void onResponse(RJsObj[] object) {
                // A new adapter is set instead of notifying an old one, so the grid is rebuilt
                // from the new array.
                rjList = object;
                mRecyclerView.setAdapter(
                        new BaseAdapter(RJsFragment.this));
                dismissDialog(TAG);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                dismissDialog(TAG);
                showToast(getResources().getString(R.string.general_error_msg));
            }
        });
        NetworkSingleton.getInstance(getActivity()).addToRequestQueue(postReq);
    }

    /**
     * When the image is already cached, Volley calls onResponse with isImmediate set while get()
     * is still running. The callback then re-posts itself to the view's queue with isImmediate
     * false, so the background is applied later on the main thread. A null bitmap leaves the
     * background unchanged.
     */
    protected void loadImage(LinearLayout layout, String url) {
        NetworkSingleton.getInstance(getActivity()).getImageLoader().get(url,
                new ImageLoader.ImageListener() {

                    @Override
                    public void onResponse(final ImageLoader.ImageContainer response,
                                           boolean isImmediate) {
                        if (isImmediate) {
                            getView().post(new Runnable() {

                                @Override
                                public void run() {
                                    onResponse(response, false);
                                }
                            });
                        } else {
                            BitmapDrawable drawable;
                            if (response.getBitmap() != null) {
                                drawable = new BitmapDrawable(getResources(),
                                        response.getBitmap());
                                // View.setBackground exists from API 16 (JELLY_BEAN); older
                                // releases use the deprecated setBackgroundDrawable.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    layout.setBackground(drawable);
                                } else {
                                    layout.setBackgroundDrawable(drawable);
                                }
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
     * A RecyclerView adapter over rjList, separate from android.widget.BaseAdapter despite the
     * shared name.
     */
    public class BaseAdapter extends RecyclerView.Adapter {
        private View.OnClickListener mOnClickListener = null;

        public BaseAdapter(View.OnClickListener onClickListener) {
            mOnClickListener = onClickListener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.grid_item_rj, parent, false);
            // Every tile shares the one listener passed in, which is the fragment.
            view.setOnClickListener(mOnClickListener);
            return new BaseViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The holder caches no child views, so the thumbnail and name views are looked up on
            // every bind.
            RJsObj rJsObj = rjList[position];
            View view = holder.itemView;
            NetworkImageView networkImageView = (NetworkImageView) view.findViewById(R.id.thumbnail);
            networkImageView.setImageUrl(rJsObj.getThumbnail_image_url(), mImageLoader);
            TextView nameText = (TextView) view.findViewById(R.id.rj_name);
            nameText.setText(rJsObj.getName());
            // The tag is refreshed on every bind, so a recycled tile opens the RJ it currently
            // shows.
            view.setTag(rJsObj);
        }

        @Override
        public int getItemCount() {
            return rjList.length;
        }
    }

    /**
     * Holds only the item view; children are looked up in onBindViewHolder.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View v) {
            super(v);
        }
    }
}
