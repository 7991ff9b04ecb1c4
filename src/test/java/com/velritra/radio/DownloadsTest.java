/*
 * Runs On Demand downloads from Home: tests reach the Interviews category through the drawer,
 * press Download All and follow DownloadService through the notification it posts, whose
 * RemoteViews layout is inflated and described as text. Afterwards they check the rows
 * DownloadDBHandler returns and the files in the app's internal music and image folders against
 * the stub files the server serves. MediaService's on-demand broadcasts are caught by a local
 * receiver, so a test can see which list and track started playing. Tests that stop or hold the
 * server start or release it again before going on, so the next download can reach it.
 */
package com.velritra.radio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dr.objects.OnDemandProgramObj;
import com.velritra.radio.activity.HomeActivity;
import com.velritra.radio.activity.OnDemandDetailsActivity;
import com.velritra.radio.database.DownloadDBHandler;
import com.velritra.radio.database.DownloadDataObject;
import com.velritra.radio.fragment.DownloadListFragment;
import com.velritra.radio.fragment.PlaylistFragment;
import com.velritra.radio.media.MediaService;
import com.velritra.radio.network.DownloadService;
import com.velritra.radio.util.Commons;
import com.velritra.radio.util.Utils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.net.ConnectException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Downloads (job 13), from the app's start: On Demand's Download All queues the programs in DownloadService, whose
 * notification reports them and can cancel them; the Downloads screen plays a file with the server stopped, adds it
 * to the playlist (which then plays it) and deletes one and all. The stand-in serves the audio and images.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadsTest {

    @BeforeClass
    public static void startServer() {
        // Runs once before the first test; tests that stop the server start it again themselves.
        AppHost.startServer();
    }


    /** Taps the drawer's entry with the given title. */
    static void openMenu(HomeActivity home, int item) {
        // The ListView of the drawer's menu fragment.
        ListView menu = ((ListFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_menu)).getListView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Each row is built from the adapter, so an entry is found even when it is off screen;
            // its text1 is compared to the title.
            View row = menu.getAdapter().getView(i, null, menu);
            if (home.getString(item).contentEquals(((TextView) row.findViewById(R.id.text1)).getText())) {
                // The built row is passed as the clicked view.
                menu.performItemClick(row, i, 0);
                // The condition is already true: the call is made for the queued work it lets run,
                // not to wait for anything.
                AppHost.waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError("no menu entry " + home.getString(item));
    }

    /** On Demand, the first category: Interviews, with The Painter and The Baker. */
    static OnDemandDetailsActivity interviews(HomeActivity home) {
        openMenu(home, R.string.menu_item_on_deman);
        RecyclerView grid = home.findViewById(R.id.recycler_view);
        assertTrue("categories", AppHost.waitFor(() -> grid.getChildCount() > 0));
        // The first tile is the Interviews category; launchNext takes the details screen the tap
        // started.
        grid.getChildAt(0).performClick();
        OnDemandDetailsActivity details = AppHost.launchNext(home);
        ListView programs = details.findViewById(R.id.category_list);
        // Both programs of the category must be listed before Download All is pressed.
        assertTrue("programs", AppHost.waitFor(() -> programs.getAdapter().getCount() == 2));
        return details;
    }

    /** The download notification's layout as it shows; empty when none is shown. */
    static View notification() {
        // The download notification is looked up by the service's fixed notification id.
        Notification n = shadowOf((NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(DownloadService.NOTIFICATION_ID);
        // No notification gives an empty layout, so notificationText() returns ""; otherwise apply
        // inflates the RemoteViews into real views, whose buttons can be clicked.
        return n == null ? new FrameLayout(AppHost.app()) : n.contentView.apply(AppHost.app(), new FrameLayout(AppHost.app()));
    }

    static String notificationText() {
        return AppHost.describe(notification());
    }

    @Test
    public void downloadAllStoresBothProgramsWithTheirImages() throws Exception {
        HomeActivity home = AppHost.home();
        interviews(home).findViewById(R.id.download_all).performClick();
        // The assertion message shows the notification text at the time of failure.
        assertTrue(notificationText(), AppHost.waitFor(() -> notificationText().contains("Downloads Completed!")));
        DownloadDataObject[] rows = DownloadDBHandler.getAllDownloads(home);
        // Both programs of the category, in list order: The Painter first.
        assertEquals(2, rows.length);
        assertEquals("The Painter", rows[0].getProgramName());
        assertEquals("1102_p.png", rows[1].getProgImage());
        // The file stored as 1102.mp3 holds exactly the bytes of the served program2.wav.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/files/audio/program2.wav")),
                Files.readAllBytes(Utils.getInternalMusicFile(home, "1102.mp3").toPath()));
        // Each program has a thumbnail and a picture, all four copies of the same served image.
        for (String image : new String[] {"1101_t.png", "1101_p.png", "1102_t.png", "1102_p.png"}) {
            assertArrayEquals(image, Files.readAllBytes(Paths.get("stubs/files/img/program.png")),
                    Files.readAllBytes(Utils.getInternalImageFile(home, image).toPath()));
        }
    }

    @Test
    public void cancelFromTheNotificationKeepsNoRowAndNoImages() throws Exception {
        HomeActivity home = AppHost.home();
        View downloadAll = interviews(home).findViewById(R.id.download_all);
        // The server held, as a slow network holds the download.
        try (Socket slow = AppHost.holdServer()) {
            downloadAll.performClick();
            // The first program is shown as downloading with 2 remaining before any bytes arrive.
            assertTrue(AppHost.waitFor(() -> notificationText().equals("Downloading The Painter(2 remaining)\nWaiting for the download to start...\n")));
            // The close button of the inflated notification sends the cancel request.
            notification().findViewById(R.id.close).performClick();
            // Delivers the intents started for services, so the cancel reaches DownloadService
            // while the download still waits.
            AppHost.runStartedServices();
        }
        assertTrue(notificationText(), AppHost.waitFor(() -> notificationText().equals("Download Cancelled\n")));
        assertEquals(0, DownloadDBHandler.getAllDownloads(home).length);
        // Images fetched for the queue are removed along with the cancelled downloads.
        assertArrayEquals(new String[0], home.getDir(Commons.IMAGE_FOLDER, Context.MODE_PRIVATE).list());
    }

    @Test
    public void aDownloadWithNoServerFailsWithNoRowAndIsRetriedOnceTheServerIsBack() {
        HomeActivity home = AppHost.home();
        View downloadAll = interviews(home).findViewById(R.id.download_all);
        AppHost.stopServer();
        try {
            downloadAll.performClick();
            // The service's thread shows the failure, then tells the screen (which gives Download All its listener
            // back), then drops its queue and stops the service: a retry waits for all three.
            assertTrue(AppHost.waitFor(() -> notificationText().equals("Download Failed! Please check network\n")
                    && downloadAll.hasOnClickListeners() && AppHost.stoppedItself(DownloadService.class)));
        } finally {
            AppHost.startServer();
        }
        // A failed download leaves no row and no images behind.
        assertEquals(0, DownloadDBHandler.getAllDownloads(home).length);
        assertArrayEquals(new String[0], home.getDir(Commons.IMAGE_FOLDER, Context.MODE_PRIVATE).list());
        // The same button starts the whole queue again once the server is back.
        downloadAll.performClick();
        assertTrue(AppHost.waitFor(() -> notificationText().contains("Downloads Completed!")));
        assertEquals(2, DownloadDBHandler.getAllDownloads(home).length);
        assertTrue(Utils.getInternalImageFile(home, "1102_t.png").length() > 0);
    }

    @Test
    public void queueRefusesMoreThanTwentyAtOnce() {
        HomeActivity home = AppHost.home();
        // 21 programs with ids "90" to "920", one more than the queue takes.
        Object[] programs = new Object[21];
        for (int i = 0; i < programs.length; i++) {
            OnDemandProgramObj program = new OnDemandProgramObj();
            program.setId("9" + i);
            programs[i] = program;
        }
        // The request in the form that On Demand's Download All sends, for a category of 21 programs.
        Intent intent = new Intent(home, DownloadService.class);
        intent.setAction("100");
        intent.putExtra("object_list", programs);
        home.startService(intent);
        AppHost.waitFor(() -> true);
        // The request is refused with a toast and never shows a notification, so the text is "".
        assertEquals("Cannot download 20 files at the same time. Please wait for the files to get downloaded", ShadowToast.getTextOfLatestToast());
        assertEquals("", notificationText());
    }

    @Test
    public void downloadTwoPlayOneWithNoServerAddItToThePlaylistPlayThatAndDeleteBoth() {
        HomeActivity home = AppHost.home();
        // The receiver is registered before anything plays, so the first playing state is caught.
        AtomicReference<MediaService.odState> playing = playing(home);
        interviews(home).findViewById(R.id.download_all).performClick();
        assertTrue(AppHost.waitFor(() -> notificationText().contains("Downloads Completed!")));
        openMenu(home, R.string.menu_item_downloads);
        ListView list = listOf(home, DownloadListFragment.TAG);
        assertTrue(AppHost.waitFor(() -> list.getChildCount() == 2));
        assertEquals("The Painter\nA painter talks about colour.\n", AppHost.describe(list.getChildAt(0)));

        AppHost.stopServer();
        try {
            // A refused connection proves the port is closed before playing.
            assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", AppHost.SERVER_PORT).close());
            // The host's media player knows only the downloaded file: playing means MediaService took it.
            AppHost.registerMedia(Utils.getInternalMusicFile(home, "1101.mp3").getAbsolutePath());
            list.performItemClick(list.getChildAt(0), 0, 0);
            // Requires the broadcast's list type and current track to match the downloaded program
            // 1101.
            assertTrue(AppHost.waitFor(() -> playing.get() != null && playing.get().mediaListType == 2
                    && playing.get().downloadPrograms[playing.get().odTrackNo].getProgramId().equals("1101")));
            int red = home.getResources().getColor(R.color.current_menu_color_red);
            // The playing row is shown with the red current-item colour.
            assertEquals(red, ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());
            AppHost.show("downloads-playing-offline", home.getWindow().getDecorView());
        } finally {
            AppHost.startServer();
        }
        list.getChildAt(0).findViewById(R.id.playlist).performClick();
        // Adding to the playlist swaps the row's icon for the added image.
        assertTrue(AppHost.waitFor(() -> R.drawable.ondemand2_addedplaylist
                == shadowOf(((ImageView) list.getChildAt(0).findViewById(R.id.playlist)).getDrawable()).getCreatedFromResId()));

        openMenu(home, R.string.menu_item_playlist);
        ListView playlist = listOf(home, PlaylistFragment.TAG);
        assertTrue(AppHost.waitFor(() -> playlist.getChildCount() == 1));
        // The playlist plays the program from the server's URL, not from the downloaded file, so
        // that URL is registered.
        AppHost.registerMedia("http://127.0.0.1:18600/files/audio/program1.wav");
        playlist.performItemClick(playlist.getChildAt(0), 0, 0);
        // The playing state switches to the playlist's list type with the program's server URL.
        assertTrue(AppHost.waitFor(() -> playing.get().mediaListType == 3
                && playing.get().onDemandPrograms[0].getAndroid_medium_url().endsWith("/files/audio/program1.wav")));

        openMenu(home, R.string.menu_item_downloads);
        ListView downloads = listOf(home, DownloadListFragment.TAG);
        assertTrue(AppHost.waitFor(() -> downloads.getChildCount() == 2));
        // Deletes the second download and confirms in the alert.
        downloads.getChildAt(1).findViewById(R.id.delete).performClick();
        ((AlertDialog) AppHost.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitFor(() -> downloads.getChildCount() == 1));
        // Deleting a download removes its audio file and its images as well as its row.
        assertFalse(Utils.getInternalMusicFile(home, "1102.mp3").exists());
        assertFalse(Utils.getInternalImageFile(home, "1102_t.png").exists());
        // Delete all from the options menu, confirmed the same way, empties the list, the table
        // and the files.
        shadowOf(home).clickMenuItem(R.id.action_delete_all);
        ((AlertDialog) AppHost.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitFor(() -> downloads.getChildCount() == 0));
        assertEquals(0, DownloadDBHandler.getAllDownloads(home).length);
        assertFalse(Utils.getInternalMusicFile(home, "1101.mp3").exists());
        assertFalse(Utils.getInternalImageFile(home, "1101_p.png").exists());
    }

    static ListView listOf(HomeActivity home, String tag) {
        // The ListView of the fragment shown under this tag.
        return ((ListFragment) home.getSupportFragmentManager().findFragmentByTag(tag)).getListView();
    }

    /** The on-demand state that MediaService last broadcast while playing. */
    static AtomicReference<MediaService.odState> playing(Context context) {
        // An AtomicReference, since the receiver sets the state and the test reads it from its
        // conditions.
        AtomicReference<MediaService.odState> state = new AtomicReference<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                MediaService.MediaStatusObject status = (MediaService.MediaStatusObject) intent.getSerializableExtra("media_object");
                // Only playing states are kept, so a later broadcast of another state leaves the
                // last playing one in place.
                if (status != null && status.mediaState == MediaService.PLAYER_STATE_PLAYING) {
                    state.set((MediaService.odState) status.object);
                }
            }
        }, new IntentFilter(MediaService.ON_DEMAND_BROADCAST));
        return state;
    }
}
