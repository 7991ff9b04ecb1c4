/*
 * Drives the app's on-demand section end to end under Robolectric, starting from Home's drawer and
 * checking both the screens and MediaService's player. The server is started once for the whole
 * class. Before each test the player hook is reset and four audio addresses are registered; after
 * each test the account is cleared and pending server answers are dropped. Helpers chain into one
 * navigation path: drawer taps an entry, categories waits for a two-item grid, openCategory clicks
 * one and waits for its programs, and panelShowing waits for the player fragment to show a title.
 * Audio assertions read the static player field, which the create listener keeps pointing at the
 * newest MediaPlayer.
 */
package com.velritra.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.dr.objects.OnDemandProgramObj;
import com.facebook.login.LoginManager;
import com.velritra.radio.activity.FbCommentActivity;
import com.velritra.radio.activity.HomeActivity;
import com.velritra.radio.activity.OnDemandDetailsActivity;
import com.velritra.radio.activity.SecondaryActivity;
import com.velritra.radio.activity.SignInActivity;
import com.velritra.radio.database.DownloadDBHandler;
import com.velritra.radio.database.PlaylistDBHander;
import com.velritra.radio.database.ViewsDBHander;
import com.velritra.radio.fragment.LRPlayerFragment;
import com.velritra.radio.fragment.MenuListFragment;
import com.velritra.radio.fragment.ODPlayerFragment;
import com.velritra.radio.network.DownloadService;
import com.velritra.radio.objects.AppState;
import com.velritra.radio.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.Socket;
import java.time.Duration;

