/*
 * Runs as a started service that downloads queued on-demand programs one at a time on a single
 * worker thread. For each program it fetches two images into internal image files, streams the
 * audio into an internal music file, and records finished items in the download database. Intents
 * carry a numeric action: one queues items and starts the worker, one raises the stop flag, and
 * one removes the notification. While the worker runs, a Handler runnable refreshes a RemoteViews
 * notification every second and sends a local broadcast with the status and byte counts. The
 * worker and that runnable share the byte counters, the current item and both flags.
 */
package com.velritra.radio.network;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dr.objects.OnDemandProgramObj;
import com.velritra.radio.R;
import com.velritra.radio.database.DownloadDBHandler;
import com.velritra.radio.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadService extends Service {

	public static final String DOWNLOAD_BROADCAST = "download_broadcast";

	public static final String CAT_ID = "cat_id";

	public static final String PROGRAM_ID = "prog_id";

	public static final String STATUS = "status";

	public static final String STATUS_MSG = "status_msg";

	public static final String SIZE = "size";
	/**
	 * Set from the response Content-Length, which is -1 when the server sends none. Reset to 0
	 * before each file; the worker writes it and the progress runnable reads it.
	 */
	int totalFileSize;
	int downloadedFileSize;
	int currentCount;

	public static final String TAG = Utils.makeLogTag(DownloadService.class);

	public static final int FILE_DOWNLOAD = 100;

	public static final int CANCEL_FILE_DOWNLOAD = 102;

	public static final int CLOSE_NOTIFICATION = 103;

	public static final int NOTIFICATION_ID = 250;

	/**
	 * True only while downloadFile runs. onStartCommand reads it to avoid a second worker,
	 * onDestroy reads it, and the progress runnable uses it to decide whether to post itself
	 * again.
	 */
	private boolean downloading = false;

	Notification notify;

	/**
	 * Volatile because the main thread sets it on a cancel intent while the worker's read loops
	 * poll it between chunks.
	 */
	private volatile boolean stopDownloading = false;

	public static final String OBJECT_LIST = "object_list";

	/**
	 * Created once and started only from the NEW state, since Thread.start throws on a thread that
	 * was already started.
	 */
	private Thread downloadThread;

	/**
	 * Item at the head of the queue that is being downloaded; showNotification treats null as
	 * "Initiating Download".
	 */
	private OnDemandProgramObj onDemandProgramObj = null;

	/**
	 * Created in init, which runs from onCreate, so the progress runnable runs on that thread
	 * rather than the worker's.
	 */
	Handler mHandler;

	/**
	 * One RemoteViews instance is reused for every update; the final statuses rebind its close
	 * button from cancel to close.
	 */
	private RemoteViews notificationView;

	private NotificationCompat.Builder builder;

	private ZoQueue queue;

	/**
	 * The four status codes go out in the STATUS extra and choose the branch in showNotification.
	 */
	public static final int DOWNLOADING_STATUS = 0;

	public static final int DOWNLOAD_COMPLETE_STATUS = 1;

	public static final int DOWNLOAD_ERROR_STATUS = 2;

	public static final int DOWNLOAD_CANCELLED_STATUS = 3;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	// Service onCreate related

	@Override
	public void onCreate() {
		super.onCreate();
		init();
	}

	@Override
	public void onDestroy() {
		// should not be destroyed when the service is running
		if (downloading) {
			return;
		}
		queue.clearAll();
		if (downloadThread != null) {
			downloadThread.interrupt();
			downloadThread = null;
		}
		if (mHandler != null) {
			mHandler.removeCallbacks(progress);
			mHandler = null;
		}

		builder = null;
		notificationView = null;

		super.onDestroy();
	}

	private void init() {
		// initialize Close icon notification
		Intent stopIntent = new Intent(getApplicationContext(), DownloadService.class);
		// The action is the request code written as a decimal string, which onStartCommand parses
		// back with parseInt.
		stopIntent.setAction(CANCEL_FILE_DOWNLOAD + "");
		PendingIntent pCloseIntent = PendingIntent.getService(getApplicationContext(), 0, stopIntent, 0);

		notificationView = new RemoteViews(getPackageName(), R.layout.download_notification);

		notificationView.setOnClickPendingIntent(R.id.close, pCloseIntent);

		builder = new NotificationCompat.Builder(getApplicationContext());
		builder.setContent(notificationView);
		builder.setSmallIcon(R.drawable.not_icon);

		if (queue == null) {
			queue = new ZoQueue();
		}

		if (mHandler == null) {
			mHandler = new Handler();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent arrives when the system restarts this sticky service, so there is nothing
		// to act on.
		if (intent == null) {
			return START_STICKY;
		}
		// An action that is not a decimal number makes parseInt throw.
		switch (Integer.parseInt(intent.getAction())) {
		case FILE_DOWNLOAD:
			Bundle datas = intent.getExtras();
			// Each array element is later cast to OnDemandProgramObj by the worker.
			Object[] objs = (Object[]) datas.get(OBJECT_LIST);

			try {
				queue.push((objs));

				// During an active run, newly pushed items are taken up by the running loop,
				// because it checks queue.size() again after each file.
				if (!downloading) {
					if (downloadThread == null) {
						downloadThread = new Thread(new Runnable() {
							@Override
							public void run() {
								downloadFile();
							}
						});
					}
					if (downloadThread.getState() == Thread.State.NEW) {
						downloadThread.start();
					}
				}

			}
			catch (ZoQueue.MaxLimitException e) {
				// Shown when push throws MaxLimitException; none of the objects from this intent
				// are queued.
				Toast.makeText(getApplicationContext(), "Cannot download 20 files at the same time. Please wait for the files to get downloaded", Toast.LENGTH_SHORT).show();
			}

			break;

		case CANCEL_FILE_DOWNLOAD:
			// The worker sees the flag before its next 1024-byte read, deletes the current item's
			// images and reports a cancelled status.
			stopDownloading = true;

			break;

		case CLOSE_NOTIFICATION:
			hideNotification(getApplicationContext());

			break;
		}

		return START_STICKY;
	}

	public void hideNotification(Context context) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager nMgr = (NotificationManager) context.getSystemService(ns);
		nMgr.cancel(NOTIFICATION_ID);
	}

	private void downloadFile() {
		currentCount = 0;
		downloading = true;
		try {

			while (queue.size() > 0 && !stopDownloading) {
				currentCount++;
				downloadedFileSize = 0;
				totalFileSize = 0;

				// The item is peeked, not removed, so it stays at the head and counts in the
				// remaining total: with three queued items the first update reads "(3 remaining)".
				onDemandProgramObj = (OnDemandProgramObj) queue.peek();
				// A zero delay starts the once-a-second refresh on the handler's thread.
				mHandler.postDelayed(progress, 0);

				String url = onDemandProgramObj.getAndroid_medium_url();
				String fileName = onDemandProgramObj.getId() + ".mp3";
				String imageFileName = onDemandProgramObj.getId() + "_t.png";
				String playerImageFileName = onDemandProgramObj.getId() + "_p.png";

				// Download the Image and update the image file name
				new DownloadFileTask().execute(onDemandProgramObj.getThumbnail_image_url(), Utils.getInternalImageFile(getApplicationContext(), imageFileName)).get();
				// The image downloads run as AsyncTasks and are waited for, so they are whole
				// before the stop flag is set at the end, and a stop deletes them. The object is
				// then switched to the local file names, which the stored record refers to.
				new DownloadFileTask().execute(onDemandProgramObj.getPlayer_image_url(), Utils.getInternalImageFile(getApplicationContext(), playerImageFileName)).get();
				// The deletes after a stop or an error pass these fields, so from this point they
				// hold local file names.
				onDemandProgramObj.setThumbnail_image_url(imageFileName);
				onDemandProgramObj.setPlayer_image_url(playerImageFileName);

				File musicFile = Utils.getInternalMusicFile(getApplicationContext(), fileName);
				URL alamatURL = new URL(url);
				HttpURLConnection connection = (HttpURLConnection) alamatURL.openConnection();
				connection.setRequestMethod("GET");
				connection.connect();
				FileOutputStream fos = new FileOutputStream(musicFile);
				InputStream is = connection.getInputStream();

				totalFileSize = connection.getContentLength();

				byte[] buffer = new byte[1024];
				int len1 = 0;

				// Checking the flag before each read bounds how long a cancel takes; read returns
				// -1 at the end of the stream, which ends the loop.
				while (!stopDownloading && (len1 = is.read(buffer)) > 0) {
					fos.write(buffer, 0, len1);
					downloadedFileSize += len1;
				}

				fos.close();

				// Only files read to the end are written to the database with the complete status.
				if (!stopDownloading) {
					DownloadDBHandler.addDownload(getApplicationContext(), onDemandProgramObj, DOWNLOAD_COMPLETE_STATUS);
				}
				else {
					Utils.deleteImageFile(getApplicationContext(), onDemandProgramObj.getThumbnail_image_url());
					Utils.deleteImageFile(getApplicationContext(), onDemandProgramObj.getPlayer_image_url());
				}
				// The head is removed only after its file is finished, so the next peek gets the
				// following item.
				queue.remove();
			}
			// The stop flag alone decides between the cancelled and the completed final status.
			if (stopDownloading) {
				showNotification(DOWNLOAD_CANCELLED_STATUS);
			}
			else {
				showNotification(DOWNLOAD_COMPLETE_STATUS);
			}

			stopDownloading = true;
			// Removing the pending runnable keeps a later DOWNLOADING refresh from overwriting the
			// final status just posted.
			mHandler.removeCallbacks(progress);

		}
		catch (Exception e) {
			e.printStackTrace();
			Utils.deleteImageFile(getApplicationContext(), onDemandProgramObj.getThumbnail_image_url());
			Utils.deleteImageFile(getApplicationContext(), onDemandProgramObj.getPlayer_image_url());

			stopDownloading = true;
			mHandler.removeCallbacks(progress);
			showNotification(DOWNLOAD_ERROR_STATUS);
		}

		downloading = false;
		onDemandProgramObj = null;
		// After a cancel or an error the queue may still hold items, so it is emptied before the
		// service stops itself.
		queue.clearAll();
		stopSelf();
	}

	/**
	 * Each call posts under the same NOTIFICATION_ID, replacing the previous one, and broadcasts
	 * the same text in STATUS_MSG. Example: 250 of 1000 bytes gives 0.25 × 100 = 25.0, shown as
	 * "Downloaded 25%".
	 */
	private void showNotification(int status) {
		String msg = "";
		Intent intent = new Intent(DOWNLOAD_BROADCAST);
		if (onDemandProgramObj != null) {
			intent.putExtra(CAT_ID, onDemandProgramObj.getOdCategoryId());
			intent.putExtra(PROGRAM_ID, onDemandProgramObj.getId());
		}
		intent.putExtra(STATUS, status);
		switch (status) {
		case DOWNLOADING_STATUS:
			// SIZE holds a two-element array, total first and then downloaded.
			intent.putExtra(SIZE, new int[] { totalFileSize, downloadedFileSize });
			notificationView.setProgressBar(R.id.progress_bar, totalFileSize, downloadedFileSize, false);
			if (onDemandProgramObj == null) {
				msg = "Initiating Download";
				notificationView.setTextViewText(R.id.file_name, "Initiating Download");
				notificationView.setTextViewText(R.id.cur_pg_tv, "");
			}
			else {
				msg = "Downloading " + onDemandProgramObj.getName() + "(" + queue.size() + " remaining)";
				notificationView.setTextViewText(R.id.file_name, msg);
				// watch for the case when the total file size is 0 and displaying the percentage
				if (totalFileSize == 0) {
					notificationView.setTextViewText(R.id.cur_pg_tv, "Waiting for the download to start...");
				}
				else {
					float per1 = ((float) downloadedFileSize / totalFileSize) * 100;
					notificationView.setTextViewText(R.id.cur_pg_tv, "Downloaded " + (int) per1 + "%");
				}
			}
			break;
		case DOWNLOAD_COMPLETE_STATUS:
			msg = "Downloads Completed!";
			notificationView.setProgressBar(R.id.progress_bar, 100, 100, false);
			notificationView.setTextViewText(R.id.file_name, "Downloads Completed!");
			notificationView.setTextViewText(R.id.cur_pg_tv, "");
			// initialize Close icon notification
			Intent sIntent = new Intent(getApplicationContext(), DownloadService.class);
			sIntent.setAction(CLOSE_NOTIFICATION + "");
			PendingIntent pIntent = PendingIntent.getService(getApplicationContext(), 0, sIntent, 0);

			notificationView.setOnClickPendingIntent(R.id.close, pIntent);
			break;
		case DOWNLOAD_ERROR_STATUS:
			msg = "Download Failed! Please check network";
			notificationView.setProgressBar(R.id.progress_bar, 100, 0, false);
			notificationView.setTextViewText(R.id.file_name, "Download Failed! Please check network");
			notificationView.setTextViewText(R.id.cur_pg_tv, "");
			// initialize Close icon notification
			Intent cIntent = new Intent(getApplicationContext(), DownloadService.class);
			cIntent.setAction(CLOSE_NOTIFICATION + "");
			PendingIntent aIntent = PendingIntent.getService(getApplicationContext(), 0, cIntent, 0);

			notificationView.setOnClickPendingIntent(R.id.close, aIntent);
			break;
		case DOWNLOAD_CANCELLED_STATUS:
			msg = "Download Cancelled";
			notificationView.setProgressBar(R.id.progress_bar, 100, 0, false);
			notificationView.setTextViewText(R.id.file_name, "Download Cancelled");
			notificationView.setTextViewText(R.id.cur_pg_tv, "");
			// initialize Close icon notification
			Intent closeIntent = new Intent(getApplicationContext(), DownloadService.class);
			closeIntent.setAction(CLOSE_NOTIFICATION + "");
			PendingIntent clearIntent = PendingIntent.getService(getApplicationContext(), 0, closeIntent, 0);

			notificationView.setOnClickPendingIntent(R.id.close, clearIntent);
			break;
		}

		notify = builder.build();
		// The RemoteViews instance is assigned directly as the notification's content view after
		// building.
		notify.contentView = notificationView;
		NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(getApplicationContext().getApplicationContext().NOTIFICATION_SERVICE);
		notificationManager.notify(NOTIFICATION_ID, notify);

		
		// updating the broadcaster
		intent.putExtra(STATUS_MSG, msg);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	 

	/**
	 * Runs on mHandler's thread and posts itself again every 1000 ms while downloading; after the
	 * run ends it calls stopSelf instead.
	 */
	private Runnable progress = new Runnable() {
		@Override
		public void run() {
			showNotification(DOWNLOADING_STATUS);
			if (downloading) {
				mHandler.postDelayed(progress, 1000);
			}
			else {
				stopSelf();
			}
		}
	};

	
	
	// Inner class to download the files
	private class DownloadFileTask extends AsyncTask<Object, Void,Void>{

		/**
		 * params[0] is the URL string and params[1] the target File. Errors are printed and
		 * swallowed, so the worker, which waits on get(), goes on to the next step even if an
		 * image failed. The shared stop flag ends the copy early.
		 */
		@Override
		protected Void doInBackground(Object... params) {
			try{
				String url =  (String) params[0];
				File fileName = (File)params[1];

				URL alamatURL = new URL(url);
				HttpURLConnection connection = (HttpURLConnection) alamatURL.openConnection();
				connection.setRequestMethod("GET");
				connection.connect();
				FileOutputStream fos = new FileOutputStream(fileName);
				InputStream is = connection.getInputStream();
				
				byte[] buffer = new byte[1024];
				int len1 = 0;
				     
				while (!stopDownloading && (len1 = is.read(buffer)) > 0) {
				    fos.write(buffer, 0, len1);
				} 

				fos.close();
				
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}
	}
	
}
