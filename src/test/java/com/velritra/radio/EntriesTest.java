package com.velritra.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dr.objects.LRScheduleObj;
import com.velritra.radio.activity.HomeActivity;
import com.velritra.radio.activity.LRDetailsActivity;
import com.velritra.radio.activity.OnDemandDetailsActivity;
import com.velritra.radio.activity.SplashActivity;
import com.velritra.radio.activity.WebViewActivity;
import com.velritra.radio.database.ViewsDBHander;
import com.velritra.radio.media.MediaService;
import com.velritra.radio.media.NotificationHandler;
import com.velritra.radio.network.GcmIntentService;
import com.velritra.radio.util.Installation;
import com.velritra.radio.util.Utils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The entries that Android itself starts (issue 9), each started as Android starts it: the launcher (push
 * registration, version check), a VIEW intent resolved through the manifest (VelriTra deep links), a GCM RECEIVE
 * broadcast (push), leaving the screen while playing (playback notification) and MEDIA_BUTTON broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EntriesTest {

    /**
     * Base address of the audio files the server serves; tests pass full file addresses under it
     * to AppHost.registerMedia so that the player can prepare them.
     */
    static final String AUDIO = "http://127.0.0.1:18600/files/audio/";
    /**
     * One week in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000. Tests store the last
     * version check as now minus WEEK minus 60000, a week and a minute ago, so the update interval
     * has passed with a minute to spare.
     */
    private static final long WEEK = 604800000L;

    /**
     * Runs once before the class's tests, because every address the helpers open and every answer
     * they wait for comes from this server; tests that stop it restart it in a finally block so
     * the next test still finds it up.
     */
    @BeforeClass
    public static void startServer() {
        AppHost.startServer();
    }

    /**
     * The app's private preferences file, where tests read the push registration id, the app
     * version and the time of the last version check, and write that time back to force a check.
     */
    static SharedPreferences prefs() {
        return AppHost.app().getSharedPreferences("shared_pref", Context.MODE_PRIVATE);
    }

    /**
     * Starts whatever activity the manifest declares as launcher, found through the package
     * manager as the home screen finds it, rather than naming SplashActivity directly.
     */
    static SplashActivity launcher() {
        return AppHost.launch(AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName()));
    }

    /**
     * Counts only a showing dialog that contains the demo's Skip view, so an update alert shown
     * first does not satisfy it; the answer comes from AppHost.waitFor polling the condition.
     */
    static boolean demoShows() {
        return AppHost.waitFor(() -> {
            Dialog d = AppHost.latestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.demo_skip) != null;
        });
    }

    /**
     * A first-run start: after Skip the splash has started Home, and AppHost.launchNext turns that
     * started intent into a running HomeActivity; the assert fails the test if the demo never
     * shows.
     */
    static HomeActivity openHome() {
        SplashActivity splash = launcher();
        assertTrue("demo", demoShows());
        AppHost.latestDialog().findViewById(R.id.demo_skip).performClick();
        return AppHost.launchNext(splash);
    }

    /** Opens the app's link to this place (the fragment of the address). */
    static <T extends Activity> T openLink(String fragment) {
        return open("http://127.0.0.1:18600/web/#" + fragment);
    }

    /** Opens the address as a browser hands it on (a VIEW intent that the manifest resolves); what VelriTra opened. */
    static <T extends Activity> T open(String address) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
        // resolveActivity with no flags picks the activity whose manifest intent filter matches
        // the address; setting its class explicitly lets AppHost.launch build exactly that
        // activity, as the system would after resolving.
        ActivityInfo target = AppHost.app().getPackageManager().resolveActivity(view, 0).activityInfo;
        view.setClassName(target.packageName, target.name);
        // Returns the activity that the link handler starts next, not the handler itself; a
        // reset-password link, for example, yields WebViewActivity.
        return AppHost.launchNext(AppHost.launch(view));
    }

    /** The activity that the given one opens once the server has answered, launched. */
    static <T extends Activity> T awaitNext(Activity from) {
        // peekNextStartedActivity only looks, leaving the intent queued for launchNext to take;
        // this suits screens started after a server reply instead of during launch.
        assertTrue("next screen", AppHost.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
        return AppHost.launchNext(from);
    }

    /** The deep link's program playing on its category's screen. */
    static OnDemandDetailsActivity playFromLink(String fragment) {
        // Two hops: the link's handler opens the category screen once the server answers, and that
        // screen then plays the program the link names; a fragment in container_player marks
        // playback.
        OnDemandDetailsActivity category = awaitNext(openLink(fragment));
        assertTrue("playing", AppHost.waitFor(() -> category.getSupportFragmentManager()
                .findFragmentById(R.id.container_player) != null));
        return category;
    }

    /**
     * Text of the latest toast as AppHost.describe renders its view, trimmed; null when no toast
     * has been shown.
     */
    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : AppHost.describe(toast.getView()).trim();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The playback notification's expanded view as the system draws it, or null when none is posted. */
    private static View playbackNotification() {
        // Inflates the big RemoteViews of the notification posted under NotificationHandler's id
        // into a throwaway FrameLayout parent, giving a real view tree for findViewById and
        // describe; inflating on each call reflects the latest update.
        Notification n = shadowOf(notifications()).getNotification(NotificationHandler.NOTIFICATION_ID);
        return n == null ? null : n.bigContentView.apply(AppHost.app(), new FrameLayout(AppHost.app()));
    }

    /**
     * The drawable resource the image was created from, so tests compare icons by R.drawable id
     * instead of by pixels.
     */
    private static int image(View view, int id) {
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The broadcast a headset key produces; the action argument lets tests send a key-down alone
     * and check that only key-ups are acted on.
     */
    private static void mediaButton(int action, int keyCode) {
        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
    }

    /** The installed app is older than the version that the radio server names. */
    private static void olderInstalled() {
        // Lowers the versionName Robolectric reports for this package to 0.9, so the version the
        // server names counts as newer and the check offers the update.
        shadowOf(AppHost.app().getPackageManager()).getInternalMutablePackageInfo(AppHost.app().getPackageName()).versionName = "0.9";
    }

    /**
     * Waits for the DialogFragment the splash adds under the tag app_last_version_update, the same
     * name as the preference key, and returns its AlertDialog for reading the message and clicking
     * buttons.
     */
    private static AlertDialog updateDialog(SplashActivity splash) {
        assertTrue("update dialog", AppHost.waitFor(() ->
                splash.getSupportFragmentManager().findFragmentByTag("app_last_version_update") != null));
        return (AlertDialog) ((DialogFragment) splash.getSupportFragmentManager()
                .findFragmentByTag("app_last_version_update")).getDialog();
    }

    /** A push message as GCM delivers it: a RECEIVE broadcast with the message's data as extras. */
    private static void push(String deviceId, String... data) {
        // The RECEIVE action with the package as category is what GCM broadcasts, and deviceId
        // decides whether the message is meant for this device.
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(AppHost.app().getPackageName());
        gcm.putExtra("deviceId", deviceId);
        // data holds name, value pairs, so its length must be even: ("message", "Hi",
        // "odCategoryId", "12") puts two extras, while an odd length throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < data.length; i += 2) {
            gcm.putExtra(data[i], data[i + 1]);
        }
        AppHost.app().sendBroadcast(gcm);
    }

    /** The push notification once GcmIntentService has handled the message and released its wake lock. */
    private static Notification pushNotification(String text) {
        // Both conditions must hold at once: the text matches, so an earlier notification under
        // the same id does not count, and the latest wake lock is released, meaning
        // GcmIntentService has finished with this message.
        assertTrue("push handled", AppHost.waitFor(() -> {
            Notification n = shadowOf(notifications()).getNotification(GcmIntentService.NOTIFICATION_ID);
            return n != null && text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))
                    && !ShadowPowerManager.getLatestWakeLock().isHeld();
        }));
        return shadowOf(notifications()).getNotification(GcmIntentService.NOTIFICATION_ID);
    }

    /**
     * Sends the content PendingIntent as a tap would; Robolectric records the resulting start on
     * the application, where getNextStartedActivity takes it. A cancelled intent is rethrown
     * unchecked so the test fails at once.
     */
    private static Intent tap(Notification notification) {
        try {
            notification.contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
        return shadowOf(AppHost.app()).getNextStartedActivity();
    }

    // ---- SplashActivity (job 1) ----

    /** First run: the push id is stored with the app version; the update interval's first call only starts it. */
    @Test
    public void firstRunRegistersForPushAndOnlyStartsTheUpdateInterval() {
        // Taken before the launch, so a stored check time at or after it must have come from this
        // run.
        long before = System.currentTimeMillis();
        SplashActivity splash = launcher();
        assertTrue("demo after the start-up", demoShows());
        // Registration finishes in the background, so the test polls until an id is stored before
        // checking that it is prefixed by the sender id from resources and a colon, with the app
        // version stored beside it.
        assertTrue(AppHost.waitFor(() -> !Utils.getRegistrationId(splash).isEmpty()));
        assertTrue(prefs().getString("registration_id", "").startsWith(splash.getString(R.string.google_sender_id) + ":"));
        assertEquals(Utils.getAppVersion(splash), prefs().getInt("app_version", 0));
        assertTrue(prefs().getLong("app_last_version_update", 0) >= before);
        assertNull(splash.getSupportFragmentManager().findFragmentByTag("app_last_version_update"));
    }

    /** A week after the last check the server's version check offers the update; Ok opens the store, and back from it the start-up runs. */
    @Test
    public void afterTheUpdateIntervalTheUpdateDialogLeadsToTheStore() {
        olderInstalled();
        // A week and a minute ago, so the interval has passed; commit writes synchronously, before
        // the launcher reads it.
        prefs().edit().putLong("app_last_version_update", System.currentTimeMillis() - WEEK - 60000).commit();
        SplashActivity splash = launcher();
        AlertDialog update = updateDialog(splash);
        assertEquals(splash.getString(R.string.new_version_update),
                ((TextView) update.findViewById(android.R.id.message)).getText().toString());
        // Offering the update stored a new check time within the last minute, so the next offer
        // waits another week.
        assertTrue("next check in a week", System.currentTimeMillis() - prefs().getLong("app_last_version_update", 0) < 60000);
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The Ok handler's work is posted to the main looper, which is drained before the started
        // store intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.velritra.radio", store.getDataString());
        // Returning from the store is played as the splash being paused, stopped, restarted and
        // resumed; the start-up then goes on to the demo.
        AppHost.controller(splash).pause().stop().restart().resume();
        assertTrue("demo after the start-up", demoShows());
    }

    @Test
    public void decliningTheUpdateGoesOnWithTheStartUp() {
        olderInstalled();
        prefs().edit().putLong("app_last_version_update", System.currentTimeMillis() - WEEK - 60000).commit();
        SplashActivity splash = launcher();
        // Cancel starts no activity, store or otherwise, yet the start-up still reaches the demo.
        updateDialog(splash).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue("demo after the start-up", demoShows());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** The installed app is the version that the server names: no update dialog, the start-up goes on. */
    @Test
    public void theNewestVersionGetsNoUpdateDialog() {
        // No olderInstalled call here: the installed version already equals the server's, so the
        // overdue check finds nothing to offer.
        prefs().edit().putLong("app_last_version_update", System.currentTimeMillis() - WEEK - 60000).commit();
        SplashActivity splash = launcher();
        assertTrue("demo after the start-up", demoShows());
        assertNull(splash.getSupportFragmentManager().findFragmentByTag("app_last_version_update"));
    }

    /** With the server away the version check fails and MediaService is asked for the start-up (which fails too: the demo). */
    @Test
    public void aVersionCheckThatFailsGoesOnWithTheStartUp() {
        prefs().edit().putLong("app_last_version_update", System.currentTimeMillis() - WEEK - 60000).commit();
        // With the server stopped the version request fails; the finally block restarts it because
        // the other tests share it.
        AppHost.stopServer();
        try {
            SplashActivity splash = launcher();
            assertTrue("demo after the start-up error", demoShows());
            assertNull(splash.getSupportFragmentManager().findFragmentByTag("app_last_version_update"));
        } finally {
            AppHost.startServer();
        }
    }

    @Test
    public void withoutANetworkTheLauncherOpensHomeWithTheNetworkMessage() {
        // With no active network the app skips the start-up: the splash finishes at once, a toast
        // gives the network message, and Home opens with its play button hidden.
        shadowOf((ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity splash = launcher();
        assertTrue(splash.isFinishing());
        assertEquals(splash.getString(R.string.network_error_msg), toast());
        HomeActivity home = AppHost.launchNext(splash);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.play_button).getVisibility());
    }

    // ---- VelriTra deep links (job 2) ----

    @Test
    public void linkToAShowOpensItsDetails() {
        // Show 101 on the server is named Night Owl, so the name proves the details are those of
        // the linked show.
        LRDetailsActivity show = awaitNext(openLink("/showsDetails/101"));
        assertEquals("Night Owl", ((TextView) show.findViewById(R.id.show_name)).getText().toString());
    }

    /** Without a program id the category opens with its programs and nothing plays. */
    @Test
    public void linkToAnOnDemandCategoryOpensIt() {
        OnDemandDetailsActivity category = awaitNext(openLink("/odDetails/12"));
        ListView programs = category.findViewById(R.id.category_list);
        assertTrue(AppHost.waitFor(() -> programs.getCount() == 1));
        assertEquals("Comedy", ((TextView) category.findViewById(R.id.title)).getText().toString());
        // Queued service starts are run and the looper drained, so a missing player fragment means
        // nothing was asked to play, not that a request was still waiting.
        AppHost.runStartedServices();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(category.getSupportFragmentManager().findFragmentById(R.id.container_player));
    }

    @Test
    public void linkToResetThePasswordOpensItsWebPage() {
        // A reset-password link opens a web view loading the same address, fragment included,
        // rather than a native screen.
        WebViewActivity page = openLink("/resetPassword/k7");
        assertEquals("http://127.0.0.1:18600/web/#/resetPassword/k7",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertTrue(AppHost.describe(page.getWindow().getDecorView()).contains("Forget Password"));
    }

    @Test
    public void aLinkWithTooFewPartsShowsTheFormatMessage() {
        // A path without its id is rejected with the format message, while Home still loads its
        // schedule and starts nothing further.
        HomeActivity home = openLink("/showsDetails");
        assertEquals("Error in URL format", toast());
        ListView schedule = home.findViewById(R.id.list_schedule);
        assertTrue(AppHost.waitFor(() -> schedule.getCount() > 0));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    // ---- Push (job 19) ----

    /** not_type 2: the notification, which replaced an earlier one not tapped, opens Home, which opens the category. */
    @Test
    public void aPushForThisDeviceIsNotifiedAndOpensItsCategory() {
        // The first message is posted and left untapped; the second, carrying a category id, is
        // posted under the same notification id and so replaces it.
        push(Installation.id(AppHost.app()), "message", "Concert tonight");
        pushNotification("Concert tonight");
        push(Installation.id(AppHost.app()), "message", "New comedy to hear", "odCategoryId", "12");
        // The tap's intent opens Home, which shows its toast and then, once the server answers,
        // opens category 12.
        HomeActivity home = AppHost.launch(tap(pushNotification("New comedy to hear")));
        assertEquals("Paattiamma says new Program has been added in 8k Radio! Listen now…", toast());
        OnDemandDetailsActivity category = awaitNext(home);
        assertEquals("Comedy", ((TextView) category.findViewById(R.id.title)).getText().toString());
    }

    /** not_type 0 opens Home with the message; not_type 1 reaches the open Home as a new intent. */
    @Test
    public void aPushMessageAndALiveReminderAreShownOnHome() {
        push(Installation.id(AppHost.app()), "message", "Concert tonight");
        // A plain message opens Home and shows itself as a toast; the live-program message reaches
        // the already open Home through newIntent instead of a new activity.
        HomeActivity home = AppHost.launch(tap(pushNotification("Concert tonight")));
        assertEquals("Concert tonight", toast());
        push(Installation.id(AppHost.app()), "message", "Night Owl starts soon", "liveProgId", "101");
        AppHost.controller(home).newIntent(tap(pushNotification("Night Owl starts soon")));
        assertEquals("Live Program Reminder Time Updated", toast());
    }

    @Test
    public void aPushForAnotherDevicePostsNothing() {
        push("another-device", "message", "Not for you");
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver holds a wake lock while GcmIntentService runs; waiting for its release
        // shows the service finished before the test checks that nothing was posted.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue("held for GcmIntentService", lock.isHeld());
        assertTrue("released when it is done", AppHost.waitFor(() -> !lock.isHeld()));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    // ---- Playback notification and media buttons (job 17) ----

    @Test
    public void leavingWhileLivePlaysShowsTheNotificationThatTogglesAndCloses() {
        // Registers the live stream so the player can prepare it.
        AppHost.registerMedia(AUDIO + "live.wav");
        HomeActivity home = openHome();
        ListView schedule = home.findViewById(R.id.list_schedule);
        assertTrue(AppHost.waitFor(() -> schedule.getCount() > 0));
        // The first schedule row is the show on air, whose program and RJ names the notification
        // should carry.
        LRScheduleObj onAir = (LRScheduleObj) schedule.getItemAtPosition(0);
        home.findViewById(R.id.play_button).performClick();
        assertTrue("playing", AppHost.waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.container_player) != null));
        ActivityController<HomeActivity> screen = AppHost.controller(home);

        // Pausing and stopping Home is leaving the screen; the notification and its thumbnail
        // arrive asynchronously, so the wait covers both.
        screen.pause().stop();
        assertTrue("shown with its image", AppHost.waitFor(() -> playbackNotification() != null
                && ((ImageView) playbackNotification().findViewById(R.id.thumbnail)).getDrawable() != null));
        // AppHost.describe yields the program name and the RJ name, each followed by a newline;
        // the stop view shows the pause icon while playing.
        assertEquals(onAir.getProgramName() + "\n" + onAir.getRjName() + "\n", AppHost.describe(playbackNotification()));
        assertEquals(R.drawable.notification_pause, image(playbackNotification(), R.id.stop));
        // Live has no next or previous program: a headset's Next and Previous leave it playing.
        mediaButton(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT);
        mediaButton(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        // The services the keys started are run and the looper drained before the notification is
        // read again, so an unchanged notification means the keys were handled and ignored.
        AppHost.runStartedServices();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(onAir.getProgramName() + "\n" + onAir.getRjName() + "\n", AppHost.describe(playbackNotification()));
        assertEquals(R.drawable.notification_pause, image(playbackNotification(), R.id.stop));
        // Returning to Home removes the notification.
        screen.restart().resume();
        assertTrue("hidden on return", AppHost.waitFor(() -> playbackNotification() == null));

        screen.pause().stop();
        assertTrue(AppHost.waitFor(() -> playbackNotification() != null));
        // Clicking views inflated from the RemoteViews sends their pending intents: stop toggles
        // to the play icon, and close removes the notification.
        playbackNotification().findViewById(R.id.stop).performClick();
        assertTrue("paused", AppHost.waitFor(() -> image(playbackNotification(), R.id.stop) == R.drawable.notification_play));
        playbackNotification().findViewById(R.id.close).performClick();
        assertTrue("closed", AppHost.waitFor(() -> playbackNotification() == null));
    }

    /** The deep link plays an on-demand program; away from the app the media buttons' key-ups drive it. */
    @Test
    public void mediaButtonsDriveTheOnDemandPlayer() {
        // Two programs are registered so that Next and Previous each have a program to play in
        // category 11.
        AppHost.registerMedia(AUDIO + "program1.wav", AUDIO + "program2.wav");
        FragmentActivity category = playFromLink("/odDetails/11/1101");
        // Leaving the category screen posts the notification for program 1101.
        AppHost.controller(category).pause().stop();
        assertTrue("shown with its image", AppHost.waitFor(() -> playbackNotification() != null
                && ((ImageView) playbackNotification().findViewById(R.id.thumbnail)).getDrawable() != null));
        assertEquals("The Painter\nA painter talks about colour.\n", AppHost.describe(playbackNotification()));
        // The first program has no previous one, so prev is grey while next is active.
        assertEquals(R.drawable.previous_gray, image(playbackNotification(), R.id.prev));
        assertEquals(R.drawable.next, image(playbackNotification(), R.id.next));

        // A key-down alone must start no service; only the matching key-up acts.
        mediaButton(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("a key-down alone", shadowOf(AppHost.app()).peekNextStartedService());
        mediaButton(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT);
        // Next moves to the second program, The Baker; Previous then returns to The Painter and
        // plays it.
        assertTrue(AppHost.waitFor(() -> AppHost.describe(playbackNotification()).startsWith("The Baker\n")));
        mediaButton(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertTrue(AppHost.waitFor(() -> AppHost.describe(playbackNotification()).startsWith("The Painter\n")
                && image(playbackNotification(), R.id.stop) == R.drawable.notification_pause));
        // PLAY_PAUSE toggles on each press, while PAUSE only pauses.
        mediaButton(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(AppHost.waitFor(() -> image(playbackNotification(), R.id.stop) == R.drawable.notification_play));
        mediaButton(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(AppHost.waitFor(() -> image(playbackNotification(), R.id.stop) == R.drawable.notification_pause));
        mediaButton(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertTrue("the pause key", AppHost.waitFor(() -> image(playbackNotification(), R.id.stop) == R.drawable.notification_play));
    }

    /** The app swiped away while a call holds its program paused: the service ends, and a button and the call's end later play nothing. */
    @Test
    public void swipingTheAppAwayEndsTheServiceSoLaterButtonsAndCallsPlayNothing() {
        AppHost.registerMedia(AUDIO + "program1.wav");
        FragmentActivity category = playFromLink("/odDetails/11/1101");
        // A listening view stored in the local database is the sign that playback of the program
        // has started.
        assertTrue("playing", AppHost.waitFor(() -> ViewsDBHander.getTopView(AppHost.app()) != null));
        TelephonyManager phone = (TelephonyManager) AppHost.app().getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call pauses the program before the screen is left.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        AppHost.controller(category).pause().stop();
        // onTaskRemoved is what Android calls on the running service when the app is swiped away
        // from recents; the test calls it on the MediaService instance AppHost runs.
        AppHost.service(MediaService.class).onTaskRemoved(AppHost.app().getPackageManager()
                .getLaunchIntentForPackage(AppHost.app().getPackageName()));
        // After that, a play key press and the call ending, followed by two seconds of looper
        // time, must bring back no notification.
        mediaButton(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        shadowOf(Looper.getMainLooper()).idle();
        AppHost.runStartedServices();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(playbackNotification());
    }
}
