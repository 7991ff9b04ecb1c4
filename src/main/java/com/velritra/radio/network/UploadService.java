/*
 * Accepts upload requests through intents whose action is a numeric string, turns each into a
 * background task that posts a recorded audio file as a multipart form, and shows its progress in
 * one custom notification. onStartCommand creates the queue and notification view on first use,
 * pushes each task and then starts it. Bytes sent are reported by the entity's listener, turned
 * into a percent with the shared totalSize, and redrawn in the notification. The notification's
 * close button sends the cancel action back here, which pops and cancels every queued task.
 */
package com.velritra.radio.network;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.velritra.radio.R;
import com.velritra.radio.media.MediaService;
import com.velritra.radio.util.EncryDecry;
import com.velritra.radio.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class UploadService extends Service {
	/**
	 * Actions travel as these numbers turned into strings and are parsed back with
	 * Integer.parseInt in onStartCommand.
	 */
	public final static int FILE_UPLOAD_ACTION = 100, CANCEL_UPLOAD_ACTION = 101;
	/**
	 * One ID for all uploads, so progress, result and cancel all replace or remove the same
	 * notification.
	 */
	public final static int NOTIFICATION_ID = 55556;
	public final static String PARAM_FILE_PATH = "file_path", PARAM_CUSTOMER_ID = "cust_id", PARAM_TIME = "time_milli";
	public final static String TAG = Utils.makeLogTag(UploadService.class);
	/**
	 * Passed to showNotification: uploading redraws progress, complete and error hide the bar and
	 * change the text, cancelled removes the notification.
	 */
	public final static int UPLOADING_STATUS = 0, UPLOAD_COMPLETE_STATUS = 1, UPLOAD_ERROR_STATUS = 2, UPLOAD_CANCELLED_STATUS = 3;

	private RemoteViews notificationView;
	private NotificationCompat.Builder builder;
	private ZoQueue queue;
	Notification notify;
	/**
	 * Content length of the current multipart body, set in uploadFile before the request and read
	 * by the progress listener; one field shared by every task.
	 */
	long totalSize = 0;

	@Override
	public IBinder onBind(Intent intent) { return null; }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// No work is done for a null intent, and START_NOT_STICKY asks the system not to recreate
		// the service after it is killed.
		if(intent == null) return START_NOT_STICKY;
		// Any action that is not a numeric string throws NumberFormatException here.
		int act = Integer.parseInt(intent.getAction());
		switch(act){
			case FILE_UPLOAD_ACTION:
				if(queue == null) queue = new ZoQueue();
				if(notificationView == null) initNotification();
				uploadData data = new uploadData();
				data.customerId = intent.getStringExtra(getString(R.string.param_cust_id));
				data.filePath = intent.getStringExtra(getString(R.string.param_file));
				data.time = intent.getStringExtra(getString(R.string.param_msgTime));
				data.reqType = intent.getStringExtra(getString(R.string.param_req_type));
				UploadFileTask task = new UploadFileTask(data);
				// When the queue already holds 20 tasks the exception is only logged, and the task
				// below still runs without a queue entry.
				try{ queue.push(task); Log.d(TAG, "Pushed: " + queue.size());}
				catch(ZoQueue.MaxLimitException e){ e.printStackTrace(); }
				// On current Android versions AsyncTask.execute runs tasks one at a time on a
				// shared background thread, so uploads go in request order.
				task.execute();
				break;
			case CANCEL_UPLOAD_ACTION:
				// The notification outlives the process, so its close can reach a new service, which
				// has no queue yet.
				if(queue == null) queue = new ZoQueue();
				Log.d(TAG, "Got the cancel action: " + queue.size());
				// cancel(true) also interrupts a task whose upload is already running.
				while(queue.size() > 0){
					UploadFileTask t  = (UploadFileTask)queue.pop();
					t.cancel(true);
				}
				showNotification(UPLOAD_CANCELLED_STATUS);
				break;
		}

		return START_NOT_STICKY;
	}

	private void initNotification(){
		Intent i = new Intent(getApplicationContext(), UploadService.class);
		i.setAction(String.valueOf(CANCEL_UPLOAD_ACTION));
		// Tapping the close view sends the cancel action to this service.
		PendingIntent closePI = PendingIntent.getService(getApplicationContext(), 0, i, 0);
		notificationView = new RemoteViews(getPackageName(), R.layout.download_notification);
		notificationView.setOnClickPendingIntent(R.id.close, closePI);
		notificationView.setViewVisibility(R.id.cur_pg_tv, View.INVISIBLE);
		builder = new NotificationCompat.Builder(getApplicationContext());
		builder.setContent(notificationView);
		builder.setSmallIcon(R.drawable.not_icon);
	}

	private void showNotification(int status){
		switch(status){
			case UPLOADING_STATUS:
				notify = builder.build();
				notify.contentView = notificationView;
				break;
			case UPLOAD_COMPLETE_STATUS:
				notificationView.setViewVisibility(R.id.progress_bar, View.INVISIBLE);
				notificationView.setTextViewText(R.id.file_name, "Upload Completed!");
				break;
			case UPLOAD_ERROR_STATUS:
				notificationView.setViewVisibility(R.id.progress_bar, View.INVISIBLE);
				notificationView.setTextViewText(R.id.file_name, "Upload Error! Please try again");
				break;
			case UPLOAD_CANCELLED_STATUS:
				// Cancel removes the notification and returns early, skipping the rebuild and post
				// below.
				NotificationManager manager = (NotificationManager)(getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE));
				manager.cancel(NOTIFICATION_ID);
				return;
		}
		notify = builder.build();
		notify.contentView = notificationView;
		NotificationManager manager = (NotificationManager)(getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE));
		manager.notify(NOTIFICATION_ID, notify);
	}

	private class UploadFileTask extends AsyncTask<Void, Integer, Integer> {
		private uploadData data;

		public UploadFileTask(uploadData data){
			this.data = data;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before the background upload starts.
			notificationView.setTextViewText(R.id.file_name, "Uploading Voice Message");
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// The bar's maximum is 100, matching the percent computed in the listener.
			notificationView.setProgressBar(R.id.progress_bar, 100, values[0], false);
			notificationView.setViewVisibility(R.id.progress_bar, View.VISIBLE);
			showNotification(UPLOADING_STATUS);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return uploadFile();
		}

		@Override
		protected void onCancelled(Integer result) {
			// Runs on the main thread when a cancelled task ends; the finally block may already
			// have removed the file, and deleteAudioFile then does nothing.
			deleteAudioFile(data.filePath);
			super.onCancelled(result);
		}

		@SuppressWarnings("deprecation")
		private int uploadFile() {
			int number = 0;
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(Utils.getUrl(getApplicationContext()) + getResources().getString(R.string.post_audio_message));
			try {
				RadioMultipartEntity entity = new RadioMultipartEntity(new RadioMultipartEntity.ProgressListener() {
					@Override
					public void transferred(long num) {
						// Float division keeps fractions: 50000 of 200000 bytes gives 0.25 * 100 =
						// 25, where long division would give 0.
						int progress = (int)((num / (float)totalSize) * 100);
						publishProgress(progress);
					}
				});

				File f = new File(data.filePath);

				FileBody fileBody = new FileBody(f);
				entity.addPart(getString(R.string.param_file), fileBody);
				entity.addPart(getString(R.string.param_cust_id), new StringBody(data.customerId));
				entity.addPart(getString(R.string.param_msgTime), new StringBody(data.time));
				entity.addPart(getString(R.string.param_req_type), new StringBody(data.reqType));

				Log.d(TAG, " Params: " + data.filePath + ", " + data.customerId + ", " + data.time + " : " + data.reqType);

				try {
					EncryDecry ed = new EncryDecry();

					Date d = new Date();

					// reqTime and radioId come from the same millisecond value, radioId being that
					// value passed through encrypt and trimmed. If encryption throws, reqTime is
					// already added but radioId is not.
					entity.addPart("reqTime", new StringBody(String.valueOf(d.getTime())));

					String token = ed.encrypt(String.valueOf(d.getTime()));
					token = token.trim();
					entity.addPart("radioId", new StringBody(token));

				} catch (Exception e) {
					e.printStackTrace();
					Log.d(TAG, "Error: " + e.getMessage());
				}

				entity.addPart("density", new StringBody(Utils.getStringForDensity(MediaService.DEVICE_DISPLAY_DENSITY)));

				// Must be set before execute, because the listener divides by it while the body is
				// written.
				totalSize = entity.getContentLength();
				httpPost.setEntity(entity);

				// Making server call
				HttpResponse r = httpClient.execute(httpPost);
				r.getEntity();

				int statusCode = r.getStatusLine().getStatusCode();
				// Only 200 counts as success; every other code, including other 2xx codes, shows
				// the error text.
				if (statusCode == 200) {
					showNotification(UPLOAD_COMPLETE_STATUS);
					Log.d(TAG, "Status code : 200");
				} else {
					showNotification(UPLOAD_ERROR_STATUS);
					Log.d(TAG, "Error Error Error : " + statusCode);
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
				showNotification(UPLOAD_ERROR_STATUS);
			} catch (IOException e) {
				e.printStackTrace();
				showNotification(UPLOAD_ERROR_STATUS);
			}finally{ deleteAudioFile(data.filePath); }

			return number;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Drops the head entry, one per finished task.
			queue.pop();
		}
	}

	/**
	 * Deletes only when the file exists; the result of delete is ignored.
	 */
	private void deleteAudioFile(String path){
		Log.d(TAG, "Deleting file: " + path);
		File f = new File(path);
		if(f.exists()) f.delete();
	}

	/**
	 * Holds one request's values, copied from the intent extras in onStartCommand.
	 */
	class uploadData{
		public String filePath, customerId, time, reqType;
	}
}
