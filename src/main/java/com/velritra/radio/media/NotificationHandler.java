/*
 * Builds and posts the app's single media notification, always under NOTIFICATION_ID, so each post
 * replaces the last one; it uses a compact and an expanded RemoteViews layout. showLRNotification
 * and showODNotification fill both layouts through textNbuttons, pass metadata to the
 * RemoteController and post. They may also start a loadImageTask that later adds the thumbnail and
 * posts again. updateNotification changes only the play-state controls of the last shown status,
 * and hideNotification cancels the notification. The notificationShown flag and the current
 * remoteView instance are shared with the image task, so a late download neither revives a hidden
 * notification nor overwrites a newer program.
 */
package com.velritra.radio.media;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.dr.objects.LRScheduleObj;
import com.dr.objects.LiveRadioWithScheduleObj;
import com.dr.objects.OnDemandProgramObj;
import com.velritra.radio.R;
import com.velritra.radio.activity.HomeActivity;
import com.velritra.radio.database.DownloadDataObject;
import com.velritra.radio.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class NotificationHandler{

    public static final int NOTIFICATION_ID = 55555;
    private static final String TAG = Utils.makeLogTag(NotificationHandler.class);
    /**
     * Set true by the show paths and cleared only by hideNotification; image tasks check it before
     * downloading and again before posting.
     */
    private boolean notificationShown = false;
    private String packageName;
    private RemoteController mRemoteController;
    /**
     * Only one of the two builders is assigned, chosen by SDK level in textNbuttons, and
     * showNotification reads that same one.
     */
    private Notification.Builder newBuilder;
    private NotificationCompat.Builder builder;
    /**
     * The expanded layout, rebuilt on every show call; the identity of this object marks which
     * program an image task belongs to.
     */
    private RemoteViews remoteView;
    private RemoteViews shortRemoteView;
    /**
     * The last status passed to a show method; updateNotification writes the new state into this
     * same object, so the caller's instance changes too.
     */
    private MediaService.MediaStatusObject msObject;

    public NotificationHandler(String packageName, RemoteController mRemoteController){
        this.packageName = packageName;
        this.mRemoteController = mRemoteController;
        notificationShown = false;
    }

    public boolean isNotificationShown(){
        return notificationShown;
    }

    /**
     * Clearing the flag before cancelling stops an image task that is still running from posting
     * the notification again afterwards.
     */
    public void hideNotification(Context context){
        notificationShown = false;
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * Only the first schedule entry is shown, taken as the current program, and its RJ name fills
     * the second text line. The notification is posted at once without an image, and the remote
     * controller gets a null image; the thumbnail arrives later through loadImageTask, which posts
     * again when it finishes.
     */
    public void showLRNotification(Context context,MediaService.MediaStatusObject msObject){

        if(msObject==null || msObject.object == null) return;

        notificationShown = true;
        this.msObject = msObject;
        // msObject.object must be a LiveRadioWithScheduleObj here, or the cast throws
        // ClassCastException.
        LiveRadioWithScheduleObj liveRadioObj=(LiveRadioWithScheduleObj) msObject.object;

        LRScheduleObj scheduleObj = liveRadioObj.getScheduleList().get(0);

        remoteView = new RemoteViews(packageName, R.layout.lr_notication_view);

        textNbuttons(context,scheduleObj.getProgramName(),scheduleObj.getRjName());

        showNotification(context);

        mRemoteController.updateMetaData(context,scheduleObj.getProgramName(),
                scheduleObj.getProgramDesc(),null,true);

        new loadImageTask(context,scheduleObj.getThumbnail_image_url()).execute();
    }

    /**
     * msObject.object must hold a MediaService.odState; its odTrackNo indexes the program array
     * that mediaListType selects.
     */
    public void showODNotification(Context context,MediaService.MediaStatusObject msObject){
        if(msObject==null)return;

        notificationShown = true;
        this.msObject = msObject;
        MediaService.odState odState=(MediaService.odState) msObject.object;
        remoteView = new RemoteViews(packageName, R.layout.od_notification_view);


        // A fresh remoteView is built on each call, so a disabled button gets only the gray icon
        // and no click intent. No handler from an earlier track is left behind.
        if(odState.hasPrev){
            // Previous Button
            Intent prevIntent = new Intent(context, MediaService.class);
            prevIntent.setAction(String.valueOf(MediaService.PREV_OD_ACTION));
            // These PendingIntents all share request code 0 and target the same service, but their
            // actions differ, so the system keeps them as distinct intents rather than merging
            // them.
            PendingIntent pendingPrevIntent = PendingIntent.getService(context, 0,
                    prevIntent, 0);

            remoteView.setImageViewResource(R.id.prev, R.drawable.previous);
            remoteView.setOnClickPendingIntent(R.id.prev, pendingPrevIntent);
        }else {
            remoteView.setImageViewResource(R.id.prev, R.drawable.previous_gray);
        }

        if(odState.hasNext){
            // Next Button
            Intent nextIntent = new Intent(context, MediaService.class);
            nextIntent.setAction(String.valueOf(MediaService.NEXT_OD_ACTION));
            PendingIntent pendingNextIntent = PendingIntent.getService(context, 0,
                    nextIntent, 0);

            remoteView.setImageViewResource(R.id.next, R.drawable.next);
            remoteView.setOnClickPendingIntent(R.id.next, pendingNextIntent);
        }else {
            remoteView.setImageViewResource(R.id.next, R.drawable.next_gray);
        }

        // list type 2: downloaded programs
        if(odState.mediaListType==MediaService.odState.DOWNLOAD_LIST){
            // Downloaded programs keep their images on the device, so the images are loaded
            // synchronously here and no image task runs. The thumbnail goes to the compact view,
            // and the full image goes to the expanded view and the metadata.
            DownloadDataObject downloadProgramObj = odState.downloadPrograms[odState.odTrackNo];

            textNbuttons(context,downloadProgramObj.getProgramName(),
                    downloadProgramObj.getProgramDesc());

            // textNbuttons must already have run, because it creates shortRemoteView.
            shortRemoteView.setImageViewBitmap(R.id.thumbnail
                    , Utils.getImageBitmap(context, downloadProgramObj.getProgThumbnail()));

            Bitmap image = Utils.getImageBitmap(context,downloadProgramObj.getProgImage());

            remoteView.setImageViewBitmap(R.id.thumbnail,image);

            mRemoteController.updateMetaData(context, downloadProgramObj.getProgramName(),
                    downloadProgramObj.getProgramDesc(),image,false);

        }else{
            // Online programs take the same route as live radio: the text now and the image
            // fetched in the background.
            OnDemandProgramObj odProgramObj = odState.onDemandPrograms[odState.odTrackNo];

            textNbuttons(context ,odProgramObj.getName(),odProgramObj.getDescription());

            mRemoteController.updateMetaData(context, odProgramObj.getName(),
                    odProgramObj.getDescription(),null,false);
            new loadImageTask(context,odProgramObj.getThumbnail_image_url()).execute();
        }

        showNotification(context);
    }

    /**
     * Does nothing until a show method has stored a status. notiType uses the same codes as
     * mediaState and only switches the play, pause and progress controls; text and images stay as
     * last built.
     */
    public void updateNotification(Context context,int notiType){
        if(msObject == null) return;

        msObject.mediaState = notiType;
        Log.d(TAG, "Player State: " + msObject.mediaState);
        updateButtons();

        mRemoteController.updateState(notiType);

        showNotification(context);
    }

    /**
     * Sets up what both layouts share, and must run before showNotification or updateButtons
     * because it creates shortRemoteView and the builder they use. The caller must already have
     * assigned remoteView. progRj is simply the second text line: the RJ name for live radio, the
     * description for on-demand programs.
     */
    private void textNbuttons(Context context,String progName,String progRj){

        // Opens the app when the notification is tapped
        Intent intent = new Intent(context, HomeActivity.class);

        // NEW_TASK with CLEAR_TASK starts HomeActivity in a fresh task, clearing the activities
        // that task already held instead of stacking a new copy on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Play/pause button
        Intent pauseIntent = new Intent(context, MediaService.class);
        // One intent serves both play and pause; the icon set in updateButtons shows which one a
        // tap will do.
        pauseIntent.setAction(String.valueOf(MediaService.TOGGLE_PLAY_NOTIFICATION_ACTION));
        PendingIntent pendingPauseIntent = PendingIntent.getService(context, 0,
                pauseIntent, 0);

        // Close button
        Intent shutDownIntent = new Intent(context, MediaService.class);
        shutDownIntent.setAction(String.valueOf(MediaService.SHUT_DOWN_ACTION));
        PendingIntent pendingShutDownIntent = PendingIntent.getService(context, 0,
                shutDownIntent, 0);

        /** Compact notification view */
        shortRemoteView = new RemoteViews(packageName, R.layout.notification_view);


        shortRemoteView.setOnClickPendingIntent(R.id.stop, pendingPauseIntent);
        shortRemoteView.setOnClickPendingIntent(R.id.close,pendingShutDownIntent);

        remoteView.setOnClickPendingIntent(R.id.stop, pendingPauseIntent);
        remoteView.setOnClickPendingIntent(R.id.close,pendingShutDownIntent);


        PendingIntent pending_intent = PendingIntent.getActivity(context, 0, intent, 0);

        // Before Lollipop the compat builder is used; from Lollipop on, the platform builder adds
        // MediaStyle. Ongoing keeps the notification from being swiped away.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(R.drawable.not_icon)
                    .setContentIntent(pending_intent)
                    .setOngoing(true)
                    .setAutoCancel(true)
                    .setVisibility(Notification.VISIBILITY_PUBLIC);

        } else {
            newBuilder = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.not_icon)
                    .setContentIntent(pending_intent)
                    .setOngoing(true)
                    .setAutoCancel(true)
                    .setStyle(new Notification.MediaStyle())
                    .setVisibility(Notification.VISIBILITY_PUBLIC);
        }

        notificationShown = true;

        shortRemoteView.setTextViewText(R.id.prog_name,progName);
        shortRemoteView.setTextViewText(R.id.prog_rj, progRj);

        remoteView.setTextViewText(R.id.prog_name,progName);
        remoteView.setTextViewText(R.id.prog_rj,progRj);

        // Reads msObject, which both show methods assign before they reach this call.
        updateButtons();
    }

    /**
     * Applies the same three-way choice to both layouts, so the compact and expanded views never
     * disagree. The icon names the action a tap will trigger: pause while playing, play while
     * silent. In any other state the button is made invisible and a progress bar shows in its
     * place.
     */
    private void updateButtons(){
        // media state 2: playing, 0: not playing, otherwise buffering
        if (msObject.mediaState == MediaService.PLAYER_STATE_PLAYING) {

            remoteView.setViewVisibility(R.id.stop,View.VISIBLE);
            remoteView.setViewVisibility(R.id.progress_bar,View.INVISIBLE);
            remoteView.setImageViewResource(R.id.stop, R.drawable.notification_pause);

            shortRemoteView.setViewVisibility(R.id.stop,View.VISIBLE);
            shortRemoteView.setViewVisibility(R.id.progress_bar,View.INVISIBLE);
            shortRemoteView.setImageViewResource(R.id.stop, R.drawable.notification_pause);

        }else if(msObject.mediaState == MediaService.PLAYER_STATE_SILENT) {
            remoteView.setViewVisibility(R.id.stop,View.VISIBLE);
            remoteView.setViewVisibility(R.id.progress_bar,View.INVISIBLE);
            remoteView.setImageViewResource(R.id.stop, R.drawable.notification_play);

            shortRemoteView.setViewVisibility(R.id.stop,View.VISIBLE);
            shortRemoteView.setViewVisibility(R.id.progress_bar,View.INVISIBLE);
            shortRemoteView.setImageViewResource(R.id.stop, R.drawable.notification_play);
        }
        else{
            remoteView.setViewVisibility(R.id.stop,View.INVISIBLE);
            remoteView.setViewVisibility(R.id.progress_bar,View.VISIBLE);
            remoteView.setImageViewResource(R.id.stop, R.drawable.notification_play);

            shortRemoteView.setViewVisibility(R.id.stop,View.INVISIBLE);
            shortRemoteView.setViewVisibility(R.id.progress_bar,View.VISIBLE);
            shortRemoteView.setImageViewResource(R.id.stop, R.drawable.notification_play);
        }
    }


    /**
     * Fetches a program image off the main thread, then on the main thread puts it in both layouts
     * and posts again. It is created right after a show method assigns remoteView, so views
     * records the layout of that program.
     */
    private class loadImageTask extends AsyncTask<Void, Void, Bitmap> {
        Context context;
        String imageUrl;
        // The views of the program whose image this is; a later show call replaces them.
        RemoteViews views = remoteView;
        public loadImageTask(Context context, String imageUrl){
            this.context = context;
            this.imageUrl=imageUrl;
        }
        protected Bitmap doInBackground(Void... param) {
            Bitmap image = null;
            // If the notification was hidden before the task began, nothing is downloaded and null
            // is returned.
            if(notificationShown){
                try {
                    URL url = new URL(imageUrl);
                    InputStream inputStream = url.openStream();
                    image = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                    // The remote controller gets the image only if no newer show call has replaced
                    // remoteView in the meantime.
                    if (views == remoteView) {
                        mRemoteController.updateImage(image);
                    }
                } catch (MalformedURLException e) {
                    // A malformed URL or a failed read is printed, and the task still returns null
                    // and goes on to onPostExecute.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return image;
        }

        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // Rechecked because the notification may have been hidden during the download, and
            // posting now would bring it back. An image for an earlier program is dropped.
            if(notificationShown && views == remoteView){
                try {
                    // With a null result the thumbnails stay as they were, but the notification is
                    // still posted again.
                    if(result!=null ){
                        shortRemoteView.setImageViewBitmap(R.id.thumbnail,result);
                        remoteView.setImageViewBitmap(R.id.thumbnail,result);
                    }
                    showNotification(context);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Needs textNbuttons to have set the builder for this SDK level. Before Jelly Bean there is no
     * expanded view, so the big layout itself becomes the content view. From Jelly Bean on, the
     * compact layout is the collapsed view and the big one the expanded view.
     */
    private void showNotification(Context context){
        Notification not;
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            not = builder.build();
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                not.contentView = shortRemoteView;
                not.bigContentView = remoteView;
            } else {
                not.contentView = remoteView;
            }
        }else{
            not=newBuilder.build();
            not.contentView = shortRemoteView;
            not.bigContentView = remoteView;
        }

        // Show Notification
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Uses the same id each time, so this replaces any notification already shown rather than
        // adding a second one.
        notificationManager.notify(NOTIFICATION_ID, not);
    }


}
