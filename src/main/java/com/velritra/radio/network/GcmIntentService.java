package com.velritra.radio.network;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.velritra.radio.R;
import com.velritra.radio.activity.HomeActivity;
import com.velritra.radio.util.Commons;
import com.velritra.radio.util.Installation;
import com.velritra.radio.util.Utils;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a partial wake lock for this service while the
 * service does its work. When the service is finished, it calls {@code completeWakefulIntent()} to release the wake lock.
 */
public class GcmIntentService extends IntentService {
	private static final String TAG = Utils.makeLogTag(GcmIntentService.class);

	public static final int NOTIFICATION_ID = 501;

	NotificationCompat.Builder builder;

	private NotificationManager mNotificationManager;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	/**
	 * A notification is posted only for a regular message whose "deviceId" equals this
	 * installation's id. In every case the wake lock is released at the end.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		Log.d(TAG, "Notification: " + extras.toString());

		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			String deviceId = extras.getString("deviceId");
			/*
			 * Filter messages based on message type; only regular messages are handled.
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				// send errors are ignored
			}
			else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				// deleted-message notices are ignored
			}
			else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				if (deviceId != null && TextUtils.equals(deviceId, Installation.id(getApplicationContext()))) {
					// not_type is 1 when liveProgId and message are present and 2 when
					// odCategoryId and message are present, otherwise 0. The value travels to
					// HomeActivity in the intent extras.
					if (extras.getString("liveProgId") != null && extras.getString("liveProgId").length() > 0 && extras.getString("message") != null) {
						extras.putInt("not_type", Commons.PUSH_LR_MSG);
						extras.putString("message", extras.getString("message"));
					}
					else if (extras.getString("odCategoryId") != null && extras.getString("odCategoryId").length() > 0 && extras.getString("message") != null) {
						extras.putInt("not_type", Commons.PUSH_OD_MSG);
						extras.putString("message", extras.getString("message"));
					}
					else {
						extras.putInt("not_type", Commons.PUSH_GEN_NOT);
					}
					sendNotification(extras);
					Log.d(TAG, "DeviceId: " + deviceId);
				}
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	// Put the message into a notification and post it.
	private void sendNotification(Bundle bundle) {
		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

		// Setup.
		Intent notIntent = new Intent(this, HomeActivity.class);

		// Put the notification info into the intent.
		notIntent.putExtras(bundle);
		// If HomeActivity is already on the task stack, these flags reuse it instead of stacking a
		// new copy.
		notIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// The last message's extras replace those of a pending intent still waiting in the notification.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.not_icon).setContentTitle("8K Radio")
				.setStyle(new NotificationCompat.BigTextStyle().bigText(bundle.getString("message"))).setContentText(bundle.getString("message"));

		mBuilder.setContentIntent(pendingIntent);

		Notification notification = mBuilder.build();
		// FLAG_AUTO_CANCEL dismisses the notification when it is tapped.
		notification.flags += Notification.FLAG_AUTO_CANCEL;

		// The fixed id means each new message replaces the previous notification.
		mNotificationManager.notify(NOTIFICATION_ID, notification);
	}
}
