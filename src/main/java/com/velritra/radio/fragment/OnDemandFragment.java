/*
 * Shows on-demand categories in a two-column grid, fetched by one request each time the view is
 * created. getCategories shows a LoadingFragment and queues the request. On success the listener
 * stores the array, installs a new adapter and dismisses the dialog; on error it dismisses the
 * dialog and shows a toast. onPause cancels requests by TAG, onResume restarts a fetch that was
 * cancelled, and the dialog's negative button cancels it outright. Tapping a cell opens
 * OnDemandDetailsActivity with the category object that onBindViewHolder stored as that cell's
 * tag.
 */
package com.velritra.radio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.dr.objects.OnDemandCategoryObj;
import com.velritra.radio.R;
import com.velritra.radio.activity.OnDemandDetailsActivity;
import com.velritra.radio.network.NetworkSingleton;
import com.velritra.radio.network.PostRequest;
import com.velritra.radio.util.Utils;
import com.velritra.radio.views.GridDecorator;

public class OnDemandFragment extends BaseFragment implements View.OnClickListener {

	public static final String TAG = Utils.makeLogTag(OnDemandFragment.class);
	/**
	 * Stays null until the first successful response; the adapter is only created after this is
	 * set, so getItemCount never reads it as null.
	 */
	private OnDemandCategoryObj[] onDemandCategories;

	// ---------------- Volley objects---------------
	private ImageLoader mImageLoader;
	/**
	 * Kept so that onResume can check isCanceled and the dialog callback can cancel this exact
	 * request.
	 */
	PostRequest<OnDemandCategoryObj[]> pReq;

	private RecyclerView mRecyclerView = null;
	private BaseAdapter mAdapter;
	/**
	 * Loading dialog for the current fetch; each getCategories call makes a new one.
	 */
	LoadingFragment frag;

	@Override
	public void onPause() {
		// Cancels every queued request tagged with TAG before the fragment leaves the foreground.
		NetworkSingleton.getInstance(getActivity()).cancelRequest(TAG);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A fetch that onPause cancelled while its dialog still showed is made again.
		if (onDemandCategories == null && pReq.isCanceled() && frag.isAdded()) {
			// The old dialog is dismissed first, so it does not stay on screen behind the new one
			// that getCategories shows.
			frag.dismiss();
			getCategories();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_on_demand, container, false);

		mRecyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
		mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.addItemDecoration(new GridDecorator());

		mImageLoader = NetworkSingleton.getInstance(getActivity())
				.getImageLoader();
		// Each new view starts a fetch, so a view that is rebuilt loads the categories again.
		getCategories();
		return v;
	}
 
	@Override
	public void onClick(View v) {

		Intent intent = new Intent(getActivity(),
				OnDemandDetailsActivity.class);
		// The object comes from the tag that onBindViewHolder set on the clicked cell.
		intent.putExtra("category_obj",
				(OnDemandCategoryObj) v.getTag());
		getActivity().startActivity(intent);

	}

	public static class BaseViewHolder extends RecyclerView.ViewHolder {
		public BaseViewHolder(View itemView) {
			super(itemView);
		}
	}

	private void getCategories() {

		String url = Utils.getUrl(getActivity()) + getResources().getString(R.string.fetch_od_categories);

		Response.Listener<OnDemandCategoryObj[]> successListener = new Response.Listener<OnDemandCategoryObj[]>() {

			@Override
			public void onResponse(OnDemandCategoryObj[] response) {
				onDemandCategories = response;
				// Passing this fragment makes its onClick the handler for every cell.
				mAdapter = new BaseAdapter(OnDemandFragment.this);
				mRecyclerView.setAdapter(mAdapter);
				frag.dismiss();
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				frag.dismiss();
				showToast(getResources().getString(R.string.general_error_msg));
			}

		};

		// The request is built with TAG, the same tag that onPause cancels by.
		pReq = new PostRequest<OnDemandCategoryObj[]>(TAG, url,
				OnDemandCategoryObj[].class, null, null, successListener,
				errorListener);

		frag = new LoadingFragment();
		frag.setTargetFragment(this, 100);
		Bundle args = new Bundle();
		args.putString("message", "Loading On Demand Programs");
		frag.setArguments(args);
		// The dialog is shown before the request is queued, so even a fast response finds a dialog
		// to dismiss.
		frag.show(getFragmentManager(), "TAG");

		NetworkSingleton.getInstance(getActivity()).addToRequestQueue(pReq);
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog) {
		// The null checks cover a click that arrives before getCategories has created the request
		// or the dialog.
		if(pReq != null)
			pReq.cancel();
		if(frag != null)
			frag.dismiss();
	}

	@Override
	public void onDialogPositiveClick(DialogFragment dialog) {
	}

	/**
	 * Binds grid cells to onDemandCategories by position, and every cell it inflates shares the
	 * listener passed to the constructor.
	 */
	private class BaseAdapter extends RecyclerView.Adapter {

		private View.OnClickListener mOnClickListener = null;

		public BaseAdapter(View.OnClickListener onClickListener) {
			mOnClickListener = onClickListener;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.grid_item_category, parent, false);
			view.setOnClickListener(mOnClickListener);
			return new BaseViewHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder,
				final int position) {

			View view = holder.itemView;

			((NetworkImageView) view.findViewById(R.id.thumbnail))
					.setImageUrl(onDemandCategories[position]
							.getThumbnail_image_url(), mImageLoader);

			((TextView) view.findViewById(R.id.cat_name))
					.setText(onDemandCategories[position].getName());

			((TextView) view.findViewById(R.id.cat_desc))
					.setText(onDemandCategories[position].getDescription());

			// onClick reads this tag to learn which category was tapped.
			view.setTag(onDemandCategories[position]);
		}

		@Override
		public int getItemCount() {
			return onDemandCategories.length;
		}
	}
}
