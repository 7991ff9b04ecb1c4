package com.velritra.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dr.objects.LRScheduleObj;
import com.dr.objects.RJsObj;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velritra.radio.activity.HomeActivity;
import com.velritra.radio.activity.LRDetailsActivity;
import com.velritra.radio.activity.RJDetailsActivity;
import com.velritra.radio.activity.SignInActivity;
import com.velritra.radio.activity.SplashActivity;
import com.velritra.radio.database.ViewsDBHander;
import com.velritra.radio.fragment.LRPlayerFragment;
import com.velritra.radio.fragment.LiveRadioFragment;
import com.velritra.radio.objects.AppState;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Jobs 4, 5 and 18 (live radio, its player panel, reminders) and the live listening views of job 20, from the app's
 * start to Home's live radio screen, with the radio server stand-in running. Tests set the device's zone so that the
 * local time of day, and with it the stand-in's schedule, is known.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveRadioTest {

    /**
     * The live stream's address, registered with AppHost so that the player can prepare it.
     */
    private static final String STREAM = "http://127.0.0.1:18600/files/audio/live.wav";
    /**
     * Minutes after midnight: 7 × 60 + 30 = 450, that is 07:30 local time.
     */
    private static final int MORNING = 7 * 60 + 30;
    /**
     * JUnit builds a new instance for each test, so this captures the zone in force before each
     * one; restoreZone sets it back because tests replace the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Set by home() and used by tests that drive Home's lifecycle after it has opened.
     */
    private ActivityController<HomeActivity> controller;

    @BeforeClass
    public static void startServer() {
        AppHost.startServer();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** A zone where it is now this local time (minutes; seconds as in UTC), with daylight saving 3-5 months away. */
    private static void localTime(int minutes) {
        // Offset in minutes that moves the current UTC minute of day onto the target, kept within
        // -720 to 719: at 22:00 UTC (minute 1320) and a target of 450, floorMod(450 - 1320 + 720,
        // 1440) - 720 = 570, UTC+9:30, where it is 07:30 the next day.
        int offset = Math.floorMod(minutes - (int) (System.currentTimeMillis() / 60000 % 1440) + 720, 1440) - 720;
        int month = Calendar.getInstance().get(Calendar.MONTH);
        // Daylight saving runs from the first of the month three months on to the first of the
        // month five months on, so it is not in effect now and the raw offset that schedule()
        // sends equals the zone's current offset.
        TimeZone.setDefault(new SimpleTimeZone(offset * 60000, "Test", (month + 3) % 12, 1, 0, 0, (month + 5) % 12, 1, 0, 0));
    }

    /** A zone where it is now this local time (minutes; seconds as in UTC) on a Wednesday. */
    private static void wednesday(int minutes) {
        // today is the UTC weekday and utc the UTC time of day truncated to the minute; the offset
        // adds the days forward to Wednesday plus the target minutes less utc. On a Friday (day
        // 6), floorMod(4 - 6, 7) = 5 days; the largest offset stays below 604,800,000 ms, inside
        // int range for the cast.
        int today = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.DAY_OF_WEEK);
        long utc = System.currentTimeMillis() % 86400000L / 60000 * 60000;
        TimeZone.setDefault(new SimpleTimeZone((int) (Math.floorMod(Calendar.WEDNESDAY - today, 7) * 86400000L
                + minutes * 60000L - utc), "Test"));
    }

    /** A zone where today is this day of the week (a Calendar day), the time of day as in UTC. */
    private static void onDay(int day) {
        // Whole days forward from the UTC weekday, so the time of day is unchanged: from Thursday
        // (5) to Monday (2), floorMod(-3, 7) = 4 days. The largest, 6 days, is 518,400,000 ms and
        // fits the int product.
        int today = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.DAY_OF_WEEK);
        TimeZone.setDefault(new SimpleTimeZone(Math.floorMod(day - today, 7) * 86400000, "Test"));
    }

    /** From the launcher through the demo's Skip to Home (the zone set to this local time, if any), schedule listed. */
    private HomeActivity home(int minutes) {
        Intent launcher = AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
        SplashActivity splash = AppHost.launch(launcher);
        assertTrue("demo", AppHost.waitFor(() -> {
            Dialog d = AppHost.latestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.demo_skip) != null;
        }));
        AppHost.latestDialog().findViewById(R.id.demo_skip).performClick();
        // The zone changes only after the splash's start-up and before Home is built, so Home's
        // schedule request uses the new local time; a negative argument keeps the zone the test
        // set itself before calling.
        if (minutes >= 0) {
            localTime(minutes);
        }
        // setup() takes Home through create, start and resume with the intent the splash started,
        // and the controller is kept for later lifecycle calls.
        controller = Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        ListView list = controller.get().findViewById(R.id.list_schedule);
        // The schedule arrives from the server asynchronously, so rows are read only after at
        // least one is listed.
        assertTrue("schedule", AppHost.waitFor(() -> list.getAdapter().getCount() > 0));
        return controller.get();
    }

    /** A customer registered on the server and signed in on the device, as the sign-in screen leaves it. */
    private static String signedIn() {
        // A random address makes each registration a new customer, so the server's lists for it
        // start empty; the returned id and an auth type are then written to the app's preferences
        // as the sign-in screen would leave them.
        String id = post("post_reg_customer", "regType", "r", "custName", "Dev", "password", "pw",
                "custEmail", UUID.randomUUID() + "@example.com", "phoneno", "+1234567890").get("customerId").getAsString();
        AppHost.app().getSharedPreferences("shared_pref", Context.MODE_PRIVATE).edit()
                .putString("radio_user_id", id).putInt("auth_type", 3).commit();
        return id;
    }

    /** The stand-in server's answer to a POST of the given names and values. */
    private static JsonObject post(String endpoint, String... pairs) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < pairs.length; i += 2) {
                // Builds a urlencoded form with '&' before every pair but the first, encoding
                // values only: ("custId", "7", "progType", "1") gives custId=7&progType=1.
                form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
            }
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18600/service/" + endpoint).openConnection();
            // With doOutput set, writing the body makes the request a POST.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Reading the input stream waits for the answer, which is parsed as one JSON object;
            // any IOException is rethrown unchecked so the test fails at that call.
            return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A list of the customer status that the server keeps (lrLikes, lrShare, or the lrNotify program ids). */
    private static List<String> status(String cust, String list) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : post("fetch_customer_status", "custId", cust).getAsJsonArray(list)) {
            // lrLikes and lrShare hold plain ids while lrNotify holds objects whose programId is
            // taken, so every list compares as program ids.
            ids.add(e.isJsonObject() ? e.getAsJsonObject().get("programId").getAsString() : e.getAsString());
        }
        return ids;
    }

    /** Today's schedule of the station (empty: the default one) as the server gives it for this device's zone. */
    private static JsonArray schedule(String station) {
        // timeDiff is the zone's raw offset in minutes, 570 for UTC+9:30, so the server answers
        // with the schedule for the device's local day.
        return post("fetch_lr_schedule", "lrId", station, "timeDiff", "" + TimeZone.getDefault().getRawOffset() / 60000)
                .getAsJsonArray("scheduleList");
    }

    private static int drawable(View view) {
        // The resource id the image was created from, for comparing icons.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row from the adapter with no view to recycle, so it reflects the
        // adapter's current data and listeners rather than a row already on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static String title(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.prog_title)).getText().toString();
    }

    /** The player panel's view (each play reply puts a new player fragment there). */
    private static View panel(HomeActivity home) {
        // Looked up on each call, because every play reply replaces the fragment and its view; a
        // view kept from earlier would no longer be the one shown.
        return home.getSupportFragmentManager().findFragmentById(R.id.container_player).getView();
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE));
    }

    private static String alarmShow(ShadowAlarmManager.ScheduledAlarm alarm) {
        // The alarm's saved intent carries the program id as its action, which tests compare with
        // show ids.
        return shadowOf(alarm.operation).getSavedIntent().getAction();
    }

    /** The actions that the app gave MediaService and that the host has not run yet. */
    private static List<String> pendingActions() {
        List<String> actions = new ArrayList<>();
        // Robolectric records service starts without running them until AppHost does; actions such
        // as 103 and 104 show what the app asked MediaService to do.
        for (Intent i : shadowOf(AppHost.app()).getAllStartedServices()) {
            actions.add(i.getAction());
        }
        return actions;
    }

    /** Clicks Ok in the alert with this tag. */
    private static void confirm(HomeActivity home, String tag) {
        // The dialog exists only once the fragment has been shown, so the wait covers both before
        // Ok is clicked; draining the looper afterwards runs the click's work before the caller
        // checks.
        assertTrue(tag, AppHost.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag)).getDialog() != null));
        ((AlertDialog) ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag)).getDialog())
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A pull down on the list. The gesture starts the spinner; the library calls the listener when the spinner's
     * animation ends, which needs frames that the host does not draw, so the test makes that one call.
     */
    private static void pull(SwipeRefreshLayout swipe) throws ReflectiveOperationException {
        // A touch down at y 10, moves every 40 px from 20 to 800 and an up at 800, all stamped
        // with the same time, drag far enough to start the spinner, which is asserted before the
        // listener is called.
        int x = swipe.getWidth() / 2;
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 20; y <= 800; y += 40) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 800, 0));
        assertTrue("spinner", swipe.isRefreshing());
        // mListener is a private field of the library's SwipeRefreshLayout; reading it by
        // reflection gives the app's listener, and onRefresh is the call the finished animation
        // would have made.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void scheduleListsTheShowOnAirFirstAndPullRefreshesIt() throws ReflectiveOperationException {
        HomeActivity home = home(MORNING);
        ListView list = home.findViewById(R.id.list_schedule);
        // Every row's title, in order, must equal the program names the server gives for the same
        // zone, with the show on air first.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(title(list, i));
        }
        List<String> names = new ArrayList<>();
        schedule("").forEach(e -> names.add(e.getAsJsonObject().get("programName").getAsString()));
        assertEquals(names, rows);
        // The first row hides its own reminder icon; that show is pinned through the header's
        // reminder button instead.
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.prog_reminder).getVisibility());
        assertTrue(home.findViewById(R.id.like_button).hasOnClickListeners());
        AppHost.show("live-radio", home.getWindow().getDecorView());

        SwipeRefreshLayout swipe = home.findViewById(R.id.swipeRefreshLayout);
        // A pull queues action 104; once the spinner stops, the on-air show is still first because
        // the time of day has not moved.
        pull(swipe);
        assertTrue(pendingActions().contains("104"));
        assertTrue("refreshed", AppHost.waitFor(() -> !swipe.isRefreshing()));
        assertEquals(rows.get(0), title(list, 0));
    }

    @Test
    public void playPlaysTheStreamInThePlayerPanelAndStopStoresTheViewThatIsSentToTheServer() {
        AppHost.registerMedia(STREAM);
        HomeActivity home = home(MORNING);
        ListView list = home.findViewById(R.id.list_schedule);
        View play = home.findViewById(R.id.play_button);
        // Play starts the stream: the button turns to the stop icon and an LRPlayerFragment
        // showing the on-air show fills the visible panel.
        play.performClick();
        assertTrue("playing", AppHost.waitFor(() -> drawable(play) == R.drawable.livepage3_stop));
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container_player) instanceof LRPlayerFragment);
        assertEquals(title(list, 0), ((TextView) panel(home).findViewById(R.id.prog_name)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.container_player).getVisibility());
        AppHost.show("live-playing", home.getWindow().getDecorView());

        // Stopping turns both buttons back to play and stores a listening view of type 1; a minute
        // of looper time lets the app send it to the server, after which none is left.
        play.performClick();
        assertTrue("stopped", AppHost.waitFor(() -> drawable(play) == R.drawable.live_play));
        assertEquals(R.drawable.live_play, drawable(panel(home).findViewById(R.id.stop_btn)));
        assertEquals("1", ViewsDBHander.getTopView(home).getType());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue("view sent", AppHost.waitFor(() -> ViewsDBHander.getTopView(home) == null));
    }

    @Test
    public void likeTurnsRedAndShareOpensTheChooserBothKeptByTheServer() {
        String cust = signedIn();
        HomeActivity home = home(MORNING);
        ListView list = home.findViewById(R.id.list_schedule);
        String show = ((LRScheduleObj) list.getAdapter().getItem(0)).getId();
        View like = home.findViewById(R.id.like_button);
        like.performClick();
        // The like shows in three places: the red icon, the server's lrLikes, and the start-up
        // object the app keeps in AppState.
        assertTrue("liked", AppHost.waitFor(() -> drawable(like) == R.drawable.livered_like));
        assertEquals(List.of(show), status(cust, "lrLikes"));
        assertTrue(AppState.getStartUpObject().getCustomerStatus().getLrLikes().contains(show));

        home.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The wrapped intent's text starts with the show's title and ends with the show's web
        // address.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Listen to " + title(list, 0) + ", ") && text.endsWith(" - http://127.0.0.1:18600/web/#/showsDetails/" + show));
        // The share is reported to the server separately from opening the chooser, so the test
        // polls for it.
        assertTrue("shared", AppHost.waitFor(() -> status(cust, "lrShare").equals(List.of(show))));
        // The text's last word is that address; opening it as a browser would leads through the
        // link handler to the show's details screen.
        LRDetailsActivity details = EntriesTest.awaitNext(EntriesTest.open(text.substring(text.lastIndexOf(' ') + 1)));
        assertEquals("the shared address opens the show", title(list, 0), ((TextView) details.findViewById(R.id.show_name)).getText().toString());
    }

    @Test
    public void pinningWhenSignedOutAsksToSignInForThatShow() {
        HomeActivity home = home(MORNING);
        ListView list = home.findViewById(R.id.list_schedule);
        // Signed out, the reminder asks to sign in; Ok opens SignInActivity flagged pin and
        // carrying the on-air show as its media object.
        home.findViewById(R.id.reminder_button).performClick();
        confirm(home, "log_req");
        Intent signIn = shadowOf(home).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        assertTrue(signIn.getBooleanExtra("pin", false));
        assertEquals(title(list, 0), ((LRScheduleObj) signIn.getSerializableExtra("media_object")).getProgramName());
    }

    @Test
    public void pinSetsReminderAndAlarmAndUnpinningARowRemovesThatRowsOnly() {
        String cust = signedIn();
        HomeActivity home = home(MORNING);
        ListView list = home.findViewById(R.id.list_schedule);
        String first = ((LRScheduleObj) list.getAdapter().getItem(0)).getId();
        String second = ((LRScheduleObj) list.getAdapter().getItem(1)).getId();
        View header = home.findViewById(R.id.reminder_button);
        // Row 0's show is pinned from the header and row 1's from its own icon, each through Ok in
        // the confirm_req alert.
        header.performClick();
        confirm(home, "confirm_req");
        assertTrue("header pinned", AppHost.waitFor(() -> drawable(header) == R.drawable.live_pin));
        row(list, 1).findViewById(R.id.prog_reminder).performClick();
        confirm(home, "confirm_req");
        assertTrue("row pinned", AppHost.waitFor(() -> drawable(row(list, 1).findViewById(R.id.prog_reminder)) == R.drawable.live_pin));
        // Both reminders reach the server in order, and each gets an alarm of its own.
        assertEquals(List.of(first, second), status(cust, "lrNotify"));
        assertEquals(2, alarms().getScheduledAlarms().size());

        row(list, 1).findViewById(R.id.prog_reminder).performClick();
        // Unpinning row 1 goes through the delete_req alert instead.
        confirm(home, "delete_req");
        // The server has the reminder removed before the app has its answer, which removes the alarm.
        assertTrue("unpinned", AppHost.waitFor(() -> status(cust, "lrNotify").equals(List.of(first))
                && alarms().getScheduledAlarms().size() == 1));
        // The alarm left is row 0's, and the header keeps its pin while row 1 turns grey.
        assertEquals(first, alarmShow(alarms().getScheduledAlarms().get(0)));
        assertEquals(R.drawable.live_pin, drawable(header));
        assertEquals(R.drawable.livegray_pin, drawable(row(list, 1).findViewById(R.id.prog_reminder)));
    }

    @Test
    public void rowPopupOpensTheRjAndTheShow() {
        HomeActivity home = home(MORNING);
        ListView list = home.findViewById(R.id.list_schedule);
        // The popup lists the RJ first and Show last; reading the item count keeps the test apart
        // from whatever items lie between.
        row(list, 1).findViewById(R.id.pop_up).performClick();
        ListView items = (ListView) shadowOf(AppHost.app()).getLatestPopupWindow().getContentView();
        int last = items.getAdapter().getCount() - 1;
        assertEquals("Show", items.getAdapter().getItem(last));
        items.performItemClick(null, 0, 0);
        Intent rj = shadowOf(home).getNextStartedActivity();
        assertEquals(RJDetailsActivity.class.getName(), rj.getComponent().getClassName());
        // The first item reads "RJ " followed by the name of the RJ that the started intent
        // carries.
        assertEquals("RJ " + ((RJsObj) rj.getSerializableExtra("object")).getName(), items.getAdapter().getItem(0));

        // The popup closes after a choice, so it is opened again for its Show item, which opens
        // that row's show.
        row(list, 1).findViewById(R.id.pop_up).performClick();
        ((ListView) shadowOf(AppHost.app()).getLatestPopupWindow().getContentView()).performItemClick(null, last, 0);
        Intent show = shadowOf(home).getNextStartedActivity();
        assertEquals(LRDetailsActivity.class.getName(), show.getComponent().getClassName());
        assertEquals(title(list, 1), ((LRScheduleObj) show.getSerializableExtra("object")).getProgramName());
    }

    @Test
    public void playerPanelShowsTheShowLikesPinsSharesStopsAndContinuesWhenTheNetworkIsBack() {
        String cust = signedIn();
        AppHost.registerMedia(STREAM);
        HomeActivity home = home(MORNING);
        ListView list = home.findViewById(R.id.list_schedule);
        String show = ((LRScheduleObj) list.getAdapter().getItem(0)).getId();
        home.findViewById(R.id.play_button).performClick();
        assertTrue("playing", AppHost.waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.container_player) != null
                && drawable(panel(home).findViewById(R.id.stop_btn)) == R.drawable.livepage3_stop));
        View panel = panel(home);
        assertEquals(title(list, 0), ((TextView) panel.findViewById(R.id.prog_name)).getText().toString());

        // Like, pin and share in the panel act on the on-air show as the header buttons do, and
        // the server ends with that one id in each of its three lists.
        panel.findViewById(R.id.icon_like).performClick();
        assertTrue("liked", AppHost.waitFor(() -> drawable(panel.findViewById(R.id.icon_like)) == R.drawable.livered_like));
        panel.findViewById(R.id.icon_reminder).performClick();
        confirm(home, "confirm_req");
        assertTrue("pinned", AppHost.waitFor(() -> drawable(panel.findViewById(R.id.icon_reminder)) == R.drawable.live_pin));
        panel.findViewById(R.id.icon_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());
        assertTrue("shared", AppHost.waitFor(() -> status(cust, "lrShare").equals(List.of(show))));
        assertEquals(List.of(show), status(cust, "lrLikes"));
        assertEquals(List.of(show), status(cust, "lrNotify"));

        // A connectivity change broadcast makes the app queue action 103, after which the stream
        // plays again.
        AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pendingActions().contains("103"));
        assertTrue("playing again", AppHost.waitFor(() -> drawable(panel(home).findViewById(R.id.stop_btn)) == R.drawable.livepage3_stop));
        // panel(home) is read again because the replay put a new fragment in the container.
        panel(home).findViewById(R.id.stop_btn).performClick();
        assertTrue("stopped", AppHost.waitFor(() -> drawable(panel(home).findViewById(R.id.stop_btn)) == R.drawable.live_play));
    }

    @Test
    public void startUpSetsAnAlarmBeforeEachRemindedShowThatNotifiesOnlyOnTheShowsDays() throws PendingIntent.CanceledException {
        String cust = signedIn();
        // Reminders for three shows are set directly on the server before the app starts, so the
        // start-up alone has to create their alarms.
        for (String show : new String[] {"105", "107", "109"}) {
            post("post_set_reminder", "custId", cust, "progId", show, "progType", "1");
        }
        // The zone is set before the launcher rather than through home(), so the start-up that
        // sets the alarms already sees 07:30.
        localTime(MORNING);
        home(-1);
        assertTrue("alarms", AppHost.waitFor(() -> alarms().getScheduledAlarms().size() == 3));
        List<ShadowAlarmManager.ScheduledAlarm> set = new ArrayList<>(alarms().getScheduledAlarms());
        for (ShadowAlarmManager.ScheduledAlarm alarm : set) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            // Show 105's alarm is at 17:55 local and the others at 11:55; each lies within the
            // next day and repeats daily, so the time of day alone decides when it fires.
            assertEquals(alarmShow(alarm), alarmShow(alarm).equals("105") ? "17:55" : "11:55",
                    String.format("%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
            assertTrue(alarm.triggerAtTime > System.currentTimeMillis()
                    && alarm.triggerAtTime <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        }
        // The device's clock on a Saturday, a Sunday and a Monday: every alarm fires, the day's show alone notifies.
        NotificationManager nm = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        int[] days = {Calendar.SATURDAY, Calendar.SUNDAY, Calendar.MONDAY};
        String[] shows = {"Saturday Live", "Sunday Requests", "Evening Beats"};
        for (int d = 0; d < days.length; d++) {
            onDay(days[d]);
            List<String> notified = new ArrayList<>();
            for (ShadowAlarmManager.ScheduledAlarm alarm : set) {
                // Notifications are cleared before each alarm is fired, so every one collected
                // comes from that alarm; the operation is sent directly, whatever its trigger
                // time.
                nm.cancelAll();
                alarm.operation.send();
                shadowOf(Looper.getMainLooper()).idle();
                shadowOf(nm).getAllNotifications().forEach(n -> notified.add(shadowOf(n).getContentText().toString()));
            }
            // Exactly one of the three alarms notifies on each day: the one whose show runs that
            // day.
            assertEquals(List.of("8K Radio " + shows[d] + " is about to start in few minutes"), notified);
        }
    }

    @Test
    public void aScheduleWhoseFirstShowHasEndedIsRefreshedWhenTheScreenComesBack() throws InterruptedException {
        // 23:59 when at most 40 seconds of the UTC minute have passed, else 23:58, so the show on
        // air ends within two minutes yet leaves at least 20 seconds for Home to load: at second
        // 50 the time is 23:58:50 and the day ends 70 seconds later.
        HomeActivity home = home(System.currentTimeMillis() / 1000 % 60 <= 40 ? 23 * 60 + 59 : 23 * 60 + 58);
        ListView list = home.findViewById(R.id.list_schedule);
        String before = title(list, 0);
        long end = Long.parseLong(((LRScheduleObj) list.getAdapter().getItem(0)).getEndTime());
        assertTrue("first show ends within two minutes", end - System.currentTimeMillis() < 120000);
        // Home is paused while real time passes until half a second after the show's end; on
        // resume the first show is over, which queues action 104 and lists the next schedule.
        controller.pause();
        Thread.sleep(Math.max(0, end - System.currentTimeMillis() + 500));
        controller.resume();
        assertTrue(pendingActions().contains("104"));
        assertTrue("refreshed", AppHost.waitFor(() -> list.getAdapter().getCount() > 0 && !title(list, 0).equals(before)));
        assertEquals(schedule("").get(0).getAsJsonObject().get("programName").getAsString(), title(list, 0));
    }

    /** Station 2's daily show keeps its name on every day: today's, switched off, is pinned again after another day's. */
    @Test
    public void aSwitchedOffReminderPinnedAgainIsReactivatedAndUnpinsCleanly() {
        String cust = signedIn();
        AppHost.app().getSharedPreferences("shared_pref", Context.MODE_PRIVATE).edit().putString("lr_default_station", "2").commit();
        localTime(MORNING);
        String show = schedule("2").get(0).getAsJsonObject().get("id").getAsString();
        // Station 2's daily show has two ids; sameName is whichever of 201 and 202 is not the one
        // on air now.
        String sameName = show.equals("201") ? "202" : "201";
        // sameName gets an active reminder and today's show one that is switched off at once, so
        // Home starts with that show's reminder present but off.
        post("post_set_reminder", "custId", cust, "progId", sameName, "progType", "1");
        post("post_deactivate_reminder", "reminderId", post("post_set_reminder", "custId", cust, "progId", show,
                "progType", "1").get("reminderId").getAsString());
        HomeActivity home = home(-1);
        View header = home.findViewById(R.id.reminder_button);
        // The header shows the white pin, the same icon it returns to once the show is unpinned.
        assertEquals(R.drawable.livewhite_pin, drawable(header));
        header.performClick();
        confirm(home, "confirm_req");
        assertTrue("reactivated", AppHost.waitFor(() -> drawable(header) == R.drawable.live_pin));
        // Pinning again sets the status of the second lrNotify entry, the show's own reminder, to
        // 1.
        assertEquals("its own reminder", "1", post("fetch_customer_status", "custId", cust).getAsJsonArray("lrNotify").get(1)
                .getAsJsonObject().get("status").getAsString());

        header.performClick();
        confirm(home, "delete_req");
        // Unpinning removes only that reminder on the server and its alarm, leaving sameName's
        // alarm as the only one.
        assertTrue("removed", AppHost.waitFor(() -> status(cust, "lrNotify").equals(List.of(sameName))));
        assertTrue("unpinned", AppHost.waitFor(() -> drawable(header) == R.drawable.livewhite_pin));
        assertEquals(sameName, alarmShow(alarms().getScheduledAlarms().get(0)));
        assertEquals(1, alarms().getScheduledAlarms().size());
    }

    @Test
    public void likeFromThePlayerPanelWhileAnotherScreenIsShown() {
        String cust = signedIn();
        AppHost.registerMedia(STREAM);
        HomeActivity home = home(MORNING);
        home.findViewById(R.id.play_button).performClick();
        assertTrue("playing", AppHost.waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.container_player) != null
                && drawable(panel(home).findViewById(R.id.stop_btn)) == R.drawable.livepage3_stop));
        ((ListFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_menu)).getListView().performItemClick(null, 2, 0);
        // Item 2 of the side menu puts another fragment in the main container, so the live radio
        // screen is gone while the player panel stays.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LiveRadioFragment);
        // The panel's like still reaches the server with the live screen gone.
        panel(home).findViewById(R.id.icon_like).performClick();
        assertTrue("liked", AppHost.waitFor(() -> drawable(panel(home).findViewById(R.id.icon_like)) == R.drawable.livered_like));
        assertEquals(1, status(cust, "lrLikes").size());
    }

    /**
     * The show on air changes with the default station (on a pull): the list's and the panel's like turn white for
     * station 2's show, not liked, and red again, with no listener, for station 1's show, liked.
     */
    @Test
    public void likeButtonsFollowTheShowOnAirAcrossStations() throws ReflectiveOperationException {
        String cust = signedIn();
        localTime(MORNING);
        // The on-air show of the default station is liked on the server before the app starts, so
        // the panel opens with a red like.
        post("post_like", "custId", cust, "progId", schedule("").get(0).getAsJsonObject().get("id").getAsString(),
                "progType", "1", "device", "1");
        AppHost.registerMedia(STREAM);
        HomeActivity home = home(-1);
        home.findViewById(R.id.play_button).performClick();
        assertTrue("playing", AppHost.waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.container_player) != null
                && drawable(panel(home).findViewById(R.id.stop_btn)) == R.drawable.livepage3_stop));
        View like = home.findViewById(R.id.like_button);
        View panelLike = panel(home).findViewById(R.id.icon_like);
        ListView list = home.findViewById(R.id.list_schedule);
        String liked = title(list, 0);
        assertEquals(R.drawable.livered_like, drawable(panelLike));

        for (String station : new String[] {"2", "1"}) {
            // A new default station takes effect on a pull: station 2's show is not liked, so both
            // like buttons turn white and clickable; station 1's is liked, so both turn red and
            // lose their listeners.
            AppHost.app().getSharedPreferences("shared_pref", Context.MODE_PRIVATE).edit().putString("lr_default_station", station).commit();
            pull(home.findViewById(R.id.swipeRefreshLayout));
            assertTrue("station " + station, AppHost.waitFor(() -> title(list, 0).equals(station.equals("1") ? liked : "Classics All Day")));
            int icon = station.equals("1") ? R.drawable.livered_like : R.drawable.live_like;
            assertEquals(icon, drawable(like));
            assertEquals(icon, drawable(panelLike));
            assertEquals(station.equals("2"), like.hasOnClickListeners());
            assertEquals(station.equals("2"), panelLike.hasOnClickListeners());
        }
    }

    /** Station 2 has one show a day, so a new panel asks the server for the schedule: until it has it, stop does nothing. */
    @Test
    public void aNewPanelsStopWaitsForItsState() throws Exception {
        AppHost.app().getSharedPreferences("shared_pref", Context.MODE_PRIVATE).edit().putString("lr_default_station", "2").commit();
        AppHost.registerMedia(STREAM);
        HomeActivity home = home(MORNING);
        home.findViewById(R.id.play_button).performClick();
        assertTrue("playing", AppHost.waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.container_player) != null
                && drawable(panel(home).findViewById(R.id.stop_btn)) == R.drawable.livepage3_stop));
        // The server held, as a slow network holds the schedule.
        try (Socket slow = AppHost.holdServer()) {
            // The user leaves the app and comes back: a new panel shows.
            controller.pause().stop().restart().resume();
            // While the schedule request is held, the new panel has no state, so its stop queues
            // nothing.
            AppHost.runStartedServices();
            panel(home).findViewById(R.id.stop_btn).performClick();
            assertTrue(pendingActions().isEmpty());
        }
        // Once the try block closes the held socket, the schedule arrives and the panel shows the
        // playing stop icon.
        assertTrue("state", AppHost.waitFor(() -> drawable(panel(home).findViewById(R.id.stop_btn)) == R.drawable.livepage3_stop));
    }

    /** A few minutes before the morning show ends: a pull with the server away is reported; after the next pull the end drops that show alone. */
    @Test
    public void aFailedPullIsReportedAndAfterTheNextPullTheShowsEndDropsItAlone() throws ReflectiveOperationException {
        // Wednesday 09:57 local, a few minutes before the morning show ends.
        wednesday(9 * 60 + 57);
        HomeActivity home = home(-1);
        ListView list = home.findViewById(R.id.list_schedule);
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipeRefreshLayout);
        AppHost.stopServer();
        try {
            // With the server stopped the pull fails: the schedule error toast shows and the
            // spinner stops.
            pull(swipe);
            assertTrue("reported", AppHost.waitFor(() -> scheduleErrorShown(home)));
            assertFalse("spinner stopped", swipe.isRefreshing());
        } finally {
            AppHost.startServer();
        }
        pull(swipe);
        assertTrue("refreshed", AppHost.waitFor(() -> !swipe.isRefreshing()));
        // With the server back, a pull lists Wednesday's four shows.
        assertEquals(List.of("Morning Drive", "Midday Mix", "Afternoon Tea", "Evening Beats"),
                List.of(title(list, 0), title(list, 1), title(list, 2), title(list, 3)));
        long end = Long.parseLong(((LRScheduleObj) list.getAdapter().getItem(0)).getEndTime());
        // The looper's clock lags the real one by the time the test has taken: a minute more covers it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(end - System.currentTimeMillis() + 60000));
        // Idling past the first show's end drops that row alone, leaving three with Midday Mix
        // first.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Midday Mix", title(list, 0));
    }

    /**
     * True when the latest toast's text contains the schedule error string from resources.
     */
    private static boolean scheduleErrorShown(HomeActivity home) {
        return ShadowToast.getLatestToast() != null && AppHost.describe(ShadowToast.getLatestToast().getView())
                .contains(home.getString(R.string.program_schedule_error));
    }

    /** The day's last show ends with the server away: the failed refresh is reported, and tried again a minute on. */
    @Test
    public void aRefreshThatFailsAtTheDaysEndIsTriedAgain() {
        // Wednesday 23:57 local, when the show on air is the day's last.
        wednesday(23 * 60 + 57);
        HomeActivity home = home(-1);
        ListView list = home.findViewById(R.id.list_schedule);
        long end = Long.parseLong(((LRScheduleObj) list.getAdapter().getItem(0)).getEndTime());
        AppHost.stopServer();
        try {
            // Idling past its end starts a refresh that fails with the server stopped: the error
            // is shown and the list emptied.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(end - System.currentTimeMillis() + 1000));
            assertTrue("reported", AppHost.waitFor(() -> scheduleErrorShown(home)));
            assertEquals(0, list.getAdapter().getCount());
        } finally {
            AppHost.startServer();
        }
        // The stand-in keeps the real clock, on which the show is still on air.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue("fetched again", AppHost.waitFor(() -> list.getAdapter().getCount() == 1));
        assertEquals("Evening Beats", title(list, 0));
    }

    /** The device reports that the live stream cannot be reached: playback stays stopped until the user plays it again. */
    @Test
    public void aStreamThatCannotBePreparedStaysStoppedUntilPlayedAgain() {
        MediaPlayer[] player = new MediaPlayer[1];
        // Captures each MediaPlayer the app creates, the last in player[0], so the test can drive
        // its shadow.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
        // A negative preparation delay means ShadowMediaPlayer never finishes preparing, so the
        // stream stays in PREPARING until the test injects an error.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(60000, -1));
        HomeActivity home = home(MORNING);
        View play = home.findViewById(R.id.play_button);
        play.performClick();
        assertTrue("preparing", AppHost.waitFor(() -> player[0] != null
                && shadowOf(player[0]).getState() == ShadowMediaPlayer.State.PREPARING));
        // An I/O error reported while preparing, as a device reports a stream it cannot reach.
        shadowOf(player[0]).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        // OnDemandTest.settle runs five times so the error's follow-up work is done before the
        // button is read.
        for (int i = 0; i < 5; i++) {
            OnDemandTest.settle();
        }
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(R.drawable.live_play, drawable(play));

        // The stream is registered through AppHost so that the next play can prepare it.
        AppHost.registerMedia(STREAM);
        play.performClick();
        assertTrue("playing", AppHost.waitFor(() -> drawable(play) == R.drawable.livepage3_stop));
    }

    /** A reminder removed on another device and set there again: the next start-ups cancel its alarm, then set it again. */
    @Test
    public void aReminderRemovedAndSetAgainElsewhereGetsItsAlarmBack() {
        String cust = signedIn();
        // The reminder for show 105 is set on the server, and its id kept for removing it later.
        String reminder = post("post_set_reminder", "custId", cust, "progId", "105", "progType", "1").get("reminderId").getAsString();
        localTime(MORNING);
        home(-1);
        assertTrue("set", AppHost.waitFor(() -> alarms().getScheduledAlarms().size() == 1));
        // Removed on the server as another device would; the next start-up from the launcher
        // cancels the alarm.
        post("post_remove_reminder", "reminderId", reminder);
        EntriesTest.launcher();
        assertTrue("cancelled", AppHost.waitFor(() -> alarms().getScheduledAlarms().isEmpty()));
        // Set again on the server; a further start-up schedules the alarm once more.
        post("post_set_reminder", "custId", cust, "progId", "105", "progType", "1");
        EntriesTest.launcher();
        assertTrue("set again", AppHost.waitFor(() -> alarms().getScheduledAlarms().size() == 1));
    }
}
