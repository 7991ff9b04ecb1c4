/*
 * Schedules a daily repeating alarm per program that broadcasts back to this receiver, which posts
 * a "program about to start" notification when the current weekday matches the program's type. The
 * ids of programs with reminders are kept as a string set under "not_list" in the "shared_pref"
 * preferences. setReminder, deleteReminder, checknUpdateReminders and clearAllAlams each change
 * the alarms and that stored set together, so the set names the programs that have alarms. Every
 * alarm uses request code 1001 and its program id as the intent action, and removeAlarm rebuilds
 * that same intent to cancel it. deletePinnedStatusObjects works apart from the alarms, removing
 * one entry from a notify list held on the AppState startup object.
 */
package com.velritra.radio.media;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dr.objects.NotifyObj;
import com.velritra.radio.R;
import com.velritra.radio.activity.HomeActivity;
import com.velritra.radio.objects.AppState;
import com.velritra.radio.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ReminderHandler extends BroadcastReceiver {

    public static final String TAG = Utils.makeLogTag(ReminderHandler.class);
    public ReminderHandler() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d(TAG,"Got On Receive");
        // Both extras are put on the intent by setAlarm; the alarm's action is the program id.
        String pType = intent.getStringExtra("lr_type");
        String pName = intent.getStringExtra("lr_name");

        // The alarm fires every day, so the day is filtered here by the show's days: type "1"
        // notifies only on Saturday, type "2" only on Sunday, and type "0" only on other days.
        if(pType.equals("1"))
        {
            if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
                sendNotification(context, pName);
        }
        else if(pType.equals("2"))
        {
            if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
                sendNotification(context, pName);
        }
        else if (pType.equals("0"))
        {
            // isWeekend is false only from Monday to Friday, so type "0" programs are reminded on
            // weekdays.
            if(!isWeekend())
                sendNotification(context, pName);

        }


    }

    /**
     * Builds and posts the reminder for one program; tapping it opens HomeActivity.
     */
    private void sendNotification(final Context context, String pName) {

        NotificationManager mNotificationManager =
                (NotificationManager) context
                        .getSystemService(context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(context, HomeActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing HomeActivity to the front instead of
        // stacking a new one on top of it.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        PendingIntent intent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_ONE_SHOT);



        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context).setSmallIcon(R.drawable.not_icon).setContentTitle("8K Radio").setStyle(new NotificationCompat.BigTextStyle().bigText("8K Radio " +pName+" is about to start in few minutes")).setContentText("8K Radio " +pName+" is about to start in few minutes");

        mBuilder.setContentIntent(intent);

        Notification notification = mBuilder.build();
        notification.flags += Notification.FLAG_AUTO_CANCEL;
        // The fixed id 1000 means a later reminder replaces one that is still showing.
        mNotificationManager.notify(1000,notification );

    }
    private boolean isWeekend()
    {
        Calendar calendar = Calendar.getInstance();

        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY  )
        {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Schedules the program's alarm and records its id in the stored set; pStartTime is a
     * millisecond timestamp string.
     */
    public static void setReminder(Context context, String pId, String pType, String pName, String pStartTime)
    {

        SharedPreferences prefs = context.getSharedPreferences("shared_pref", Context.MODE_PRIVATE);

        Set<String> reminder_prog =  prefs.getStringSet("not_list",null);

        // Work on a copy: the set returned by SharedPreferences must not be modified
        if(reminder_prog ==null)
            reminder_prog = new HashSet<String>();
        else
            reminder_prog = new HashSet<String>(reminder_prog);

        // The alarm is set even when the id is already stored, so calling again reschedules it:
        // the matching PendingIntent gets the new extras and replaces the earlier alarm.
        ReminderHandler.setAlarm(context, pId, pType, pName, pStartTime);

        // Preferences are written only when the id is new, so a repeated call leaves the set
        // unchanged.
        if(!reminder_prog.contains(pId)) {
            reminder_prog.add(pId);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putStringSet("not_list", reminder_prog);
            editor.commit();
        }

    }
    /**
     * Reports whether the id is in the stored set; with no set stored yet, no reminder exists.
     */
    public static boolean isRemainderExists(Context context, String pId)
    {

        SharedPreferences prefs = context.getSharedPreferences("shared_pref", Context.MODE_PRIVATE);

        Set<String> reminder_prog =  prefs.getStringSet("not_list",null);

        if(reminder_prog  == null)
            return false;

        return  reminder_prog.contains(pId);

    }


    /**
     * Arms a daily RTC_WAKEUP alarm five minutes before the given start time.
     */
    private static void setAlarm(Context context, String pId, String pType, String pName, String pStartTime)
    {


        AlarmManager am = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
        // Remind five minutes before the program starts
        Date reminderDate = new Date(Long.parseLong(pStartTime)-300000L);


        Calendar cal = Calendar.getInstance();
        cal.setTime(reminderDate);
        Log.d(TAG,"Program Time: "+cal.getTime().toString());

        // Example: start 09:00 today and now 10:00 gives a reminder at 08:55, which is before now,
        // so one day is added and the first alarm is 08:55 tomorrow, then every 24 hours.
        long  tInMillis = cal.getTimeInMillis();


        if(cal.before(Calendar.getInstance())) {
            tInMillis += AlarmManager.INTERVAL_DAY;
        }

        Date alarmDate = new Date(tInMillis);

        Log.d(TAG,"Setting Reminder: "+alarmDate.toString());

        Intent alarmIntent = new Intent(context, ReminderHandler.class);
        // The action makes each program's PendingIntent distinct even though all use request code
        // 1001, since extras play no part in matching intents.
        alarmIntent.setAction(pId);
        alarmIntent.putExtra("lr_type", pType);
        alarmIntent.putExtra("lr_id", pId);
        alarmIntent.putExtra("lr_name", pName);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1001, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // A repeating alarm fires every day; onReceive drops the days that don't match the type.
        am.setRepeating(AlarmManager.RTC_WAKEUP, tInMillis, AlarmManager.INTERVAL_DAY,pendingIntent);

    }

    /**
     * Cancels the alarm first, then removes the id from the stored set; with no set stored, only
     * the alarm is cancelled.
     */
    public static void deleteReminder(Context context, String pId)
    {

        removeAlarm(context,pId);

        SharedPreferences prefs = context.getSharedPreferences("shared_pref", Context.MODE_PRIVATE);

        Set<String> reminder_prog =  prefs.getStringSet("not_list",null);

        if(reminder_prog !=null) {
            // Work on a copy: the set returned by SharedPreferences must not be modified
            reminder_prog = new HashSet<String>(reminder_prog);
            reminder_prog.remove(pId);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putStringSet("not_list", reminder_prog);
            editor.commit();
        }
    }

    private static void removeAlarm(Context context , String pId)
    {
        Intent intent = new Intent(context, ReminderHandler.class);
        intent.setAction(pId);

        // Same class, action and request code as in setAlarm, so this matches the scheduled
        // PendingIntent and cancel removes that alarm.
        PendingIntent sender = PendingIntent.getBroadcast(context, 1001, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
        alarmManager.cancel(sender);


    }

    public static void clearAllAlams(Context context, ArrayList<NotifyObj> reminders)
    {

        SharedPreferences prefs = context.getSharedPreferences("shared_pref", Context.MODE_PRIVATE);

        Set<String> reminder_prg =  prefs.getStringSet("not_list",null);

        if(reminder_prg !=null) {

            // A list copy gives the ids an index order, since deleteReminder rewrites the stored
            // set on each call.
            List<String> programs = new ArrayList<String>(reminder_prg);

            boolean hasItems = programs.size() > 0 ? true : false;

            if(hasItems)
            {
                for (int j = 0; j < reminder_prg.size(); j++) {
                    ReminderHandler.deleteReminder(context,programs.get(j));
                }
                // After each id has been removed one by one, the whole key is dropped.
                SharedPreferences.Editor editor = prefs.edit();
                editor.remove("not_list");
                editor.commit();
            }

        }

    }

    /**
     * Converts each reminder's start time to a time today, arms alarms for new ids, cancels those
     * no longer listed, and stores exactly the listed ids.
     */
    public static void checknUpdateReminders(Context context, ArrayList<NotifyObj>  reminders)
    {
        int i=0;

        SharedPreferences prefs = context.getSharedPreferences("shared_pref", Context.MODE_PRIVATE);

        Set<String> reminder_prg =  prefs.getStringSet("not_list",null);

        // Work on a copy: the set returned by SharedPreferences must not be modified
        if(reminder_prg ==null)
            reminder_prg = new HashSet<String>();
        else
            reminder_prg = new HashSet<String>(reminder_prg);

        for (i = 0; i < reminders.size(); i++) {
            // The start time arrives in seconds; it goes through Utils.getLocalmillis as
            // milliseconds and back to seconds.
            long local_sec =  Utils.getLocalmillis(Long.parseLong(reminders.get(i).getStartTime()) * 1000) / 1000;

            long hours = (int) local_sec / 3600;
            // Example: local_sec 32700 gives hours 9, minutes 545 % 60 = 5 and seconds 0, so the
            // calendar is set to 09:05:00 today.
            long minutes = ((int) (local_sec / 60)) % 60;
            long seconds = (int) local_sec % 60;

            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, (int) hours);
            cal.set(Calendar.MINUTE, (int) minutes);
            cal.set(Calendar.SECOND, (int) seconds);


            // Stored back as a millisecond string, the form setAlarm parses; the milliseconds of
            // now are kept.
            reminders.get(i).setStartTime(""+cal.getTimeInMillis());
        }

        Set<String> updateReminders = new HashSet<String>();



        for (i = 0; i < reminders.size(); i++) {

            if (!reminder_prg.contains(reminders.get(i).getProgramId())) {
                // Only ids not yet stored get a new alarm; ids already stored keep their existing
                // alarm.
                ReminderHandler.setAlarm(context,reminders.get(i).getProgramId(), reminders.get(i).getProgramType(), reminders.get(i).getProgramName(),reminders.get(i).getStartTime());
                updateReminders.add(reminders.get(i).getProgramId());
            }
            else
            {

                // Removed here so that the cancel loop below leaves this id's alarm alone.
                reminder_prg.remove(reminders.get(i).getProgramId());
                updateReminders.add(reminders.get(i).getProgramId());
            }
        }
        // Whatever is left is no longer in the list and gets cancelled
        Iterator it = reminder_prg.iterator();
        while (it.hasNext())
            ReminderHandler.removeAlarm(context, (String) it.next());

        // Stored also when the list is empty but ids were cancelled above, so they are dropped.
        if(updateReminders.size() > 0 || reminder_prg.size() > 0) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putStringSet("not_list", updateReminders);
            editor.commit();
        }
    }

    /**
     * Removes the first entry with nObj's program id from the live notify list when pType is the
     * live type string resource, otherwise from the on-demand list.
     */
    public static void deletePinnedStatusObjects(Context context,NotifyObj nObj, String pType)
    {
        if(pType.equals(context.getString(R.string.live_prog_type)))
        {
            if(AppState.getStartUpObject().getCustomerStatus() != null && AppState.getStartUpObject().getCustomerStatus().getLrNotify() != null) {

                for (int k = 0; k < AppState.getStartUpObject().getCustomerStatus().getLrNotify().size(); k++) {
                    if (AppState.getStartUpObject().getCustomerStatus().getLrNotify().get(k).getProgramId().equals(nObj.getProgramId())) {
                        AppState.getStartUpObject().getCustomerStatus().getLrNotify().remove(k);
                        // break stops the loop right after remove, so the shifted indexes are
                        // never used.
                        break;
                    }
                }
            }
        }
        else
        {
            if(AppState.getStartUpObject().getCustomerStatus().getOdNotify() != null) {
                for (int k = 0; k < AppState.getStartUpObject().getCustomerStatus().getOdNotify().size(); k++) {
                    if (AppState.getStartUpObject().getCustomerStatus().getOdNotify().get(k).getProgramId().equals(nObj.getProgramId())) {
                        AppState.getStartUpObject().getCustomerStatus().getOdNotify().remove(k);
                        break;
                    }
                }
            }

        }
    }
}
