package com.velritra.radio.network;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

/**
 * Receives the GCM push and hands it to {@link GcmIntentService}, holding a partial wake lock
 * until the service calls {@link #completeWakefulIntent(Intent)}.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

    private static final String EXTRA_WAKE_LOCK_ID = "com.velritra.radio.wakelockid";

    /** Wake locks held for started services, by the id put into their intent. */
    private static final SparseArray<PowerManager.WakeLock> mActiveWakeLocks = new SparseArray<>();
    private static int mNextId = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(),
                GcmIntentService.class.getName());
        intent.setComponent(comp);
        synchronized (mActiveWakeLocks) {
            int id = mNextId++;
            intent.putExtra(EXTRA_WAKE_LOCK_ID, id);
            if (context.startService(intent) != null) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        "velritra:gcm");
                wl.setReferenceCounted(false);
                wl.acquire(60 * 1000);
                mActiveWakeLocks.put(id, wl);
            }
        }
        setResultCode(Activity.RESULT_OK);
    }

    /**
     * Releases the wake lock taken for this intent. Returns false when the intent carries no
     * wake lock or it was already released.
     */
    public static boolean completeWakefulIntent(Intent intent) {
        int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
        if (id == 0) {
            return false;
        }
        synchronized (mActiveWakeLocks) {
            PowerManager.WakeLock wl = mActiveWakeLocks.get(id);
            if (wl == null) {
                return false;
            }
            wl.release();
            mActiveWakeLocks.remove(id);
            return true;
        }
    }
}