/**
 * On demand from Home's drawer entry: the categories grid, a category's programs and its actions, the player panel,
 * the comments screen and a deep link's program, through MediaService and the radio server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnDemandTest {

    /**
     * Base address for every expected data source, so a file name used in playing() must match one
     * of the addresses passed to registerMedia below.
     */
    static final String MEDIA = "http://127.0.0.1:" + AppHost.SERVER_PORT + "/files/audio/";
    /** MediaService's player. */
    static MediaPlayer player;

    @BeforeClass
    public static void startServer() {
        // Runs once per class; tests that stop the server restart it in a finally block, so later
        // tests still find it running.
        AppHost.startServer();
    }

    @Before
    public void watchThePlayer() {
        // Cleared first so a player left over from an earlier test cannot satisfy playing(); the
        // listener then replaces it with each newly created MediaPlayer, so after a quality change
        // or a switch to live it holds the newest one.
        player = null;
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = mp);
        // The three program files and the live stream that the tests expect to hear, built from
        // MEDIA exactly as playing() builds its comparison address.
        AppHost.registerMedia(MEDIA + "program1.wav", MEDIA + "program2.wav", MEDIA + "program3.wav", MEDIA + "live.wav");
    }

    @After
    public void signOut() {
        // Clears the account that signIn sets, then logs out, so every test begins signed out
        // whatever the previous one did.
        LoginManager.setAccount(null, null, null, null);
        LoginManager.getInstance().logOut();
        // A sign-in screen still open hears the logout and asks the server; its answer would come at the next start.
        AppHost.dropAnswers();
    }


    /** Taps Home's drawer entry with this label. */
    static void drawer(HomeActivity home, int label) {
        // Rows are built through the adapter rather than read from the list's children, so an
        // entry is found even if the list has not laid it out yet.
        ListView list = ((MenuListFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_menu)).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The first row whose text1 equals the label is clicked, with its position passed as
            // both position and id.
            if (home.getString(label).contentEquals(((TextView) row.findViewById(R.id.text1)).getText())) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no drawer entry " + home.getString(label));
    }

    private static RecyclerView categories(HomeActivity home) {
        drawer(home, R.string.menu_item_on_deman);
        // Waits for exactly two children, the number of categories these tests expect; a partly
        // filled grid would make getChildAt(1) fail in the callers.
        assertTrue("categories", AppHost.waitFor(() -> {
            RecyclerView grid = home.findViewById(R.id.recycler_view);
            return grid != null && grid.getChildCount() == 2;
        }));
        // Looked up again because the grid found inside the lambda is not visible here.
        return home.findViewById(R.id.recycler_view);
    }

    /** Home, On Demand, the category at this place of the grid, its programs loaded. */
    private static OnDemandDetailsActivity openCategory(HomeActivity home, int index) {
        // Index 0 is Interviews and 1 is Comedy, in the order the first test describes the grid;
        // launchNext starts the activity the click asked for.
        categories(home).getChildAt(index).performClick();
        return loaded(AppHost.launchNext(home));
    }

    private static OnDemandDetailsActivity loaded(OnDemandDetailsActivity details) {
        // Ready once at least one program row exists, so callers can tap rows right away.
        assertTrue("programs", AppHost.waitFor(() -> programs(details).getChildCount() > 0));
        return details;
    }

    static ListView programs(Activity details) {
        return details.findViewById(R.id.category_list);
    }

    static void tapRow(ListView list, int position) {
        // Uses the position as the child index, which matches the adapter position only while the
        // list is unscrolled; the id passed is 0.
        list.performItemClick(list.getChildAt(position), position, 0);
    }

    /** The player panel's view once it shows this program. */
    static View panelShowing(FragmentActivity activity, String title) {
        assertTrue("panel shows " + title, AppHost.waitFor(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(ODPlayerFragment.TAG);
            // Ready only when the fragment exists, has a view, shows its stop button and carries
            // this title; checking the title keeps a panel still showing the previous program from
            // passing after next or previous.
            return f != null && f.getView() != null && f.getView().findViewById(R.id.stop_btn).getVisibility() == View.VISIBLE
                    && title.contentEquals(((TextView) f.getView().findViewById(R.id.title)).getText());
        }));
        // Looked up again after the wait, since the fragment found inside the lambda is not
        // reachable here.
        return activity.getSupportFragmentManager().findFragmentByTag(ODPlayerFragment.TAG).getView();
    }

    /** Whether MediaService's player plays this file of the server. */
    static boolean playing(String file) {
        // Both conditions must hold: a paused player, or one started on another file, gives false.
        // For example, after next moves to program2.wav, playing("program1.wav") is false.
        return player != null && shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED
                && DataSource.toDataSource(MEDIA + file).equals(shadowOf(player).getDataSource());
    }

    /** Runs what the app started and what is due on the main looper. */
    static void settle() {
        // Started services run first so that MediaService acts on its commands, then idling the
        // main looper runs whatever they posted.
        AppHost.runStartedServices();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        // Advances the main looper's clock by this much and runs the tasks due in that time;
        // progress updates and the minute timer need it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void gridOpensACategoryWithItsProgramsUnderTheBlurredHeader() {
        HomeActivity home = AppHost.home();
        RecyclerView grid = categories(home);
        AppHost.show("od-1-categories", home.getWindow().getDecorView());
        // describe joins each grid item's texts with newlines: each category's name, then its
        // description.
        assertEquals("Interviews\nConversations with guests.\nComedy\nSketches from the morning show.\n", AppHost.describe(grid));

        grid.getChildAt(1).performClick();
        OnDemandDetailsActivity details = loaded(AppHost.launchNext(home));
        View header = details.findViewById(R.id.blur_layout);
        ImageView thumbnail = details.findViewById(R.id.cat_thumbnail);
        // The header background becomes a LayerDrawable only once the blur has finished, so the
        // wait covers both the blur and the thumbnail load.
        assertTrue("blurred header", AppHost.waitFor(() -> header.getBackground() instanceof LayerDrawable && thumbnail.getDrawable() != null));
        AppHost.show("od-2-category", details.getWindow().getDecorView());
        assertEquals("Comedy", ((TextView) details.findViewById(R.id.title)).getText().toString());
        assertEquals("Wrong Number\n", AppHost.describe(programs(details)));
        LayerDrawable background = (LayerDrawable) header.getBackground();
        // Layer 1 is the gradient drawn over layer 0, the blurred bitmap.
        assertTrue("under the gradient", background.getDrawable(1) instanceof GradientDrawable);
        Bitmap blurred = ((BitmapDrawable) background.getDrawable(0)).getBitmap();
        // The sharp thumbnail is cropped to 100 by 100, the blurred bitmap's width, so sameAs
        // compares images of the same size and fails only if the blur changed the pixels.
        Bitmap sharp = ThumbnailUtils.extractThumbnail(((BitmapDrawable) thumbnail.getDrawable()).getBitmap(), 100, 100);
        assertEquals(100, blurred.getWidth());
        assertFalse("blurred, not the sharp thumbnail", blurred.sameAs(sharp));
    }

    @Test
    public void tappedProgramPlaysInThePanelWithItsProgressAndItsViewReachesTheServer() {
        OnDemandDetailsActivity details = openCategory(AppHost.home(), 0);
        tapRow(programs(details), 1);
        // Row 1 of the first category is The Baker, which plays program2.wav.
        View panel = panelShowing(details, "The Baker");
        assertTrue(playing("program2.wav"));
        AppHost.show("od-3-playing", details.getWindow().getDecorView());
        // The panel shows the file's length as m:ss.
        assertEquals("1:00", ((TextView) panel.findViewById(R.id.duration)).getText().toString());
        assertTrue("image", AppHost.waitFor(() -> ((ImageView) panel.findViewById(R.id.fullImageView)).getDrawable() != null));
        // Starting a program stores one view locally under the program id, here 1102.
        assertEquals(1, ViewsDBHander.getAllViews(details).size());
        assertEquals("1102", ViewsDBHander.getAllViews(details).get(0).getProgId());

        idleFor(2500);
        // After 2.5 s of looper time the seek bar has passed 2000 ms, and the position label must
        // show that same progress formatted by Utils.milliSecondsToTimer.
        assertTrue(((SeekBar) panel.findViewById(R.id.seekbar)).getProgress() >= 2000);
        assertEquals(Utils.milliSecondsToTimer(((SeekBar) panel.findViewById(R.id.seekbar)).getProgress()),
                ((TextView) panel.findViewById(R.id.current_pos)).getText().toString());
        // MediaService sends stored views each minute; the row goes once the server has taken it.
        idleFor(60000);
        // The local row disappears once the minute's send has been accepted by the server.
        assertTrue("view sent", AppHost.waitFor(() -> ViewsDBHander.getAllViews(details).isEmpty()));
    }

    @Test
    public void panelPausesContinuesSeeksAndStepsWithinTheListsEnds() {
        OnDemandDetailsActivity details = openCategory(AppHost.home(), 0);
        tapRow(programs(details), 0);
        View panel = panelShowing(details, "The Painter");
        panel.findViewById(R.id.prev_btn).performClick();
        // Previous on the first row sends nothing that changes the file; settle lets any command
        // run before the check.
        settle();
        assertTrue("first program: no previous", playing("program1.wav"));

        panel.findViewById(R.id.stop_btn).performClick();
        assertTrue("paused", AppHost.waitFor(() -> !playing("program1.wav")));
        // The stop button toggles: a second click resumes the same file.
        panel.findViewById(R.id.stop_btn).performClick();
        assertTrue("continued", AppHost.waitFor(() -> playing("program1.wav")));

        SeekBar seek = panel.findViewById(R.id.seekbar);
        // Drives the seek bar's listener as a drag would: start tracking, set 30000 ms, stop
        // tracking; the player is expected to move there and keep playing.
        shadowOf(seek).getOnSeekBarChangeListener().onStartTrackingTouch(seek);
        seek.setProgress(30000);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertTrue("sought", AppHost.waitFor(() -> player.getCurrentPosition() >= 30000
                && playing("program1.wav")));

        panel.findViewById(R.id.next_btn).performClick();
        panelShowing(details, "The Baker");
        assertTrue(playing("program2.wav"));
        // With two programs in the category, next on the last one leaves program2.wav playing.
        panel.findViewById(R.id.next_btn).performClick();
        settle();
        assertTrue("last program: no next", playing("program2.wav"));
        panel.findViewById(R.id.prev_btn).performClick();
        panelShowing(details, "The Painter");
    }

    @Test
    public void panelDownloadsLikesAndSharesTheProgramAndTheServerCountsThem() {
        HomeActivity home = AppHost.home();
        OnDemandDetailsActivity details = openCategory(home, 0);
        tapRow(programs(details), 0);
        View panel = panelShowing(details, "The Painter");
        panel.findViewById(R.id.download_icon).performClick();
        // The download icon starts DownloadService with one program, id 1101; queued checks the
        // intent's target and reads its ids.
        assertEquals("[1101]", queued(shadowOf(AppHost.app()).peekNextStartedService()));
        panel.findViewById(R.id.like_icon).performClick();
        // The like icon loses its click listener once the like is recorded, so a second like
        // cannot be sent; the signed-out customer status then lists 1101.
        assertTrue("liked", AppHost.waitFor(() -> !panel.findViewById(R.id.like_icon).hasOnClickListeners()));
        assertTrue(AppState.getStartUpObject().getCustomerStatus().getOdLikes().contains("1101"));

        panel.findViewById(R.id.share_icon).performClick();
        // Share opens a chooser that wraps the send intent; its text ends with the program's web
        // address.
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Listen to The Painter - http://127.0.0.1:18600/web/#/odDetails/11/1101",
                share.getStringExtra(Intent.EXTRA_TEXT));
        // Lets the share's report to the server run before the category is fetched again.
        settle();

        details.finish();
        OnDemandDetailsActivity again = openCategory(home, 0);
        // A fresh load of the category shows the counts in the form N Likes / N Shares; (?s) lets
        // the rest of the description span lines.
        assertTrue(AppHost.describe(programs(again)).matches("The Painter\\n\\d+ Likes / \\d+ Shares\\n(?s).*"));
    }

    @Test
    public void categoryAddsToThePlaylistAndDownloadsOneOrAll() {
        OnDemandDetailsActivity details = openCategory(AppHost.home(), 0);
        ListView list = programs(details);
        list.getChildAt(0).findViewById(R.id.playlist).performClick();
        // The playlist stores the program under its category, 11.
        assertEquals("[1101]", PlaylistDBHander.getProgramsForCat(details, "11").keySet().toString());
        settle();
        // After the row is added its playlist button loses its click listener.
        assertFalse(list.getChildAt(0).findViewById(R.id.playlist).hasOnClickListeners());

        list.getChildAt(1).findViewById(R.id.download).performClick();
        assertEquals("[1102]", queued(shadowOf(AppHost.app()).peekNextStartedService()));
        // Waits until the database marks 1102 as downloaded and the row's download button no
        // longer takes clicks.
        assertTrue("downloaded", AppHost.waitFor(() -> DownloadDBHandler.isDownloaded(details, "11", "1102")
                && !list.getChildAt(1).findViewById(R.id.download).hasOnClickListeners()));

        details.findViewById(R.id.download_all).performClick();
        // The expected array has a slot per program: 1101 still to fetch, and null where 1102 is
        // already downloaded.
        assertEquals("the one not downloaded", "[1101, null]", queued(shadowOf(AppHost.app()).peekNextStartedService()));
    }

    /** The program ids that an intent to DownloadService hands on. */
    private static String queued(Intent intent) {
        // Checks the intent's target class and action before its extras are read.
        assertEquals(DownloadService.class.getName(), intent.getComponent().getClassName());
        assertEquals("100", intent.getAction());
        StringBuilder ids = new StringBuilder();
        for (Object o : (Object[]) intent.getSerializableExtra("object_list")) {
            // Each entry is either null, printed as null, or a program whose id is appended; the
            // ids come out as [a, b], and an empty array yields just the closing bracket.
            ids.append(ids.length() == 0 ? "[" : ", ").append(o == null ? null : ((OnDemandProgramObj) o).getId());
        }
        return ids.append("]").toString();
    }

    @Test
    public void panelPlaysThePlaylistFetchingItsProgramFirstThenPlaysLive() {
        OnDemandDetailsActivity details = openCategory(AppHost.home(), 0);
        ListView list = programs(details);
        // Puts row 1, The Baker, in the playlist, then plays row 0, so opening the playlist has to
        // change the program.
        list.getChildAt(1).findViewById(R.id.playlist).performClick();
        tapRow(list, 0);
        View panel = panelShowing(details, "The Painter");

        // The playlist keeps no stream addresses: MediaService fetches the program before it plays it.
        panel.findViewById(R.id.view_playlist).performClick();
        // The panel is looked up again because opening the playlist may replace it.
        panel = panelShowing(details, "The Baker");
        assertTrue(playing("program2.wav"));

        panel.findViewById(R.id.play_live).performClick();
        // Live is reached when the live file plays and the live player fragment has been added to
        // this activity.
        assertTrue("live", AppHost.waitFor(() -> playing("live.wav")
                && details.getSupportFragmentManager().findFragmentByTag(LRPlayerFragment.TAG) != null));
    }

    @Test
    public void pinAsksToSignInWhenSignedOutAndIsSetOnTheServerWhenSignedIn() {
        HomeActivity home = AppHost.home();
        OnDemandDetailsActivity details = openCategory(home, 0);
        details.findViewById(R.id.notify_icon).performClick();
        // Signed out, the pin icon shows a dialog asking to sign in rather than calling the
        // server.
        AppHost.waitFor(() -> AppHost.latestDialog() != null && AppHost.latestDialog().isShowing());
        assertEquals(details.getString(R.string.reminder_login_req),
                ((TextView) AppHost.latestDialog().findViewById(android.R.id.message)).getText().toString());
        ((android.app.AlertDialog) AppHost.latestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The positive button starts SignInActivity; settle runs what the click posted before the
        // started activity is read.
        settle();
        Intent signIn = shadowOf(details).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        // The pin extra tells the sign-in screen it was opened for a pin.
        assertTrue(signIn.getBooleanExtra("pin", false));

        // Signs in through the intent the dialog started, so later requests carry the account.
        signIn(AppHost.launch(signIn));
        details.finish();
        // Opens the second category, Comedy, now signed in.
        details = openCategory(home, 1);
        details.findViewById(R.id.notify_icon).performClick();
        AppHost.waitFor(() -> AppHost.latestDialog() != null && AppHost.latestDialog().isShowing());
        ((android.app.AlertDialog) AppHost.latestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // A final copy for the lambda, since details was reassigned.
        OnDemandDetailsActivity comedy = details;
        // Once the pin is set the icon loses its click listener; the toast and the stored reminder
        // id confirm the server accepted it.
        assertTrue("pinned", AppHost.waitFor(() -> !comedy.findViewById(R.id.notify_icon).hasOnClickListeners()));
        assertEquals(details.getString(R.string.reminder_success_msg), toast());
        assertNotNull(AppState.getStartUpObject().getCustomerStatus().getOdNotify().stream()
                .filter(n -> n.getProgramId().equals("12")).findFirst().get().getReminderId());
    }

    /** The text of the app's latest toast (its own view). */
    static String toast() {
        // The app's toasts use their own layout, so the text is read from its message view rather
        // than from the toast's own text.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    /** Signs in with the Facebook stand-in's account on the sign-in screen. */
    static void signIn(SignInActivity signIn) {
        // The account must be set before the button is clicked; sign-in has succeeded once the
        // screen finishes itself.
        LoginManager.setAccount("5501", "Mira Das", "mira@example.org", "female");
        signIn.findViewById(R.id.fb_authButton).performClick();
        assertTrue("signed in", AppHost.waitFor(signIn::isFinishing));
    }

    @Test
    public void commentsOpenTheProgramsPageAfterFacebookSignIn() {
        OnDemandDetailsActivity details = openCategory(AppHost.home(), 0);
        tapRow(programs(details), 0);
        View panel = panelShowing(details, "The Painter");
        panel.findViewById(R.id.comment_icon).performClick();
        // The comment icon starts sign-in for a result; that intent is kept so the result can be
        // delivered back to the same request.
        Intent asked = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(SignInActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());

        // The sign-in screen covers the category's screen until it gives its result.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(details);
        SignInActivity signIn = AppHost.launch(asked);
        signIn(signIn);
        // Delivers sign-in's result code and intent, then resumes the screen; only after both does
        // the comments screen start.
        shadowOf(details).receiveResult(asked, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(details);
        FbCommentActivity comments = AppHost.launchNext(details);
        AppHost.show("od-4-comments", comments.getWindow().getDecorView());
        // The web view loads the same address the share text carries.
        assertEquals("the program's shared address", "http://127.0.0.1:18600/web/#/odDetails/11/1101",
                shadowOf((android.webkit.WebView) comments.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /** The address in a program's share text, opened with the app, plays that program in its category. */
    @Test
    public void sharedProgramsLinkPlaysItInItsCategory() {
        OnDemandDetailsActivity shared = openCategory(AppHost.home(), 0);
        tapRow(programs(shared), 1);
        panelShowing(shared, "The Baker").findViewById(R.id.share_icon).performClick();
        // The share text has the form Listen to title - address, so the address follows the last
        // space.
        String text = ((Intent) shadowOf(shared).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT))
                .getStringExtra(Intent.EXTRA_TEXT);
        // The category's screen is closed and pending work drained so the link starts from Home
        // alone.
        shared.finish();
        settle();

        // Opens Home with the shared address as a link, which should open the program's category
        // and play it.
        HomeActivity home = EntriesTest.open(text.substring(text.lastIndexOf(' ') + 1));
        OnDemandDetailsActivity details = EntriesTest.awaitNext(home);
        panelShowing(details, "The Baker");
        assertTrue(playing("program2.wav"));
    }

    /** Back from a category while its header is being blurred: the blur's result is dropped and Home goes on. */
    @Test
    public void backFromACategoryDuringItsBlurLeavesHomeWorking() {
        HomeActivity home = AppHost.home();
        RecyclerView grid = categories(home);
        PausedExecutorService blur = new PausedExecutorService();
        // AsyncTask work is routed to a paused executor, so the blur waits in its queue until
        // runAll.
        ShadowPausedAsyncTask.overrideExecutor(blur);
        grid.getChildAt(1).performClick();
        OnDemandDetailsActivity details = AppHost.launchNext(home);
        assertTrue("blur started", AppHost.waitFor(blur::hasQueuedTasks));
        // The blur runs, but back is pressed before the main looper delivers its result to the
        // screen.
        blur.runAll();
        details.onBackPressed();
        AppHost.returnTo(home);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(details.isDestroyed());
        // Home is still usable: its grid loads its two categories again.
        assertEquals(2, categories(home).getChildCount());
    }

    /**
     * A categories request cut short by leaving the app is made again on coming back; in a category whose programs
     * failed to load, Download All queues nothing.
     */
    @Test
    public void categoriesLoadAfterAPauseAndAFailedCategoryDownloadsNothing() throws Exception {
        HomeActivity home = AppHost.home();
        // The server held, as a slow network holds the categories.
        try (Socket slow = AppHost.holdServer()) {
            drawer(home, R.string.menu_item_on_deman);
            shadowOf(Looper.getMainLooper()).idle();
            AppHost.controller(home).pause();
        }
        // Resuming must send the request again; the wait also checks that no fragment tagged TAG
        // is left on Home.
        AppHost.controller(home).resume();
        RecyclerView grid = home.findViewById(R.id.recycler_view);
        assertTrue("categories", AppHost.waitFor(() -> grid.getChildCount() == 2
                && home.getSupportFragmentManager().findFragmentByTag("TAG") == null));

        // With the server stopped the category's programs fail to load, which shows the network
        // error toast.
        AppHost.stopServer();
        try {
            grid.getChildAt(0).performClick();
            OnDemandDetailsActivity details = AppHost.launchNext(home);
            assertTrue(AppHost.waitFor(() -> ShadowToast.getLatestToast() != null && "E R R O R   I N  NETWORK".equals(toast())));
            details.findViewById(R.id.download_all).performClick();
            // No started service targets DownloadService, so Download All queued nothing for the
            // failed category.
            assertTrue(shadowOf(AppHost.app()).getAllStartedServices().stream()
                    .noneMatch(i -> i.getComponent().getClassName().equals(DownloadService.class.getName())));
        } finally {
            // Restarted even if an assertion failed, so later tests find the server.
            AppHost.startServer();
        }
    }

    /** A paused program goes on from its place when the audio focus comes back, and plays when continued after a quality change. */
    @Test
    public void aPausedProgramContinuesAfterAFocusLossAndAfterAQualityChange() {
        HomeActivity home = AppHost.home();
        OnDemandDetailsActivity details = openCategory(home, 0);
        tapRow(programs(details), 0);
        panelShowing(details, "The Painter");
        // As on a device, a call in a state that does not allow it is reported as an error.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        idleFor(5000);
        // The position after five seconds; a later position greater than this shows playback went
        // on from its place rather than from the start.
        int at = player.getCurrentPosition();
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) AppHost.app()
                .getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        // A transient loss pauses the program; the gain should resume it from the same spot.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        settle();
        assertFalse(playing("program1.wav"));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idleFor(1000);
        assertTrue("went on from its place", playing("program1.wav") && player.getCurrentPosition() > at);

        // Pauses the program, then changes the audio quality to the first choice while it is
        // paused.
        panelShowing(details, "The Painter").findViewById(R.id.stop_btn).performClick();
        assertTrue("paused", AppHost.waitFor(() -> !playing("program1.wav")));
        details.finish();
        AppHost.returnTo(home);
        SecondaryActivity settings = SettingsTest.settings(home);
        SettingsTest.select(settings.findViewById(R.id.audio_quality), 0);
        settings.finish();
        AppHost.returnTo(home);
        // Back on Home the panel still shows the paused program, and continuing it must play the
        // same file.
        panelShowing(home, "The Painter").findViewById(R.id.stop_btn).performClick();
        assertTrue("continued", AppHost.waitFor(() -> playing("program1.wav")));

        // The quality changed while a focus loss holds the program: the gain prepares it again.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        settle();
        settings = SettingsTest.settings(home);
        SettingsTest.select(settings.findViewById(R.id.audio_quality), 2);
        settings.finish();
        AppHost.returnTo(home);
        settle();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue("continued after the loss", AppHost.waitFor(() -> playing("program1.wav")));
    }
}
