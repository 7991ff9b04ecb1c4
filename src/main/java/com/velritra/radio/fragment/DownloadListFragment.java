/*
 * Lists the downloaded programs stored by DownloadDBHandler, marks those already in the playlist,
 * and highlights the one MediaService reports as playing. onCreate registers a local receiver for
 * "on.demand.broadcast", asks the service for its on-demand status, and loads the rows; status and
 * progress replies set currentId, and redrawing the adapter colours the matching row. Tapping a
 * row sends the whole array and the position to the service for playback. Single and bulk deletes
 * both confirm through one shared AlertDialog.Builder, remove the database row and the stored
 * files, then call getData to reload.
 */
package com.velritra.radio.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velritra.radio.R;
import com.velritra.radio.database.DownloadDBHandler;
import com.velritra.radio.database.DownloadDataObject;
import com.velritra.radio.database.PlaylistDBHander;
import com.velritra.radio.media.MediaService;
import com.velritra.radio.util.Utils;

import java.util.Vector;

public class DownloadListFragment extends ListFragment {
	public static final String TAG = Utils.makeLogTag(DownloadListFragment.class);
	private MyAdapter adapter;
	/**
	 * getData assigns this in onCreate; the adapter reads its length and its items directly, so it
	 * must be set before the list is first drawn.
	 */
	private DownloadDataObject list[];
	/**
	 * Program ids already in the playlist; a row whose program id is here shows the "added" icon.
	 */
	private Vector<String> playList = new Vector<String>();
	/**
	 * Shared by both delete dialogs; each dialog sets the title, message and both buttons again,
	 * replacing the previous listeners.
	 */
	AlertDialog.Builder builder;
	/**
	 * Id of the download the service reports as playing, or null, which leaves every row with the
	 * plain background.
	 */
	String currentId = null;
	
	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate, so the receiver stops getting broadcasts once
		// the fragment is destroyed.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The receiver is registered before the status request is sent, so it is already listening
		// when the service's reply is broadcast.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver, new IntentFilter("on.demand.broadcast"));
		adapter = new MyAdapter();
        builder = new AlertDialog.Builder(getActivity());
		setListAdapter(adapter);
		
		Intent intent = new Intent(getActivity(), MediaService.class);
        // The action is the string form of an int constant from MediaService; the reply comes back
        // through mBroadcastReceiver.
        intent.setAction(String.valueOf(MediaService.SEND_OD_STATUS_ACTION));
        getActivity().startService(intent);
        
