/*
 * Drives the app through Robolectric as a listener would: each test gets a Home screen from
 * AppHost, taps a drawer entry or toolbar item, takes the screen that tap started with
 * AppHost.launchNext, and compares the text AppHost.describe collects from its views with the data
 * the local server returns. The helpers at the bottom keep one order: a tap is followed by
 * frames(), so the main looper runs the pending fragment transaction before views are looked up.
 * Reminder tests sign in by registering a fresh customer over HTTP and writing the login
 * preferences directly, then ask the server for the customer's status to confirm a pin. A failing
 * network is made by stopping the server, which that test restarts in a finally block.
 */
package com.velritra.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dr.objects.StartUpObj;
import com.velritra.radio.activity.AboutUsActivity;
import com.velritra.radio.activity.EventDetailsActivity;
import com.velritra.radio.activity.HomeActivity;
import com.velritra.radio.activity.ImageSlideActivity;
import com.velritra.radio.activity.LRDetailsActivity;
import com.velritra.radio.activity.RJDetailsActivity;
import com.velritra.radio.activity.WebActivity;
import com.velritra.radio.activity.WebViewActivity;
import com.velritra.radio.fragment.EventsFragment;
import com.velritra.radio.fragment.RJsFragment;
import com.velritra.radio.objects.AppState;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * RJs, events, contests, polls, shows, about us and the web pages, from Home's drawer and toolbar, with the radio
 * server stand-in running.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseTest {

    /**
     * Base address of the local server; every expected link and page URL is this prefix plus a
     * path, so a change to AppHost.SERVER_PORT moves them all.
     */
    private static final String SERVER = "http://127.0.0.1:" + AppHost.SERVER_PORT;

    /**
     * Runs once before the first test of the class; a test that stops the server starts it again
     * itself, so the next test still finds it running.
     */
    @BeforeClass
    public static void startServer() {
        AppHost.startServer();
    }

    @Test
    public void rjsGridOpensAnRjWithItsLinks() {
        HomeActivity home = AppHost.home();
        // drawer() also runs frames(), so the RJs fragment and its grid exist before findViewById.
        drawer(home, R.string.menu_item_rj);
        RecyclerView grid = home.findViewById(R.id.recycler_view);
        // Exactly three children means every RJ the server lists has a bound row, so describe sees
        // all of them in order.
        assertTrue(AppHost.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 3));
        assertEquals("Asha\nBen\nChitra\n", AppHost.describe(grid));
        // The second tile; its RJ has id 22 on the server, which appears in the Twitter link
        // checked below.
        grid.getChildAt(1).performClick();

        RJDetailsActivity rj = AppHost.launchNext(home);
        // The parent of the name view holds the name, the description and the three link labels,
        // in layout order.
        assertEquals("Ben\nPlays the classics.\nFacebook\nTwitter\nGoogle+\n", AppHost.describe((View) rj.findViewById(R.id.rj_name).getParent()));
        rj.findViewById(R.id.twitter).performClick();
        Intent twitter = shadowOf(rj).getNextStartedActivity();
        assertEquals(SERVER + "/web/rj/22/twitter", twitter.getDataString());
        // Null means no activity in the app's manifest matches this URL intent, so the link is
        // handed outside the app.
        assertNull("the browser's, no screen of the app", AppHost.app().getPackageManager().resolveActivity(twitter, 0));
    }

    @Test
    public void rjDetailsLoadTheRjById() {
        // Started directly with the extras instead of from the grid: the id selects which RJ the
        // screen fetches, while the show name is shown as passed.
        Intent intent = new Intent(AppHost.app(), RJDetailsActivity.class).putExtra("rjId", "23").putExtra("showName", "Night Owl");
        RJDetailsActivity rj = AppHost.launch(intent);
        // The name is filled only once the fetch answers, so this wait guards the assertions after
        // it.
        assertTrue(AppHost.waitFor(() -> text(rj, R.id.rj_name).equals("Chitra")));
        assertEquals("Night Owl", text(rj, R.id.show_name));
        assertEquals("Keeps the night company.", text(rj, R.id.rj_description));
        rj.findViewById(R.id.googleplus).performClick();
        assertEquals(SERVER + "/web/rj/23/google", shadowOf(rj).getNextStartedActivity().getDataString());
    }

    @Test
    public void eventsOpenTheirDetailsAndImageSlides() {
        HomeActivity home = AppHost.home();
        // openList also checks the heading above the list, with the list's own rows cut out of the
        // text.
        ListView list = openList(home, R.string.menu_item_events, "Events\nWhere to meet us.\n");
        assertEquals("Beach Concert\nSaturday, 6 PM\nLive bands on the beach.\n", AppHost.describe(list.getChildAt(0)));
        // Row view, position 0 and id 0, the arguments the ListView's item listener receives.
        list.performItemClick(list.getChildAt(0), 0, 0);

        EventDetailsActivity details = AppHost.launchNext(home);
        // The title appears twice because two views under the banner's parent carry it.
        assertEquals("Beach Concert\nFree entry.\nBeach Concert\nSaturday, 6 PM\nLive bands on the beach.\nPhotos\n",
                AppHost.describe((View) details.findViewById(R.id.banner).getParent()));
        slides(details);
    }

    /** With the radio playing, an event's details put the player in the panel, and again back from the photos. */
    @Test
    public void eventDetailsShowThePlayerAgainBackFromThePhotos() {
        // Makes the host's media player accept the live stream, so pressing play can start it.
        AppHost.registerMedia(EntriesTest.AUDIO + "live.wav");
        HomeActivity home = AppHost.home();
        ListView schedule = home.findViewById(R.id.list_schedule);
        assertTrue("schedule", AppHost.waitFor(() -> schedule.getAdapter().getCount() > 0));
        ImageView play = home.findViewById(R.id.play_button);
        play.performClick();
        // The play button's drawable becomes the stop image once playback has started, so its
        // resource id is the signal.
        assertTrue("playing", AppHost.waitFor(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.livepage3_stop));
        ListView list = openList(home, R.string.menu_item_events, "Events\nWhere to meet us.\n");
        list.performItemClick(list.getChildAt(0), 0, 0);
        EventDetailsActivity details = AppHost.launchNext(home);
        FragmentManager fm = details.getSupportFragmentManager();
        // The details screen puts a player fragment in its panel only while the radio plays.
        assertTrue("player", AppHost.waitFor(() -> fm.findFragmentById(R.id.container_player) != null));
        details.findViewById(R.id.thumbnail_image).performClick();
        AppHost.launchNext(details);
        // Lets the details screen pause behind the gallery before its current player fragment is
        // kept for comparison.
        frames();
        Object before = fm.findFragmentById(R.id.container_player);
        AppHost.returnTo(details);
        // the panel gets a new player as the screen resumes (it hid the panel when it paused)
        assertTrue("player again", AppHost.waitFor(() -> fm.findFragmentById(R.id.container_player) != before));
    }

    @Test
    public void contestsOpenTheirDetailsAndImageSlides() {
        HomeActivity home = AppHost.home();
        // Contests use the same list screen as events, with another heading and rows.
        ListView list = openList(home, R.string.menu_item_contests, "Contests\nPlay and win.\n");
        assertEquals("Guess the Song\nEnds Friday\nName the song from three notes.\n", AppHost.describe(list.getChildAt(0)));
        list.performItemClick(list.getChildAt(0), 0, 0);

        EventDetailsActivity details = AppHost.launchNext(home);
        assertEquals("Guess the Song\nEnds Friday\nName the song from three notes.\nPhotos\n",
                AppHost.describe((View) details.findViewById(R.id.banner).getParent()));
        slides(details);
    }

    @Test
    public void pollsOpenTheirPageInTheWebScreen() {
        HomeActivity home = AppHost.home();
        ListView list = openList(home, R.string.menu_item_polls, "Polls\nTell us what you think.\n");
        assertEquals("Song of the Week\nVote for this week's song.\n", AppHost.describe(list.getChildAt(0)));
        list.performItemClick(list.getChildAt(0), 0, 0);

        WebActivity web = AppHost.launchNext(home);
        assertEquals("Polls", text(web, R.id.title_txt));
        WebView view = web.findViewById(R.id.web_view);
        assertEquals(SERVER + "/web/poll/51", shadowOf(view).getLastLoadedUrl());
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Reports the page finished first, then an error for the same URL, in the order a WebView
        // would call them.
        client.onPageFinished(view, SERVER + "/web/poll/51");
        client.onReceivedError(view, WebViewClient.ERROR_CONNECT, "refused", SERVER + "/web/poll/51");
        // The newest dialog is the error alert the web screen opens.
        AlertDialog error = (AlertDialog) AppHost.latestDialog();
        assertTrue(error.isShowing());
        assertTrue(AppHost.describe(error.getWindow().getDecorView()).startsWith("Error\nAmma just cleaned this page"));
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After OK the alert closes but the polls screen stays open, unlike the Contact Us screen
        // in the toolbar test.
        frames();
        assertFalse(error.isShowing());
        assertFalse(web.isFinishing());
    }

    @Test
    public void showsOpenTheirDetailsWithTheReminderSwitch() {
        HomeActivity home = AppHost.home();
        ListView list = openList(home, R.string.menu_item_shows, "Shows\nEvery show on the station.\n");
        // The default station's list on the server has nine shows.
        assertEquals(9, list.getAdapter().getCount());
        // Only the start is compared; the rest of the row is the show's time, not checked here.
        assertTrue(AppHost.describe(list.getChildAt(1)).startsWith("Morning Drive\nAsha & Ben\nMon - Fri ( "));
        list.performItemClick(list.getChildAt(1), 1, 0);

        LRDetailsActivity details = AppHost.launchNext(home);
        assertEquals("Morning Drive", text(details, R.id.show_name));
        assertEquals("Asha & Ben", text(details, R.id.rj_name));
        Switch reminder = details.findViewById(R.id.toggle_reminder);
        // Without a login the switch opens the log_req alert instead of pinning.
        reminder.performClick();
        assertEquals(home.getString(R.string.reminder_login_req), alertMessage(details, "log_req"));
        // Declining the login leaves the switch off.
        alertButton(details, "log_req", DialogInterface.BUTTON_NEGATIVE);
        assertFalse(reminder.isChecked());

        // From here the preferences say a listener is signed in, so the same tap asks only for
        // confirmation.
        String customer = signIn();
        reminder.performClick();
        alertButton(details, "confirm_req", DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppHost.waitFor(() -> home.getString(R.string.reminder_success_msg).equals(lastToast())));
        // The server now records the pin for this customer; the opened row is the show with id
        // 102.
        assertTrue(post("fetch_customer_status", "custId=" + customer).contains("\"programId\":\"102\""));

        // A second tap on the now-checked switch unpins; the status then carries no programId at
        // all.
        reminder.performClick();
        alertButton(details, "confirm_req", DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppHost.waitFor(() -> "Notification Updated".equals(lastToast())));
        assertFalse(post("fetch_customer_status", "custId=" + customer).contains("\"programId\""));
        // Opening the same show again reads the pin state anew, and it must be off.
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertFalse("unpinned when opened again", ((Switch) AppHost.launchNext(home).findViewById(R.id.toggle_reminder)).isChecked());
    }

    /** A signed-in listener opens a show's link before the app has its start-up: the switch pins and unpins it. */
    @Test
    public void aShowOpenedFirstFromItsLinkPinsAndUnpins() {
        signIn();
        // An empty start-up object, as the app has before its start-up data arrives.
        AppState.setStartUpObj(new StartUpObj());
        // Opens the show's link path and waits for the details screen it starts.
        LRDetailsActivity details = EntriesTest.awaitNext(EntriesTest.openLink("/showsDetails/101"));
        Switch reminder = details.findViewById(R.id.toggle_reminder);
        reminder.performClick();
        alertButton(details, "confirm_req", DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppHost.waitFor(() -> details.getString(R.string.reminder_success_msg).equals(lastToast())));
        reminder.performClick();
        alertButton(details, "confirm_req", DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppHost.waitFor(() -> "Notification Updated".equals(lastToast())));
    }

    @Test
    public void aboutUsFromTheToolbarShowsTheServersContentAndLinks() {
        HomeActivity home = AppHost.home();
        // Clicks the item in Home's options menu, as the toolbar would.
        shadowOf(home).clickMenuItem(R.id.action_about_us);
        AboutUsActivity about = AppHost.launchNext(home);
        // The about text comes from the server, so the first field is awaited before the others
        // are read.
        assertTrue(AppHost.waitFor(() -> text(about, R.id.banner_title).equals("Velritra FM")));
        assertEquals("Your city's radio.", text(about, R.id.banner_description));
        assertEquals("A community radio station with live shows and programs on demand.", text(about, R.id.desc));
        about.findViewById(R.id.facebook).performClick();
        assertEquals(SERVER + "/web/about/facebook", shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void webPagesFromTheToolbarLoadHandMailtoToAChooserAndShowErrors() {
        HomeActivity home = AppHost.home();
        shadowOf(home).clickMenuItem(R.id.action_contact_us);
        WebViewActivity web = AppHost.launchNext(home);
        assertEquals("Contact Us", text(web, R.id.title_txt));
        WebView view = web.findViewById(R.id.web_view);
        assertEquals(SERVER + "/web/web_contact", shadowOf(view).getLastLoadedUrl());

        WebViewClient client = shadowOf(view).getWebViewClient();
        // True means the screen handled the mailto link itself instead of loading it in the
        // WebView.
        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:studio@velritra.example"));
        Intent chooser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT; the address is the first of its
        // EXTRA_EMAIL array.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("studio@velritra.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // On this screen, unlike polls, OK on the error alert closes the screen.
        client.onReceivedError(view, WebViewClient.ERROR_CONNECT, "refused", SERVER + "/web/web_contact");
        AlertDialog error = (AlertDialog) AppHost.latestDialog();
        assertTrue(error.isShowing());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frames();
        assertTrue(web.isFinishing());
    }

    @Test
    public void showsOfAStationTheServerHasNoListForShowTheNoItemsMessage() {
        // Committed synchronously before Home starts, so Home reads station 9, for which the
        // server has no show list.
        AppHost.app().getSharedPreferences("shared_pref", Context.MODE_PRIVATE).edit()
                .putString("lr_default_station", "9").commit();
        HomeActivity home = AppHost.home();
        ListView list = openList(home, R.string.menu_item_shows, "Shows\nEvery show on the station.\n");
        assertEquals(0, list.getAdapter().getCount());
        // An empty list is announced with the no-items toast.
        assertEquals(home.getString(R.string.no_items_message), lastToast());
    }

    @Test
    public void listsThatFailToLoadCloseTheirBusyDialogAndSaySo() {
        HomeActivity home = AppHost.home();
        // Stopped after Home has loaded, so only the lists opened below fail.
        AppHost.stopServer();
        try {
            int[] labels = {R.string.menu_item_rj, R.string.menu_item_events, R.string.menu_item_contests,
                    R.string.menu_item_polls, R.string.menu_item_shows};
            for (int label : labels) {
                // Cleared for each entry so lastToast sees only the error of this entry.
                ShadowToast.reset();
                drawer(home, label);
                // The RJs grid has its own fragment tag; the other four entries share the events
                // screen and its tag.
                String tag = label == R.string.menu_item_rj ? RJsFragment.TAG : EventsFragment.TAG;
                // Both conditions must hold: the busy dialog is gone and the general error toast
                // has shown.
                assertTrue(home.getString(label), AppHost.waitFor(() -> !busy(home, tag)
                        && home.getString(R.string.general_error_msg).equals(lastToast())));
            }
        } finally {
            // Restarted even when an assertion fails, so later tests have the server.
            AppHost.startServer();
        }
    }

    @Test
    public void listsLeftWhileLoadingLoadWhenTheUserComesBack() {
        HomeActivity home = AppHost.home();
        // Without frames(), the fragment transaction is still pending here.
        tap(home, R.string.menu_item_rj);
        // The screen asks for its list; the user leaves the app before the answer, and comes back.
        home.getSupportFragmentManager().executePendingTransactions();
        AppHost.returnTo(home);
        RecyclerView grid = home.findViewById(R.id.recycler_view);
        // The list must load after the return and the busy dialog must be gone.
        assertTrue(AppHost.waitFor(() -> grid.getChildCount() == 3 && !busy(home, RJsFragment.TAG)));

        tap(home, R.string.menu_item_events);
        home.getSupportFragmentManager().executePendingTransactions();
        AppHost.returnTo(home);
        ListView list = home.findViewById(R.id.list_events);
        assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0 && !busy(home, EventsFragment.TAG)));
    }

    // ---------------------------------------------------------------------------------------------

    /** Whether the screen's busy dialog (which has the screen's tag) is up. */
    private static boolean busy(HomeActivity home, String tag) {
        // A missing tag gives null, and null is no DialogFragment, so an absent dialog counts as
        // not busy.
        return home.getSupportFragmentManager().findFragmentByTag(tag) instanceof DialogFragment;
    }


    /** Taps the drawer entry with this label. */
    static void drawer(HomeActivity home, int label) {
        tap(home, label);
        frames();
    }

    /** Taps the drawer entry with this label, the main looper held: its screen's transaction is not run yet. */
    private static void tap(HomeActivity home, int label) {
        // The drawer's ListView inside the menu fragment.
        ListView menu = home.findViewById(R.id.fragment_menu).findViewById(android.R.id.list);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Builds each row from the adapter and compares its whole text to the label plus a
            // newline, so the row must hold only that label.
            if (AppHost.describe(menu.getAdapter().getView(i, null, menu)).equals(home.getString(label) + "\n")) {
                menu.performItemClick(menu.getChildAt(i), i, 0);
                return;
            }
        }
        // Fails the test naming the entry that was not found.
        throw new AssertionError("no drawer entry " + home.getString(label));
    }

    /** Opens a mode of the events screen and waits for its heading and rows. */
    private static ListView openList(HomeActivity home, int label, String heading) {
        drawer(home, label);
        // Events, contests, polls and shows all use this list.
        ListView list = home.findViewById(R.id.list_events);
        assertTrue(AppHost.waitFor(() -> list.getAdapter() != null));
        // Draws the rows before the heading is read.
        frames();
        // The heading is the parent's text with the list's text removed, e.g. "Events\nWhere to
        // meet us.\n".
        assertEquals(heading, AppHost.describe((View) list.getParent()).replace(AppHost.describe(list), ""));
        return list;
    }

    /** The photos thumbnail opens the gallery; a tap on a slide shows the next one. */
    private static void slides(EventDetailsActivity details) {
        details.findViewById(R.id.thumbnail_image).performClick();
        ImageSlideActivity slides = AppHost.launchNext(details);
        ViewPager pager = slides.findViewById(R.id.view_pager);
        frames();
        // The gallery has two photos; a tap on the first moves the pager to index 1.
        assertEquals(2, pager.getAdapter().getCount());
        pager.getChildAt(0).performClick();
        assertEquals(1, pager.getCurrentItem());
    }

    /** Lets the main looper draw a few frames, as the screen would. */
    static void frames() {
        // Advances the main looper's clock by 100 ms and runs the tasks due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message of the app's own toast view shown last. */
    static String lastToast() {
        // Null when no toast shown since the last reset; otherwise the text of the app's message
        // view inside the toast, not ShadowToast's plain text.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    private static AlertDialog alert(FragmentActivity activity, String tag) {
        // Lets the DialogFragment show before its dialog is fetched by tag.
        frames();
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static String alertMessage(FragmentActivity activity, String tag) {
        return ((TextView) alert(activity, tag).findViewById(android.R.id.message)).getText().toString();
    }

    private static void alertButton(FragmentActivity activity, String tag, int which) {
        alert(activity, tag).getButton(which).performClick();
        // Lets the screen act on the button before the test goes on.
        frames();
    }

    /** A POST to the stand-in server, as the app sends them; the answer's text. */
    static String post(String endpoint, String form) {
        try {
            // The endpoint is a path under /service/ of the local server.
            HttpURLConnection c = (HttpURLConnection) new URL(SERVER + "/service/" + endpoint).openConnection();
            // Writing a body makes HttpURLConnection send a POST.
            c.setDoOutput(true);
            // The form is sent as given, so callers encode it themselves, e.g. %2B for the plus of
            // a phone number.
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            // getInputStream throws an IOException for an error status, which is rethrown
            // unchecked.
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * A listener with an own account on the server, signed in on this device: the preferences that the sign-in
     * screen stores after a login. Returns the customer id.
     */
    static String signIn() {
        // nanoTime gives each call a new address, so a registration never meets an account made
        // earlier.
        String email = "listener" + System.nanoTime() + "@velritra.example";
        String answer = post("post_reg_customer", "regType=r&custName=Listener&password=secret&phoneno=%2B919876543210&custEmail=" + email);
        // Pulls the customerId value out of the JSON answer; with no match, replaceAll returns the
        // whole answer unchanged.
        String id = answer.replaceAll(".*\"customerId\":\"([^\"]+)\".*", "$1");
        // commit writes at once, so a screen opened right after reads the signed-in listener.
        AppHost.app().getSharedPreferences("shared_pref", Context.MODE_PRIVATE).edit()
                .putInt("auth_type", 3).putString("radio_user_id", id).putString("user_id", id)
                .putString("user_display_name", "Listener").putString("user_name", "Listener").commit();
        return id;
    }
}
