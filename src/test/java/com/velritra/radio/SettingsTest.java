/*
 * Exercises the settings screen that Home's toolbar opens, with the radio server started once for
 * the class and all screens closed after each test. Helpers open and check the screen, sum up the
 * account row as text, read which drawable a pinned row's checkbox was made from, and pick spinner
 * entries through the main looper. The tests cover the account row across password, Facebook and
 * Google sign-ins, and pinned reminders toggled and deleted, with the server and local alarms
 * checked after each step. They also cover the general notification switch, and the quality and
 * station spinners, whose choices go to preferences and to a started service.
 */
package com.velritra.radio;

import static com.velritra.radio.AccountTest.alarms;
import static com.velritra.radio.AppHost.home;
import static com.velritra.radio.AccountTest.post;
import static com.velritra.radio.AccountTest.prefs;
import static com.velritra.radio.AccountTest.registered;
import static com.velritra.radio.AccountTest.signIn;
import static com.velritra.radio.AccountTest.signInFromDrawer;
import static com.velritra.radio.AccountTest.text;
import static com.velritra.radio.AccountTest.toastIs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dr.objects.LRScheduleObj;
import com.facebook.login.LoginManager;
import com.velritra.radio.activity.HomeActivity;
import com.velritra.radio.activity.SecondaryActivity;
import com.velritra.radio.activity.SignInActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Job 14 from the app's start: the settings screen that Home's toolbar opens (SecondaryActivity in settings mode),
 * against the radio server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @BeforeClass
    public static void startServer() {
        AppHost.startServer();
    }

    /** The test's screens close, so that no sign-in screen of it hears the next test's Facebook token. */
    @After
    public void closeScreens() {
        AppHost.closeAll();
        System.gc();
    }

    /**
     * Takes the next launched activity as settings and checks its title, so every caller starts on
     * the right screen; no other activity may start between the menu click and launchNext.
     */
    static SecondaryActivity settings(HomeActivity home) {
        shadowOf(home).clickMenuItem(R.id.action_settings);
        SecondaryActivity settings = AppHost.launchNext(home);
        assertEquals("Settings", text(settings.getWindow().getDecorView(), R.id.title_txt));
        return settings;
    }

    /** What the account row shows: which of sign-up, the Facebook and the Google picture are visible, and the name. */
    static String account(SecondaryActivity settings) {
        StringBuilder shown = new StringBuilder();
        for (int id : new int[] {R.id.sign_up, R.id.fb_picture, R.id.gp_picture}) {
            // A view's resource entry name and a space are added only when that view is shown;
            // with only the Facebook picture visible, this loop yields "fb_picture ".
            shown.append(settings.findViewById(id).isShown() ? settings.getResources().getResourceEntryName(id) + " " : "");
        }
        // When the account layout is hidden, a dash takes the place of the name, so a signed-out
        // row reads "sign_up -".
        return shown + (settings.findViewById(R.id.account_layout).isShown() ? text(settings.getWindow().getDecorView(), R.id.user_name) : "-");
    }

    static int checkbox(View row) {
        // Drawables are compared by the resource id that Robolectric's shadow records at creation,
        // which tells the ticked checkbox from the empty one.
        return shadowOf(((ImageView) row.findViewById(R.id.pinned_status)).getDrawable()).getCreatedFromResId();
    }

    /** Picks the spinner's entry as a user would, and lets the main looper lay it out and tell its listener. */
    static void select(Spinner spinner, int position) {
        // The always-true wait runs first, so whatever AppHost.waitFor processes while it checks
        // has happened before the selection changes.
        AppHost.waitFor(() -> true);
        spinner.setSelection(position);
        // Without advancing the main looper by 100 ms, the listener would not yet have stored the
        // choice when the caller reads preferences.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void accountRowShowsEachAuthTypeAndSignsInAndOut() throws Exception {
        // A new email each run keeps registration from clashing with accounts left on the server
        // by earlier tests.
        String email = AccountTest.newEmail();
        registered("Ida Holm", email, "pass12");
        SecondaryActivity settings = settings(home());
        // When signed out, only the sign-up link shows and the name is a dash.
        assertEquals("sign_up -", account(settings));
        settings.findViewById(R.id.sign_up).performClick();
        SignInActivity signIn = AppHost.launchNext(settings);
        signIn(signIn, email, "pass12");
        assertTrue(AppHost.waitFor(signIn::isFinishing));
        // Returning to settings resumes it, so the account row is drawn again from the new sign-in
        // state.
        AppHost.returnTo(settings);
        assertEquals("Ida Holm", account(settings));
        settings.findViewById(R.id.account_edit).performClick();
        // On the edit screen the sign-in button signs out, which the wait detects as auth_type 0
        // together with a "Logged out" toast.
        AppHost.<SignInActivity>launchNext(settings).findViewById(R.id.r8_sign_in).performClick();
        assertTrue(AppHost.waitFor(() -> prefs().getInt("auth_type", -1) == 0 && toastIs("Logged out")));
        AppHost.returnTo(settings);
        assertEquals("sign_up -", account(settings));

        // Gives the Facebook login an account to return; the nanoTime suffix makes its id new on
        // every run.
        LoginManager.setAccount("fb" + System.nanoTime(), "Ola Nord", "ola@example.com", "male");
        settings.findViewById(R.id.sign_up).performClick();
        SignInActivity facebook = AppHost.launchNext(settings);
        facebook.findViewById(R.id.fb_authButton).performClick();
        assertTrue(AppHost.waitFor(facebook::isFinishing));
        AppHost.returnTo(settings);
        // The row shows the Facebook picture and only the first word of the account's name.
        assertEquals("fb_picture Ola", account(settings));
        settings.findViewById(R.id.account_edit).performClick();
        SignInActivity edit = AppHost.launchNext(settings);
        edit.findViewById(R.id.fb_authButton).performClick();
        // Tapping the Facebook button on the edit screen signs out: auth_type drops to 0 and the
        // sign-in button is enabled again.
        assertTrue(AppHost.waitFor(() -> prefs().getInt("auth_type", -1) == 0 && edit.findViewById(R.id.r8_sign_in).isEnabled()));

        // a Google account as its sign-in stores it (that sign-in stops at Google's people address, see AccountTest)
        prefs().edit().putInt("auth_type", 2).putString("user_display_name", "Gil Moss")
                .putString("user_pic_url", "http://127.0.0.1:18600/files/img/rj.png?sz=50").commit();
        // Settings rereads the preferences written just above on return, so auth_type 2 by itself
        // brings up the Google picture and the stored name.
        AppHost.returnTo(settings);
        assertEquals("gp_picture Gil Moss", account(settings));
    }

    @Test
    public void pinnedRemindersToggleAndRemoveOnTheServerAndLocally() throws Exception {
        String email = AccountTest.newEmail();
        String cust = registered("Eva Lind", email, "pass12");
        // Both reminders are set on the server before sign-in: progType 1 is a live program, read
        // back later from lrNotify, and progType 0 is an on-demand one, read back from odNotify.
        post("post_set_reminder", "custId", cust, "progType", "1", "progId", "102");
        post("post_set_reminder", "custId", cust, "progType", "0", "progId", "11");
        HomeActivity home = home();
        SignInActivity signIn = signInFromDrawer(home, "Sign In");
        signIn(signIn, email, "pass12");
        // After sign-in exactly one local alarm exists, the one that the live row's toggle removes
        // and restores below.
        assertTrue(AppHost.waitFor(() -> alarms().size() == 1));
        AppHost.returnTo(home);
        SecondaryActivity settings = settings(home);
        ViewGroup pins = settings.findViewById(R.id.pinned_list);
        // Row 0 is the general notification row, followed by the live reminder and then the
        // on-demand reminder.
        assertEquals(3, pins.getChildCount());
        assertEquals("Morning Drive", text(pins.getChildAt(1), R.id.activity_name));
        assertEquals("Interviews", text(pins.getChildAt(2), R.id.activity_name));
        assertEquals(R.drawable.setting6selected_checkbox, checkbox(pins.getChildAt(1)));

        // Untick then tick: each change is checked in the drawable, in the server's status ("0"
        // then "1") and in the local alarms.
        pins.getChildAt(1).findViewById(R.id.pinned_status).performClick();
        assertTrue(AppHost.waitFor(() -> checkbox(pins.getChildAt(1)) == R.drawable.setting6_checkbox));
        assertEquals("0", reminder(cust, "lrNotify").getString("status"));
        assertTrue(alarms().isEmpty());
        pins.getChildAt(1).findViewById(R.id.pinned_status).performClick();
        assertTrue(AppHost.waitFor(() -> checkbox(pins.getChildAt(1)) == R.drawable.setting6selected_checkbox));
        assertEquals("1", reminder(cust, "lrNotify").getString("status"));
        assertEquals(1, alarms().size());

        // Deletes the on-demand row first, then the live row, checking the server after each; the
        // alarm is gone only once the live reminder is removed.
        pins.getChildAt(2).findViewById(R.id.pinned_delete).performClick();
        assertTrue(AppHost.waitFor(() -> pins.getChildCount() == 2));
        assertNull(reminder(cust, "odNotify"));
        pins.getChildAt(1).findViewById(R.id.pinned_delete).performClick();
        assertTrue(AppHost.waitFor(() -> pins.getChildCount() == 1));
        assertNull(reminder(cust, "lrNotify"));
        assertTrue(alarms().isEmpty());
    }

    /** The customer's first reminder in the server's list, or null. */
    static JSONObject reminder(String cust, String list) throws Exception {
        // Takes element 0 of the named array; optJSONObject gives null for an empty array, which
        // the deletion checks depend on, while getJSONArray throws if the list is absent.
        return post("fetch_customer_status", "custId", cust).getJSONArray(list).optJSONObject(0);
    }

    @Test
    public void generalNotificationsSwitchOnAndOff() {
        SecondaryActivity settings = settings(home());
        ViewGroup pins = settings.findViewById(R.id.pinned_list);
        // Signed out, only the general notification row is listed, and its delete button is
        // hidden.
        assertEquals(1, pins.getChildCount());
        assertEquals("8K Radio Notification", text(pins.getChildAt(0), R.id.activity_name));
        assertEquals(View.INVISIBLE, pins.getChildAt(0).findViewById(R.id.pinned_delete).getVisibility());
        pins.getChildAt(0).findViewById(R.id.pinned_status).performClick();
        assertTrue(AppHost.waitFor(() -> checkbox(pins.getChildAt(0)) == R.drawable.setting6selected_checkbox));
        // The default passed to getInt is the opposite of the expected value, so a missing key
        // fails the check; the same holds after switching off.
        assertEquals(1, prefs().getInt("general_notification", 0));
        pins.getChildAt(0).findViewById(R.id.pinned_status).performClick();
        assertTrue(AppHost.waitFor(() -> checkbox(pins.getChildAt(0)) == R.drawable.setting6_checkbox));
        assertEquals(0, prefs().getInt("general_notification", 1));
    }

    @Test
    public void streamQualityIsStoredAndToldToThePlayer() {
        SecondaryActivity settings = settings(home());
        Spinner quality = settings.findViewById(R.id.audio_quality);
        // Medium, at position 1, is the preselected quality.
        assertEquals(1, quality.getSelectedItemPosition());
        assertEquals("Medium", quality.getSelectedItem());
        select(quality, 0);
        // Default 1 here means an unstored choice cannot pass the check for 0.
        assertEquals(0, prefs().getInt("stream_quality", 1));
        // The choice is also sent to a service; the next started service intent must carry action
        // "301".
        Intent told = shadowOf(AppHost.app()).getNextStartedService();
        assertEquals("301", told.getAction());
    }

    @Test
    public void defaultStationIsStoredAndItsScheduleShown() {
        HomeActivity home = home();
        SecondaryActivity settings = settings(home);
        Spinner station = settings.findViewById(R.id.radio_station);
        assertEquals(3, station.getCount());
        assertEquals("Velritra Classics", station.getItemAtPosition(2));
        select(station, 2);
        // The station is stored as its position string; the service intent with action "105" is
        // only peeked, not taken off the queue.
        assertEquals("2", prefs().getString("lr_default_station", null));
        assertEquals("105", shadowOf(AppHost.app()).peekNextStartedService().getAction());
        // Finishing settings and resuming Home should make its schedule reload for the new
        // default, so the wait accepts a first program whose name holds the station's word.
        settings.finish();
        AppHost.returnTo(home);
        ListView schedule = home.findViewById(R.id.list_schedule);
        assertTrue(AppHost.waitFor(() -> schedule.getAdapter().getCount() > 0
                && ((LRScheduleObj) schedule.getAdapter().getItem(0)).getProgramName().contains("Classics")));
    }
}
