/*
 * Static helpers for the rest of the app: base URLs, the stored registration id, network state,
 * bitmap blurring and gradient overlays, time formatting and UTC conversion, app-private file
 * paths, and the pinned-program lists kept in the start-up object. None of the methods keep state
 * between calls except through the SharedPreferences file named by Commons.SHARED_PREF and the
 * shared start-up object. getUTCmillis and getLocalmillis both build on getTimeZoneOffset, and the
 * file and delete helpers build on the two directory lookups.
 */
package com.velritra.radio.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;

import com.dr.objects.LRScheduleObj;
import com.dr.objects.NotifyObj;
import com.dr.objects.OnDemandCategoryObj;
import com.dr.objects.RJsObj;
import com.velritra.radio.R;
import com.velritra.radio.media.ReminderHandler;
import com.velritra.radio.objects.AppState;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.sql.Time;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class Utils {
    /**
     * makeLogTag gives this tag the value "MyVelritra: Utils".
     */
    public static final String TAG = makeLogTag(Utils.class);
    /**
     * The pattern gives 12-hour times such as "03:05 PM" in the default time zone.
     * SimpleDateFormat holds mutable state, and this one instance is shared by every caller.
     */
    private static DateFormat formatter = new SimpleDateFormat("hh:mm a");
    private static DateFormat minsFormatter = new SimpleDateFormat("mm:ss");

    public static String getUrl(Context context) {
        return getUrl(context, false);
    }

    public static String getWebUrl(Context context) {
        return getUrl(context, true);
    }

    /**
     * The trailing "/" lets callers append a path without adding their own separator.
     */
    private static String getUrl(Context context, boolean isWeb) {
        return isWeb ? context.getString(R.string.web_url) + "/" : context.getString(R.string.service_url) + "/";
    }

    /**
     * @param context : Application context
     * @return registration id, or empty string if there is no existing
     * registration id.
     */
    public static String getRegistrationId(Context context) {
        // An empty result tells the caller that no usable registration id exists, either because
        // none is stored or because it was saved under a different app version.
        final SharedPreferences sprefs = context.getSharedPreferences(Commons.SHARED_PREF, Context.MODE_PRIVATE);

        String registrationId = sprefs.getString(Commons.REGISTRATION_ID, "");

        if (registrationId.isEmpty()) {
            return "";
        }

        // Integer.MIN_VALUE is the default, so a missing stored version does not match the current
        // version code and the id is treated as stale.
        int registeredVersion = sprefs.getInt(Commons.APP_VERSION, Integer.MIN_VALUE);

        int currentVersion = getAppVersion(context);

        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * Reads versionCode for this app's own package; a NameNotFoundException is rethrown unchecked,
     * so callers do not handle it.
     */
    public static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static boolean isNetAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nif = connectivityManager.getActiveNetworkInfo();
        // No active network gives null and so false; a network that is still connecting counts as
        // available.
        return nif != null && nif.isConnectedOrConnecting();
    }

    public static String makeLogTag(Class cls) {
        return "MyVelritra: " + cls.getSimpleName();
    }

    /**
     * Being synchronized on the class lets only one blur run at a time. extractThumbnail
     * center-crops the source to 100×100 before blurring, which keeps the work small.
     */
    public synchronized static Bitmap scaleDownAndBlur(Bitmap sour, Context context) {
        Bitmap extractThumbnail = ThumbnailUtils.extractThumbnail(sour, 100, 100);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        boolean compress = extractThumbnail.compress(Bitmap.CompressFormat.PNG, 100, bos);
        // If PNG compression fails, the thumbnail itself is blurred in place instead of a decoded
        // copy.
        Bitmap decodeStream = extractThumbnail;

        if (compress) {
            decodeStream = BitmapFactory.decodeStream(new ByteArrayInputStream(bos.toByteArray()));
        }
        RenderScript rs = RenderScript.create(context);

        // The input allocation is backed by decodeStream, and copyTo later writes the blurred
        // pixels back into that same bitmap.
        Allocation input = Allocation.createFromBitmap(rs, decodeStream, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        Allocation output = Allocation.createTyped(rs, input.getType());

        // U8_4 matches 4-byte-per-pixel bitmaps such as ARGB_8888.
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        // ScriptIntrinsicBlur accepts radii above 0 and up to 25, so 20 is a strong blur inside
        // that range.
        script.setRadius(20f);
        script.setInput(input);
        script.forEach(output);
        output.copyTo(decodeStream);
        // The allocations, script and RenderScript context are native resources created on each
        // call, so they are released before returning.
        input.destroy();
        output.destroy();
        script.destroy();
        rs.destroy();

        return decodeStream;
    }

    /**
     * LayerDrawable draws in array order: the photo at the bottom, then a gradient from
     * transparent_black at the top fading to fully transparent at the bottom.
     */
    public static Drawable getDrawableWithLinearGradient(Bitmap photo, Context context) {
        Drawable[] array = new Drawable[2];

        array[0] = new BitmapDrawable(context.getResources(), photo);

        int[] colors = {context.getResources().getColor(R.color.transparent_black), context.getResources().getColor(android.R.color.transparent)};

        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);

        array[1] = gradientDrawable;

        return new LayerDrawable(array);
    }

    /**
     * Both arguments are epoch milliseconds as decimal text; non-numeric text throws
     * NumberFormatException. Example output: "03:00 PM to 04:30 PM".
     */
    public static String getStartEndTimeString(String strStartTime, String strEndTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.parseLong(strStartTime));

        String strToReturn = formatter.format(calendar.getTime()) + " to ";
        calendar.setTimeInMillis(Long.parseLong(strEndTime));
        strToReturn += formatter.format(calendar.getTime());
        return strToReturn;
    }

    /**
     * Example: 3,725,000 ms gives hours 1 and a remainder of 125,000, so minutes 2 and seconds 5,
     * giving "1:2:05". Minutes are not zero-padded, and hours are left out under one hour, so
     * 65,000 ms gives "1:05".
     */
    public static String milliSecondsToTimer(long millis) {
        String strToReturn = "";

        int hours = (int) (millis / (1000 * 60 * 60));
        long milliSeconds = millis % (1000 * 60 * 60);
        int minutes = (int) milliSeconds / (60 * 1000);
        int seconds = (int) (milliSeconds % (60 * 1000) / 1000);

        if (hours > 0) {
            strToReturn += hours + ":";
        }
        strToReturn += minutes + ":";
        if (seconds < 10) {
            strToReturn += "0" + seconds;
        } else {
            strToReturn += seconds + "";
        }
        return strToReturn;
    }

    /**
     * Any failure, such as a missing file, returns null; decodeStream also returns null for data
     * it cannot decode.
     */
    public static Bitmap getImageBitmap(Context context, String fileName) {
        try {
            File f = getInternalImageFile(context, fileName);
            FileInputStream fi = new FileInputStream(f);
            Bitmap b = BitmapFactory.decodeStream(fi);
            fi.close();
            return b;
        } catch (Exception e) {
            return null;
        }
    }

    public static File getInternalMusicFile(Context context, String fileName) {

        ContextWrapper cw = new ContextWrapper(context);

        // app-private directory for media files
        File directory = cw.getDir(Commons.MEDIA_FOLDER, Context.MODE_PRIVATE);

        return new File(directory, fileName);
    }

    public static File getInternalImageFile(Context context, String fileName) {
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir(Commons.IMAGE_FOLDER, Context.MODE_PRIVATE);
        return new File(directory, fileName);
    }

    /**
     * The result of delete is ignored, so a missing file causes no error.
     */
    public static void deleteImageFile(Context context, String fileName) {
        File destFile = Utils.getInternalImageFile(context, fileName);
        destFile.delete();
    }

    public static void deleteMediaFile(Context context, String fileName) {
        File destFile = Utils.getInternalMusicFile(context, fileName);
        destFile.delete();
    }

    /**
     * mediaType decides the type of obj: when it equals the live_prog_type string, obj must be an
     * LRScheduleObj, and otherwise an OnDemandCategoryObj; a mismatch throws ClassCastException.
     * Each call appends a new entry without checking for an existing pin, so calling twice pins
     * the program twice.
     */
    public static void updatePins(Context cxt,
                                  String reminderStatus, Object obj, String mediaType) {
        NotifyObj notify = new NotifyObj();
        notify.setStatus("1");

        //We use StartUp Object as static snapshot of pinned objects.
        notify.setReminderId(reminderStatus);
        if (mediaType.equals(cxt.getString(R.string.live_prog_type))) {
            LRScheduleObj scheduleObj = (LRScheduleObj) obj;

            notify.setProgramId(scheduleObj.getId());
            notify.setProgramName(scheduleObj.getProgramName());
            notify.setProgramType(scheduleObj.getProgramType());
            notify.setStartTime(scheduleObj.getStartTime());

            // Without a customer status yet (a show opened from a link before the start-up) only
            // the reminder is scheduled.
            if (AppState.getStartUpObject().getCustomerStatus() != null) {
                if (AppState.getStartUpObject().getCustomerStatus().getLrNotify() == null) {
                    AppState.getStartUpObject().getCustomerStatus().setLrNotify(new ArrayList<NotifyObj>());
                }

                AppState.getStartUpObject().getCustomerStatus().getLrNotify().add(notify);
            }
            // The reminder is scheduled even when the entry could not be added to the list.
            ReminderHandler
                    .setReminder(cxt, scheduleObj.getId(), scheduleObj.getProgramType(), scheduleObj.getProgramName(), scheduleObj.getStartTime());
        } else {
            // Unlike the live branch, this branch does not check for a missing customer status and
            // schedules no reminder.
            OnDemandCategoryObj odObj = (OnDemandCategoryObj) obj;
            notify.setProgramId(odObj.getId());
            notify.setProgramName(odObj.getName());
            // The list is created on first use so that add has a target.
            if (AppState.getStartUpObject().getCustomerStatus().getOdNotify() == null) {
                AppState.getStartUpObject().getCustomerStatus().setOdNotify(new ArrayList<NotifyObj>());
            }
            AppState.getStartUpObject().getCustomerStatus().getOdNotify().add(notify);
        }
    }

    /**
     * Returns minutes east of UTC. Example: a raw offset of 19,800,000 ms gives 330. The DST
     * saving is added while daylight saving time is in effect.
     */
    public static int getTimeZoneOffset() {
        TimeZone tz = TimeZone.getDefault();//your time zone
        int rawOffset = tz.getRawOffset();
        // Example: a raw offset of −18,000,000 ms is −300 minutes, and with 60 DST minutes the
        // method returns −240 in summer.
        int dstMinutes = (tz.getDSTSavings()) / (1000 * 60);
        tz.useDaylightTime();

        if (tz.inDaylightTime(new Date())) {
            return ((rawOffset / (1000 * 60)) + dstMinutes);
        } else {
            return (rawOffset / (1000 * 60));
        }
    }

    /**
     * Uses the offset in effect now rather than at fromTime. With an offset of 330, a fromTime of
     * 0 gives −19,800,000.
     */
    public static long getUTCmillis(long fromTime) {
        return fromTime - (Utils.getTimeZoneOffset() * 60 * 1000);
    }

    public static long getLocalmillis(long toTime) {
        return toTime + (Utils.getTimeZoneOffset() * 60 * 1000);
    }

    /**
     * On the first call the current time is stored and false is returned. After that, true is
     * returned once a week has passed since the stored time. This method never rewrites a stored
     * time, so it keeps returning true until that key is changed elsewhere.
     */
    public static boolean isCheckUpdateTime(Context cxt) {
        SharedPreferences sprefs = cxt.getSharedPreferences(Commons.SHARED_PREF,
                Context.MODE_PRIVATE);
        boolean isVersionCHeckTime = false;
        SharedPreferences.Editor editor = sprefs.edit();
        if (sprefs.contains(Commons.APP_LAST_VERSION_UPDATE)) {
            long lastUpdateTime = sprefs.getLong(Commons.APP_LAST_VERSION_UPDATE, 0);
            long currentTime = System.currentTimeMillis();
            // one week in milliseconds
            long nextCheckTime = lastUpdateTime + DateUtils.WEEK_IN_MILLIS;
            if (currentTime >= nextCheckTime) {
                isVersionCHeckTime = true;
            } else {
                isVersionCHeckTime = false;
            }
        } else {
            // commit writes synchronously, so the start time is saved before this method returns.
            editor.putLong(Commons.APP_LAST_VERSION_UPDATE, System.currentTimeMillis()).commit();
        }

        return isVersionCHeckTime;
    }

    /**
     * showTime is epoch milliseconds as text; true means the current moment is later than that
     * instant.
     */
    public static boolean isProgramExceeds(String showTime) {
        Calendar calendar = Calendar.getInstance();
        Date currentTime = calendar.getTime();

        calendar.setTimeInMillis(Long.parseLong(showTime));
        Date showTimeDate = calendar.getTime();

        if (currentTime.after(showTimeDate)) {
            return true;
        }

        Time current = new Time(currentTime.getTime());
        Time program = new Time(showTimeDate.getTime());

        if (current.after(program)) {
            return true;
        }

        return false;
    }

    public static void finishActivity(Activity act) {
        // finishAfterTransition exists only from API 21, where it plays the exit transition before
        // finishing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //Call new method added in v21
            act.finishAfterTransition();
        } else {
            act.finish();
        }
    }

    /**
     * Example: names A, B, C give "A, B & C"; A, B give "A & B"; a single A gives "A"; a null or
     * empty list gives "".
     */
    public static String mergeRjs(List<RJsObj> rjslist) {
        String strToReturn = "";
        if (rjslist != null && !rjslist.isEmpty()) {
            if (rjslist.size() > 2) {
                for (int j = 0; j < rjslist.size(); j++) {
                    if (j == (rjslist.size() - 1)) {
                        strToReturn += rjslist.get(j).getName();
                    } else if (j == (rjslist.size() - 2)) {
                        strToReturn += rjslist.get(j).getName() + " & ";
                    } else {
                        strToReturn += rjslist.get(j).getName() + ", ";
                    }
                }
            } else {
                for (int i = 0; i < rjslist.size(); i++) {
                    if (i == (rjslist.size() - 1)) {
                        strToReturn += rjslist.get(i).getName();
                    } else {
                        strToReturn += rjslist.get(i).getName() + " & ";
                    }
                }
            }
        }
        return strToReturn;
    }

    /**
     * Codes "0", "1" and "2" map to weekday ranges, and any other code gives "". Each result ends
     * with an open parenthesis and a space. A null argument throws NullPointerException in the
     * switch.
     */
    public static String getShowDays(String showDays) {
        String strToReturn = "";
        switch (showDays) {
            case "0":
                strToReturn += "Mon - Fri ( ";
                break;
            case "1":
                strToReturn += "Sat ( ";
                break;
            case "2":
                strToReturn += "Sun ( ";
                break;
        }

        return strToReturn;
    }

    /**
     * Densities not listed, such as DENSITY_HIGH, fall back to "m". DENSITY_XXHIGH and
     * DENSITY_XXXHIGH both map to "h".
     */
    public static String getStringForDensity(int density) {
        String dpi = "m";
        switch (density) {
            case DisplayMetrics.DENSITY_MEDIUM:
                dpi = "l";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                dpi = "m";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                dpi = "h";
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                dpi = "h";
                break;
        }
        return dpi;
    }
}
