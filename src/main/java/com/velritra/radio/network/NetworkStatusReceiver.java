/*
 * On every broadcast it receives, it checks whether any network reported by ConnectivityManager is
 * in the CONNECTED state. It then sends the result as the boolean network_status extra in a local
 * "live.radio.broadcast" intent whose broadcast_type is MediaService.NETWORK_STATUS_REPLY.
 */
package com.velritra.radio.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velritra.radio.media.MediaService;

public class NetworkStatusReceiver extends BroadcastReceiver {

	private static final String LOG_TAG = "NetworkStatusReceiver";
	private boolean isConnected = false;

	@Override public void onReceive(Context context, Intent intent) {

		sendIntentMsg(context, isNetworkAvailable(context));  
	}  

	/**
	 * Returns true at the first network in the CONNECTED state. It returns false when the manager
	 * or its list is null or when no network is connected.
	 */
	private boolean isNetworkAvailable(Context context) {  
		ConnectivityManager connectivity = (ConnectivityManager) context  
				.getSystemService(Context.CONNECTIVITY_SERVICE);  
		if (connectivity != null) {  
			NetworkInfo[] info = connectivity.getAllNetworkInfo();  
			if (info != null) {  
				for (int i = 0; i < info.length; i++) {  
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {  
						if(!isConnected){
							isConnected = true;
						}
						return true;
					}  
				}  
			}  
		}
		isConnected = false;
		return false;  
	}  

	private void sendIntentMsg(Context context, boolean networkStatus) {
		// The log line runs the check a second time, so it can differ from the networkStatus that
		// is sent.
		Log.d(LOG_TAG, String.valueOf(isNetworkAvailable(context)));

		Intent intent = new Intent("live.radio.broadcast").putExtra("broadcast_type", MediaService.NETWORK_STATUS_REPLY);
		intent.putExtra("network_status", networkStatus);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent); //live.radio.broadcast
	}

}
