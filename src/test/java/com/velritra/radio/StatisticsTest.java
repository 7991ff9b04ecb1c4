/*
 * Checks listening-view records in the app's local views table, their upload to the server, and
 * the customer status refresh after sign-in. The views helper reads the table as "type progId"
 * strings, aMinuteLater advances the main looper one minute so the periodic send can run, and post
 * submits a form the way another device would. One test plays on-demand audio, then starts and
 * stops live and expects two rows that are both gone a minute later. Another stops the server so
 * that a row survives a round, then restarts it. The third likes the on-air program from outside
 * the app, signs in, and expects Home's like button to show it.
 */
package com.velritra.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dr.objects.LRScheduleObj;
import com.velritra.radio.activity.HomeActivity;
import com.velritra.radio.database.RadioDBHelper;
import com.velritra.radio.fragment.LRPlayerFragment;
import com.velritra.radio.objects.AppState;
import com.velritra.radio.util.EncryDecry;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Listening statistics and the customer status refresh (job 20): the views that MediaService stores while the app
 * plays, sent to the radio server stand-in a minute later, and CUST_REFRESH after a sign-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatisticsTest {

    @BeforeClass
    public static void startServer() {
        AppHost.startServer();
    }

    /** The stored views as "type progId" (type 0 on demand, 1 live), oldest first. */
    private static List<String> views() {
        List<String> list = new ArrayList<>();
        try (Cursor c = RadioDBHelper.getReadableDatabase(AppHost.app())
                .rawQuery("SELECT type, prog_id FROM views ORDER BY u_id", null)) {
            while (c.moveToNext()) {
                // Both columns are read as strings, so a live view of program 1 comes out as "1
                // 1".
                list.add(c.getString(0) + " " + c.getString(1));
            }
        }
        return list;
    }

    /** A minute passes: MediaService's view loop comes round. */
    private static void aMinuteLater() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
    }

    /** What another device posts to the server: the form, and the answer's text. */
    private static String post(String endpoint, String form) throws IOException {
        // Each call opens its own connection to the service path; setDoOutput turns it into a POST
        // with the form as its body.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18600/service/" + endpoint).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // Reading the input stream sends the request and reads the whole answer; an HTTP error
        // status throws IOException here.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** An on-demand view when the program starts, a live one when the live stream stops; both sent in one round. */
    @Test
    public void viewsStoredWhilePlayingAreSentOneByOneAndDeleted() {
        // Both audio files are registered so that the on-demand program and the live stream can
        // load.
        AppHost.registerMedia(EntriesTest.AUDIO + "program1.wav", EntriesTest.AUDIO + "live.wav");
        FragmentActivity category = EntriesTest.playFromLink("/odDetails/11/1101");
        category.findViewById(R.id.play_live).performClick();
        // Live counts as playing once the player fragment's stop button shows the live stop
        // drawable.
        assertTrue("live plays", AppHost.waitFor(() -> {
            Fragment player = category.getSupportFragmentManager().findFragmentById(R.id.container_player);
            return player instanceof LRPlayerFragment && player.getView() != null && shadowOf(((ImageButton) player
                    .getView().findViewById(R.id.stop_btn)).getDrawable()).getCreatedFromResId() == R.drawable.livepage3_stop;
        }));
        category.getSupportFragmentManager().findFragmentById(R.id.container_player).getView()
                .findViewById(R.id.stop_btn).performClick();
        assertTrue(AppHost.waitFor(() -> views().size() == 2));
        // The on-demand view of program 1101 is stored before the live view of id 1.
        assertEquals(List.of("0 1101", "1 1"), views());

        aMinuteLater();
        // A single minute must clear both rows, so one round sends every stored view.
        assertTrue("both sent in one round", AppHost.waitFor(() -> views().isEmpty()));
    }

    /** A view that could not be sent stays stored, and goes a minute later. */
    @Test
    public void aViewThatCouldNotBeSentIsSentAMinuteLater() {
        AppHost.registerMedia(EntriesTest.AUDIO + "program1.wav");
        EntriesTest.playFromLink("/odDetails/11/1101");
        assertTrue(AppHost.waitFor(() -> views().size() == 1));
        // Stopping the server makes the next round's send fail; the finally block restarts it even
        // when the assertion fails, so later tests still reach it.
        AppHost.stopServer();
        try {
            aMinuteLater();
            // This passes only when waitFor gives up and returns false, which shows the row was
            // kept.
            assertFalse("kept", AppHost.waitFor(() -> views().isEmpty()));
        } finally {
            AppHost.startServer();
        }
        // A second minute with the server back gives the stored view another round.
        aMinuteLater();
        assertTrue("sent", AppHost.waitFor(() -> views().isEmpty()));
    }

    /** After a sign-in MediaService fetches the customer's status: the like given on another device shows on Home. */
    @Test
    public void signingInRefreshesTheCustomerStatus() throws Exception {
        HomeActivity home = EntriesTest.openHome();
        ListView schedule = home.findViewById(R.id.list_schedule);
        assertTrue(AppHost.waitFor(() -> schedule.getCount() > 0));
        // The first schedule row is taken as the on-air program that receives the like.
        String onAir = ((LRScheduleObj) schedule.getItemAtPosition(0)).getId();
        // The password goes through EncryDecry and is then URL-encoded so that its characters
        // survive the form; the email and phone are already percent-encoded.
        String answer = post("post_reg_customer", "regType=r&custName=Asha&custEmail=asha%40example.org&phoneno=%2B911234567890"
                + "&password=" + URLEncoder.encode(new EncryDecry().encrypt("secret"), "UTF-8"));
        // The regex keeps only the captured customerId value and drops the rest of the JSON
        // answer.
        String customerId = answer.replaceAll(".*\"customerId\":\"([^\"]+)\".*", "$1");
        // progType 1 makes this a like for the live program.
        post("post_like", "custId=" + customerId + "&progType=1&progId=" + onAir);

        ListView menu = home.findViewById(android.R.id.list);
        // The drawer's last item opens the sign-in screen.
        menu.performItemClick(null, menu.getCount() - 1, 0);
        // Home is paused and stopped, as it would be while the sign-in screen covers it.
        AppHost.controller(home).pause().stop();
        FragmentActivity signIn = AppHost.launchNext(home);
        ((TextView) signIn.findViewById(R.id.email)).setText("asha@example.org");
        ((TextView) signIn.findViewById(R.id.password)).setText("secret");
        signIn.findViewById(R.id.r8_sign_in).performClick();
        // Waits until sign-in has finished and the refreshed status lists the liked on-air id.
        assertTrue("status fetched", AppHost.waitFor(() -> signIn.isFinishing()
                && AppState.getStartUpObject().getCustomerStatus().getLrLikes().contains(onAir)));
        // Restarting and resuming Home lets the like button be drawn from the refreshed status.
        AppHost.controller(home).restart().resume();
        View like = home.findViewById(R.id.like_button);
        assertEquals(R.drawable.livered_like, shadowOf(((ImageButton) like).getDrawable()).getCreatedFromResId());
    }
}
