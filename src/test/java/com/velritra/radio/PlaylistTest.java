/*
 * Drives HomeActivity under Robolectric against the server that AppHost starts once per class, and
 * checks the playlist through its visible rows and PlaylistDBHander. Each test builds the same
 * two-row list with playlistOfTwo, so row 0 is The Painter (program 1101) and row 1 is The Baker
 * (1102). Playback is read from the MediaService state that DownloadsTest.playing exposes, and
 * downloads from the notification text, DownloadDBHandler and the row's download icon. Each delete
 * or clear opens a dialog whose positive button must be pressed before the list shrinks.
 */
package com.velritra.radio;

import static com.velritra.radio.AppHost.home;
import static com.velritra.radio.DownloadsTest.listOf;
import static com.velritra.radio.DownloadsTest.openMenu;
import static com.velritra.radio.DownloadsTest.playing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.velritra.radio.activity.HomeActivity;
import com.velritra.radio.database.DownloadDBHandler;
import com.velritra.radio.database.PlaylistDBHander;
import com.velritra.radio.fragment.PlaylistFragment;
import com.velritra.radio.media.MediaService;
import com.velritra.radio.network.DownloadService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The playlist (job 12), from the app's start: On Demand's playlist buttons fill it, the drawer's Playlist lists it,
 * a tap plays it from that row on (the next track follows at the end of one), a row downloads its program, and rows
 * are deleted one at a time or all at once.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaylistTest {

    /**
     * Runs once before any test in the class, so all tests share one server.
     */
    @BeforeClass
    public static void startServer() {
        AppHost.startServer();
    }

    /** Adds The Painter and The Baker from On Demand's Interviews, then opens Playlist from the drawer. */
    private static ListView playlistOfTwo(HomeActivity home) {
        ListView programs = DownloadsTest.interviews(home).findViewById(R.id.category_list);
        assertTrue(AppHost.waitFor(() -> programs.getChildCount() == 2));
        programs.getChildAt(0).findViewById(R.id.playlist).performClick();
        // The condition is already true, so this call only puts a waitFor between the two clicks.
        AppHost.waitFor(() -> true);
        programs.getChildAt(1).findViewById(R.id.playlist).performClick();
        openMenu(home, R.string.menu_item_playlist);
        ListView list = listOf(home, PlaylistFragment.TAG);
        // The drawer opens only after both rows were added, and the wait expects exactly two rows.
        assertTrue(AppHost.waitFor(() -> list.getChildCount() == 2));
        // The audio URLs of programs 1 and 2 reach AppHost after the list is built and before any
        // test taps a row.
        AppHost.registerMedia("http://127.0.0.1:18600/files/audio/program1.wav", "http://127.0.0.1:18600/files/audio/program2.wav");
        return list;
    }

    /**
     * Gives the id of the track at odTrackNo in the service's on-demand list, or null when there
     * is no state or the list type is not 3, so a waiting check keeps polling until that track is
     * up.
     */
    private static String playingId(AtomicReference<MediaService.odState> playing) {
        MediaService.odState state = playing.get();
        return state == null || state.mediaListType != 3 ? null : state.onDemandPrograms[state.odTrackNo].getId();
    }

    @Test
    public void playlistPlaysFromTheTappedRowDownloadsARowAndDeletesOne() {
        HomeActivity home = home();
        AtomicReference<MediaService.odState> playing = playing(home);
        ListView list = playlistOfTwo(home);
        assertEquals("The Painter\nA painter talks about colour.\n", AppHost.describe(list.getChildAt(0)));
        AppHost.show("playlist", home.getWindow().getDecorView());

        // Position 1 is The Baker, so playback must begin at 1102 rather than at the top of the
        // list.
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertTrue(AppHost.waitFor(() -> "1102".equals(playingId(playing))));

        // The user leaves the app and comes back before downloading.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        list.getChildAt(0).findViewById(R.id.download).performClick();
        assertTrue(AppHost.waitFor(() -> DownloadsTest.notificationText().contains("Downloads Completed!")));
        // Row 0 was downloaded, so the first stored download must carry its id 1101.
        assertEquals("1101", DownloadDBHandler.getAllDownloads(home)[0].getProgramId());
        // The icon counts as changed only once its drawable was created from the tick resource,
        // read through the Robolectric shadow.
        assertTrue(AppHost.waitFor(() -> R.drawable.ondemand2_tick
                == shadowOf(((ImageView) list.getChildAt(0).findViewById(R.id.download)).getDrawable()).getCreatedFromResId()));

        list.getChildAt(1).findViewById(R.id.delete).performClick();
        ((AlertDialog) AppHost.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitFor(() -> list.getChildCount() == 1));
        assertEquals("The Painter", PlaylistDBHander.getAllPlaylist(home).get(0).getProgramName());
    }

    @Test
    public void playingThePlaylistMovesToTheNextTrackWhenOneEnds() {
        HomeActivity home = home();
        AtomicReference<MediaService.odState> playing = playing(home);
        ListView list = playlistOfTwo(home);
        // Starting from row 0 puts 1101 on first, so a later 1102 can only come from the track
        // ending.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(AppHost.waitFor(() -> "1101".equals(playingId(playing))));
        // The host's player plays each track for a minute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(AppHost.waitFor(() -> "1102".equals(playingId(playing))));
    }

    @Test
    public void clearAllEmptiesThePlaylist() {
        HomeActivity home = home();
        ListView list = playlistOfTwo(home);
        shadowOf(home).clickMenuItem(R.id.action_clear_all);
        ((AlertDialog) AppHost.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitFor(() -> list.getChildCount() == 0));
        assertEquals(0, PlaylistDBHander.getAllPlaylist(home).size());
    }

    /** The row that a deleted row's view shows next keeps its download icon while the deleted one's download goes on. */
    @Test
    public void aRowDeletedDuringItsDownloadLeavesTheNextRowsDownloadIcon() throws Exception {
        HomeActivity home = home();
        ListView list = playlistOfTwo(home);
        list.getChildAt(0).findViewById(R.id.download).performClick();
        // The wait ends once a DownloadService start is recorded among the app's started services,
        // so the download is under way before the server is held.
        assertTrue(AppHost.waitFor(() -> shadowOf(AppHost.app()).getAllStartedServices().stream()
                .anyMatch(i -> i.getComponent().getClassName().equals(DownloadService.class.getName()))));
        // The server held, as a slow network holds the download.
        try (Socket slow = AppHost.holdServer()) {
            assertTrue("in progress", AppHost.waitFor(() -> list.getChildAt(0).findViewById(R.id.download).getVisibility() == View.INVISIBLE));
            list.getChildAt(0).findViewById(R.id.delete).performClick();
            ((AlertDialog) AppHost.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(AppHost.waitFor(() -> list.getChildCount() == 1));
            assertEquals("The Baker", PlaylistDBHander.getAllPlaylist(home).get(0).getProgramName());
            // After the delete, view 0 shows The Baker, whose download never started, so its icon
            // must be visible rather than keep the deleted row's hidden state.
            assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.download).getVisibility());
        }
        assertTrue(AppHost.waitFor(() -> DownloadsTest.notificationText().contains("Downloads Completed!")));
    }
}
