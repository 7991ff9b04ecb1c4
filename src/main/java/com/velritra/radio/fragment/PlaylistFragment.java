/*
 * Lists the playlist saved in the local database and lets the user play a row, download its
 * program, or delete one or all rows. getData reads the rows into list and builds odList, an array
 * of OnDemandProgramObj in the same order, which is handed whole to MediaService when a row is
 * tapped. A download tap fetches the full program object from the server and passes it to
 * DownloadService. Progress returns through a local broadcast that updates downProg, size and
 * status, and getView turns those into a progress bar or an icon. Both confirm dialogs share one
 * AlertDialog.Builder.
 */
package com.velritra.radio.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.dr.objects.OnDemandProgramObj;
import com.velritra.radio.R;
import com.velritra.radio.database.DownloadDBHandler;
import com.velritra.radio.database.PlaylistDBHander;
import com.velritra.radio.database.PlaylistDataObject;
import com.velritra.radio.media.MediaService;
import com.velritra.radio.network.DownloadService;
import com.velritra.radio.network.NetworkSingleton;
import com.velritra.radio.network.PostRequest;
import com.velritra.radio.util.Utils;

import java.util.HashMap;
import java.util.Vector;

public class PlaylistFragment extends ListFragment {

	public static final String TAG = Utils.makeLogTag(PlaylistFragment.class);
	/**
	 * Playlist rows read from the database; after getData, list.get(i) and odList[i] describe the
	 * same program, and the adapter reads this field directly for its count and rows.
	 */
	private Vector<PlaylistDataObject> list;
	private MyAdapter adapter;
	AlertDialog.Builder builder;
	/**
	 * Built by getData from list and sent to MediaService together with the clicked position; it
	 * stays null if the playlist was empty on every load.
	 */
	private OnDemandProgramObj[] odList;
	/**
	 * Program ids that DownloadDBHandler reports as downloaded; getView checks each row's program
	 * id against it to choose the tick icon or the download icon.
	 */
	private Vector<String> downloadList = new Vector<>();
	/**
	 * Taken from the broadcast; getView uses index 0 as the bar's maximum and index 1 as its
	 * progress.
	 */
	private int[] size;
	/**
	 * Last download status code from the broadcast, compared with the DownloadService status
	 * constants in getView.
	 */
	private int status;
	/**
	 * Each broadcast overwrites downProg, size and status, so progress is shown for only one
	 * program at a time. It also reloads the downloaded ids before the redraw.
	 */
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			downProg = intent.getExtras().getString("prog_id");
			size = intent.getExtras().getIntArray("size");
			status = intent.getExtras().getInt("status");
			downloadList = DownloadDBHandler
					.getDowloadIds(getActivity());
			adapter.notifyDataSetChanged();
		}
	};
	/**
	 * Program id from the latest broadcast. It is null until the first broadcast, and getView
	 * reads size only when it is not null.
	 */
	private String downProg = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				mMessageReceiver, new IntentFilter("download_broadcast"));
		// The adapter must exist before getData runs, because getData ends with
		// notifyDataSetChanged.
		adapter = new MyAdapter();
		builder = new AlertDialog.Builder(getActivity());
		setListAdapter(adapter);
		// The playlist loads once per creation. After that it is reloaded only when a single row
		// is deleted, not on resume.
		getData();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getListView().setDivider(
				getResources().getDrawable(R.color.current_menu_color_red));
		getListView().setDividerHeight(1);
		getListView().setBackgroundColor(
				getResources().getColor(R.color.transparent_white));
	}

	@Override
	public void onPause() {
		// Cancelling by TAG drops a pending fetch from fetchOnDemandObj, so a download tapped just
		// before leaving never reaches DownloadService.
		NetworkSingleton.getInstance(getActivity()).cancelRequest(TAG);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate, so progress still arrives after a resume.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mMessageReceiver);
		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_custom, menu);
		menu.findItem(R.id.action_clear_all).setVisible(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		if (id == R.id.action_clear_all) {
			deleteAll();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * With no rows it only shows a toast. Otherwise, after confirmation, it deletes each row by
	 * its database id and replaces list with an empty Vector instead of reloading from the
	 * database.
	 */
	public void deleteAll() {

		if (list.size() == 0)
			showToast("No Items to delete");
		else {
			builder.setTitle("Confirm Delete");
			builder.setMessage("Are you sure about this? More sure than when you joined engineering college?");

			// Set up the buttons
			builder.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							for (int j = 0; j < list.size(); j++)
								PlaylistDBHander.deleteFromPlaylist(
										getActivity(), list.get(j).getId());
							// A fresh empty list makes getCount return 0, so the redraw shows no
							// rows.
							list = new Vector<>();
							adapter.notifyDataSetChanged();
							dialog.dismiss();
						}
					});
			builder.setNegativeButton("No",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			// The shared builder gets its title, message and both buttons set again on every use,
			// so a previous dialog's listeners are not reused.
			builder.create().show();
		}
	}

	/**
	 * The position indexes odList, whose order matches the visible rows, so the service starts at
	 * the tapped program and has the whole playlist.
	 */
	@Override
	public void onListItemClick(ListView listView, View view, int position,
			long id) {
		super.onListItemClick(listView, view, position, id);
		Intent intent = new Intent(getActivity(), MediaService.class);
		intent.setAction(String.valueOf(MediaService.PLAY_OD_ACTION));
		intent.putExtra("position", position);
		intent.putExtra("mediaListType", MediaService.odState.PLAYLIST_LIST);
		intent.putExtra("media_object", odList);
		getActivity().startService(intent);
	}

	/**
	 * Posts the program id to the fetch_od_program endpoint. The returned object is wrapped in a
	 * one-element array and started as a DownloadService file download. Progress for it comes back
	 * through mMessageReceiver.
	 */
	private void fetchOnDemandObj(String programId) {
		String url = Utils.getUrl(getActivity())
				+ getResources().getString(R.string.fetch_od_program);
		HashMap<String, String> params = new HashMap<>();
		params.put(getResources().getString(R.string.param_prog_id), programId);

		// The request carries TAG so that onPause can cancel it.
		PostRequest<OnDemandProgramObj> postReq = new PostRequest<>(TAG, url,
				OnDemandProgramObj.class, null, params,
				new Response.Listener<OnDemandProgramObj>() {

					@Override
					public void onResponse(OnDemandProgramObj object) {
						Object[] mediaObject = new Object[1];
						mediaObject[0] = object;
						Intent intent = new Intent(getActivity(),
								DownloadService.class);
						intent.setAction(String.valueOf(DownloadService.FILE_DOWNLOAD));
						intent.putExtra("object_list", mediaObject);
						getActivity().startService(intent);

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getActivity(),
								getString(R.string.general_error_msg),
								Toast.LENGTH_SHORT).show();
						Log.d(TAG, "E R R O R   I N  NETWORK");

						error.printStackTrace();

					}
				});
		NetworkSingleton.getInstance(getActivity()).addToRequestQueue(postReq);
	}

	/**
	 * An empty result only shows a toast and leaves odList and downloadList as they were.
	 * Otherwise odList is rebuilt from every row; for example, three rows give an odList of length
	 * 3, and odList[2] is copied from list.get(2).
	 */
	private void getData() {
		list = PlaylistDBHander.getAllPlaylist(getActivity());
		if (list.size() == 0)
			showToast("No Items added to Playlist");
		else {
			odList = new OnDemandProgramObj[list.size()];
			for (int i = 0; i < list.size(); i++) {
				OnDemandProgramObj object = new OnDemandProgramObj();
				object.setId(list.get(i).getProgramId());
				object.setName(list.get(i).getProgramName());
				object.setDescription(list.get(i).getProgramDesc());
				object.setThumbnail_image_url(list.get(i).getProgThumbnail());
				object.setPlayer_image_url(list.get(i).getProgImage());
				object.setOdCategoryId(list.get(i).getCatId());
				odList[i] = object;
			}
			downloadList = DownloadDBHandler
					.getDowloadIds(getActivity());
		}

		// The refresh runs on both branches, so deleting the last row still clears the screen.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Caches a row's child views and is stored as the row's tag, so a recycled row skips the
	 * findViewById lookups.
	 */
	private class ViewHolder {
		public NetworkImageView imageView;
		public TextView titleView;
		public TextView subTitleView;
		public ImageView delete;
		public ImageView download;
		public ProgressBar progressBar;
		public int position;
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return list.size();

		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			final ViewHolder holder;
			if (rowView == null) {
				LayoutInflater inflater = LayoutInflater
						.from(getActivity());
				rowView = inflater.inflate(R.layout.list_item_playlist, parent,
						false);
				holder = new ViewHolder();
				holder.imageView = (NetworkImageView) rowView
						.findViewById(R.id.thumbnail);
				holder.titleView = (TextView) rowView.findViewById(R.id.title);
				holder.subTitleView = (TextView) rowView.findViewById(R.id.desc);
				holder.delete = (ImageView) rowView.findViewById(R.id.delete);
				holder.download = (ImageView) rowView
						.findViewById(R.id.download);
				holder.progressBar = (ProgressBar) rowView
						.findViewById(R.id.progressBar);
				rowView.setTag(holder);
			} else
				holder = (ViewHolder) rowView.getTag();
			// The list is read by position on every bind, so any replacement of list shows on the
			// next redraw.
			final PlaylistDataObject object = list.get(position);

			holder.imageView.setImageUrl(object.getProgThumbnail(),
					NetworkSingleton.getInstance(getActivity())
					.getImageLoader());
			holder.titleView.setText(object.getProgramName());
			holder.subTitleView
					.setText(object.getProgramDesc());
			// Reset on every bind, because a recycled row may still show another program's
			// progress in place of its download icon.
			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.download.setVisibility(View.VISIBLE);

			// The listener is replaced on every bind, so a recycled row deletes the object it
			// currently shows.
			holder.delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showDialog(object);
				}
			});

			// Only the row whose program id matches the latest broadcast gets status-specific
			// views; every other row keeps the reset state set above.
			if (downProg != null && object.getProgramId().equals(downProg)) {
				switch (status) {
					case DownloadService.DOWNLOADING_STATUS:
						holder.download.setVisibility(View.INVISIBLE);
						holder.progressBar.setVisibility(View.VISIBLE);
						// For example, size {2000, 500} sets the maximum to 2000 and the progress
						// to 500, so the bar is a quarter full.
						holder.progressBar.setMax(size[0]);
						holder.progressBar.setProgress(size[1]);
						holder.progressBar.setIndeterminate(false);
						break;
					case DownloadService.DOWNLOAD_COMPLETE_STATUS:
						holder.progressBar.setVisibility(View.INVISIBLE);
						holder.download.setVisibility(View.VISIBLE);
						holder.download
								.setImageResource(R.drawable.ondemand2_tick);
						break;
					case DownloadService.DOWNLOAD_ERROR_STATUS:
					case DownloadService.DOWNLOAD_CANCELLED_STATUS:
						holder.progressBar.setVisibility(View.INVISIBLE);
						holder.download.setVisibility(View.VISIBLE);
						holder.download
								.setImageResource(R.drawable.ondemand2gray_download);
						break;
				}
			}
			// This runs after the switch and sets the image again, so the icon finally shown
			// depends on downloadList. A downloaded program gets the tick and no click action. Any
			// other program gets the gray icon and a click that starts fetchOnDemandObj.
			if (downloadList.contains(object.getProgramId())) {
				holder.download.setImageResource(R.drawable.ondemand2_tick);
				holder.download.setOnClickListener(null);
			} else {
				holder.download
						.setImageResource(R.drawable.ondemand2gray_download);
				holder.download.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						fetchOnDemandObj(object.getProgramId());
					}
				});
			}
			return rowView;
		}
	}

	/**
	 * Asks before deleting one row. On Yes it deletes the row by its database id and calls
	 * getData, which rebuilds list and odList so row positions and playback positions stay
	 * aligned.
	 */
	private void showDialog(final PlaylistDataObject object) {
		builder.setTitle("Confirm Delete");
		builder.setMessage("Do you want to delete " + object.getProgramName()
				+ "?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PlaylistDBHander.deleteFromPlaylist(getActivity(),
						object.getId());
				dialog.dismiss();
				getData();
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Puts the message into the inflated toast_view layout and shows it as a custom Toast with the
	 * default duration.
	 */
	private void showToast(String msg) {
		View toastView = getActivity().getLayoutInflater().inflate(
				R.layout.toast_view, null);
		TextView text = (TextView) toastView.findViewById(R.id.message);
		text.setText(msg);
		Toast toast = new Toast(getActivity());
		toast.setView(toastView);
		toast.show();
	}

}