		getData();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getListView().setDivider(getResources().getDrawable(R.color.current_menu_color_red));
		getListView().setDividerHeight(1);
		getListView().setBackgroundColor(getResources().getColor(R.color.transparent_white));
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent mIntent = new Intent(getActivity(), MediaService.class);
		mIntent.setAction(String.valueOf(MediaService.PLAY_OD_ACTION));
		// The position indexes into the full list sent as "media_object", so the service plays
		// from this row within the whole download set.
		mIntent.putExtra("position", position);
		// list type 2: offline downloads
		mIntent.putExtra("mediaListType", MediaService.odState.DOWNLOAD_LIST);
		mIntent.putExtra("media_object", list);
		getActivity().startService(mIntent);
	}
	
	private void getData() {
		list = DownloadDBHandler.getAllDownloads(getActivity());
		// When there are no downloads, playList keeps its earlier contents and a toast is shown
		// instead.
		if(list.length>0) {
			playList = PlaylistDBHander.getPlaylistIds(getActivity());
		}
		else {
			showToast("Nothing has been downloaded");
		}
		// Called after list is reassigned, so getCount and the rows match the new array.
		adapter.notifyDataSetChanged();
	}
	
	private void showDialog(final DownloadDataObject obj) {
    	builder.setTitle("Confirm Delete");
        builder.setMessage("You won't be able to hear " + obj.getProgramName() + " offline! Are you sure about this? ");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	// Removes the database row, then the audio file named programId + ".mp3", the
            	// thumbnail and the full image, and reloads the list so the row disappears.
            	DownloadDBHandler.deleteDownload(getActivity(), obj.getId());
            	Utils.deleteMediaFile(getActivity(), obj.getProgramId()+".mp3");
            	Utils.deleteImageFile(getActivity(), obj.getProgThumbnail());
            	Utils.deleteImageFile(getActivity(), obj.getProgImage());
            	dialog.dismiss();
            	getData();
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
	 
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	     inflater.inflate(R.menu.menu_custom, menu);
	     MenuItem item = menu.findItem(R.id.action_delete_all);
	     item.setVisible(true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if(id == R.id.action_delete_all) {
	    	deleteAll();
	    	return true;
		}
	    return super.onOptionsItemSelected(item);
	}
	
	public void deleteAll() {
		// With nothing listed, no dialog is built and only a toast is shown.
		if(list.length>0) {
		builder.setTitle("Confirm Delete");
	    builder.setMessage("You won't be able to hear programs offline! Are you sure about this?");
	    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	// Walks the array as it is when "Yes" is pressed, deleting each row and its files
	        	// exactly as the single delete does.
	        	for(int i=0;i<list.length;i++) {
	        		DownloadDataObject obj = list[i];
	        		DownloadDBHandler.deleteDownload(getActivity(), obj.getId());
	        		Utils.deleteMediaFile(getActivity(), obj.getProgramId()+".mp3");
	            	Utils.deleteImageFile(getActivity(), obj.getProgThumbnail());
	            	Utils.deleteImageFile(getActivity(), obj.getProgImage());
	        	}
	        	dialog.dismiss();
	        	getData();
	        }
	    });
	
	    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
	        }
	    });
	    builder.create().show();
		}
		else{
			showToast("No Items to delete");
		}
	}
	
	private class MyAdapter extends BaseAdapter {
		 
		public MyAdapter() {
			
		}
	    @Override
	    public int getCount() {
	    	return list.length;	 
	    }
	    @Override
	    public Object getItem(int position) {
	        return list[position];
	    }
	    @Override
	    public long getItemId(int position) {
	        // Every row reports id 0, so onListItemClick works from the position rather than the
	        // id.
	        return 0;
	    }
	    
	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	        ViewHolder holder;
	        
	        // A recycled row reuses its ViewHolder from the tag, so each view is inflated and
	        // looked up only once.
	        if (convertView == null) {
	        	convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_download, parent, false);
	            holder = new ViewHolder();
	            holder.imageView = (ImageView) convertView.findViewById(R.id.thumbnail);
	            holder.titleView = (TextView) convertView.findViewById(R.id.title);
	            holder.subTitleView = (TextView) convertView.findViewById(R.id.desc);
	            holder.delete = (ImageView) convertView.findViewById(R.id.delete);
	            holder.playlist = (ImageView) convertView.findViewById(R.id.playlist);
	            convertView.setTag(holder);
	        } 
	        else {
	        	holder = (ViewHolder) convertView.getTag();
	        }
	        final DownloadDataObject obj = list[position];
    		// Decodes the thumbnail file on every bind; if decoding fails, decodeFile returns null
    		// and the image is cleared.
    		holder.imageView.setImageBitmap(BitmapFactory.decodeFile(Utils.getInternalImageFile(getActivity(), obj.getProgThumbnail()).getAbsolutePath()));
	        holder.titleView.setText(obj.getProgramName());
	        holder.subTitleView.setText(obj.getProgramDesc());
	        // A new listener is set on each bind and captures this position's object, so a
	        // recycled view never deletes the item it showed before.
	        holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showDialog(obj);
				}
	        });
	        // Once a program is in the playlist, its listener is removed so it cannot be added a
	        // second time.
	        if(playList.contains(obj.getProgramId())) {
	        	holder.playlist.setImageResource(R.drawable.ondemand2_addedplaylist);
	        	holder.playlist.setOnClickListener(null);
	        }
	        else {
	        	holder.playlist.setImageResource(R.drawable.ondemand2gray_addtoplaylist);
	        	holder.playlist.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Updates both the database and the local id set, then redraws, so the
						// icon changes without reloading from the database.
						PlaylistDBHander.addPlaylist(getActivity(), obj);
						playList.add(obj.getProgramId());
						adapter.notifyDataSetChanged();
					}
				});
	        }
	        // Both branches set a colour because recycled views keep their old background; for
	        // example, if currentId is "7", only the row whose id is "7" turns red.
	        if(currentId!=null && currentId.equals(obj.getId())) {
	        	convertView.setBackgroundColor(getResources().getColor(R.color.current_menu_color_red));
	        }
	        else {
	        	convertView.setBackgroundColor(getResources().getColor(R.color.transparent_menu_color_white));
	        }
	        return convertView;
	    }
	}
	
	private class ViewHolder {
		public ImageView imageView;
		public TextView titleView;
		public TextView subTitleView;
		public ImageView delete;
		public ImageView playlist;
	    public int position;
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		  @Override
		  public void onReceive(Context context, Intent intent) {
		    Bundle extras = intent.getExtras();   
		     // Only the on-demand status and progress replies are handled; any other
		     // broadcast_type is ignored.
		     int broadCastCode = extras.getInt("broadcast_type");
		     
		     if(broadCastCode == MediaService.STATUS_OD_REPLY || broadCastCode == MediaService.OD_PROGRESS_REPLY) {
		    	 MediaService.MediaStatusObject obj = (MediaService.MediaStatusObject) extras.getSerializable("media_object");
		    	 // The previous highlight is saved, then currentId is cleared, so any state other
		    	 // than download-list playback leaves no row highlighted.
		    	 String shownId = currentId;
		    	 currentId = null;
		    	 // mode 0: on demand; list type 2: offline downloads
		    	 if(obj.currentMode == MediaService.ON_DEMAND_MODE) {
		    		 MediaService.odState mState = (MediaService.odState) obj.object;
		    		 if(mState.mediaListType == MediaService.odState.DOWNLOAD_LIST) {
		    			 // The playing item is the one at odTrackNo in the service's own download
		    			 // array, matched to rows by id.
		    			 currentId = mState.downloadPrograms[mState.odTrackNo].getId();
		    			 adapter.notifyDataSetChanged();
		    		 }
		    	 }
		    	 // A highlighted row is redrawn plain once something else plays.
		    	 if(shownId != null && currentId == null) {
		    		 adapter.notifyDataSetChanged();
		    	 }
		     }   
		  }
	};
	
	/**
	 * Builds the same custom toast as BaseFragment, since this class extends ListFragment and
	 * cannot use that method.
	 */
	private void showToast(String message) {
		LayoutInflater mInflater = getActivity().getLayoutInflater();
		View toastView = mInflater.inflate(R.layout.toast_view, null);
		TextView mMessage = (TextView) toastView.findViewById(R.id.message);
		mMessage.setText(message);
		Toast toast = new Toast(getActivity());
		toast.setView(toastView);
		toast.show();
	}
}
