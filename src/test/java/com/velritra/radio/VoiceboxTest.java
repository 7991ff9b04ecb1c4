/*
 * Robolectric tests drive HomeActivity's voicebox screen: each test writes sign-in preferences,
 * opens the voicebox from the drawer, clicks its widgets and checks toasts, button labels and the
 * upload notification. The Microphone shadow replaces MediaRecorder, so a recording copies a WAV
 * clip to the recorder's output path, and its static failing field makes start or stop throw on
 * demand. These static fields, the server and the notification outlive a single test, so tests
 * that stop the server or set failing undo it in finally blocks. The helpers at the end inflate
 * the notification's RemoteViews so tests can read its text and click its close button.
 */
package com.velritra.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.velritra.radio.activity.HomeActivity;
import com.velritra.radio.network.UploadService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/** The voicebox of a signed-in listener: text and voice messages to the radio server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = VoiceboxTest.Microphone.class)
public class VoiceboxTest {

    /** The host records nothing: what the microphone "hears" is a clip of the stand-in's audio, playable by the host. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * Static, so it keeps the previous recording's file until the next successful start; tests
         * use it to check the clip exists and that the upload deletes it.
         */
        static File recorded;
        /** "start" or "stop": the call that fails, as a device's does with the microphone busy or no sound yet. */
        static String failing;
        /**
         * The shadow whose start ran last, set even when that start throws, so a test can check
         * the state the app left it in.
         */
        static Microphone last;

        @Implementation
        @Override
        protected void start() {
            // Set before the failure check, so a failing start still updates last.
            last = this;
            if ("start".equals(failing)) {
                throw new IllegalStateException("start failed");
            }
            super.start();
            // With stop set to fail, start succeeds but copies no clip and registers nothing.
            if ("stop".equals(failing)) {
                return;
            }
            try {
                // The path is relative to the working directory; REPLACE_EXISTING lets a later
                // recording overwrite the same output file.
                recorded = Files.copy(Paths.get("stubs/files/audio/program1.wav"), Paths.get(getOutputPath()),
                        StandardCopyOption.REPLACE_EXISTING).toFile();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // Runs after the copy, so the registered path already holds the clip.
            AppHost.registerMedia(getOutputPath());
        }

        @Implementation
        @Override
        protected void stop() {
            if ("stop".equals(failing)) {
                throw new RuntimeException("stop failed");
            }
            super.stop();
        }
    }

    /**
     * Runs once per class; tests that stop the server restart it in finally so the tests after
     * them find it running.
     */
    @BeforeClass
    public static void startServer() {
        AppHost.startServer();
    }

    @Test
    public void textMessageReachesTheServer() {
        HomeActivity home = voicebox(BrowseTest.signIn());
        Spinner topic = home.findViewById(R.id.topic);
        // The topic spinner offers four entries.
        assertEquals(4, topic.getAdapter().getCount());
        home.findViewById(R.id.text_message).performClick();
        EditText message = home.findViewById(R.id.message);
        assertEquals(View.VISIBLE, message.getVisibility());
        Button submit = home.findViewById(R.id.submit);
        submit.performClick();
        // An empty message is refused with a toast and nothing is sent.
        assertEquals("Oops! You forgot to type a Message...", BrowseTest.lastToast());

        message.setText("Please play the Morning Drive theme");
        topic.setSelection(1);
        submit.performClick();
        // The label changes at once on click, while the success toast comes later, hence the wait.
        assertEquals("Sending Text Message", submit.getText().toString());
        assertTrue(AppHost.waitFor(() -> home.getString(R.string.post_textmsg_success_msg).equals(BrowseTest.lastToast())));
        // After success the message box is cleared and submit is enabled again.
        assertEquals("", message.getText().toString());
        assertTrue(submit.isEnabled());
    }

    @Test
    public void voiceMessageIsRecordedPlayedBackAndUploaded() {
        HomeActivity home = voicebox(BrowseTest.signIn());
        View record = home.findViewById(R.id.linearLayout);
        TextView recText = home.findViewById(R.id.rec);
        // The first click starts a recording through the shadow, and the second stops it.
        record.performClick();
        assertEquals("Stop Recording", recText.getText().toString());
        record.performClick();
        assertEquals("Record", recText.getText().toString());
        // Kept before the upload, which deletes the file, so the wait below can check it is gone.
        File recorded = Microphone.recorded;
        assertTrue(recorded.exists());

        Button play = home.findViewById(R.id.playButton);
        play.performClick();
        assertEquals("Stop Playing", play.getText().toString());
        play.performClick();
        assertEquals("Play", play.getText().toString());

        // With a recording and no text box shown, submit sends a voice message whose progress
        // appears in the notification.
        home.findViewById(R.id.submit).performClick();
        assertEquals("Sending Voice Message. Check Notification for Status", BrowseTest.lastToast());
        // The upload's thread shows the answer, then deletes the file.
        assertTrue(AppHost.waitFor(() -> "Upload Completed!".equals(notificationText(home, R.id.file_name)) && !recorded.exists()));

        // Clicking close in the inflated view fires its intent; the wait expects the notification
        // to be cancelled.
        notificationView(home).findViewById(R.id.close).performClick();
        assertTrue(AppHost.waitFor(() -> notification(home) == null));
    }

    @Test
    public void recordingsThatFailLeaveNothingToPlayOrSend() {
        HomeActivity home = voicebox(BrowseTest.signIn());
        View record = home.findViewById(R.id.linearLayout);
        // Each failure mode in turn; "stop" needs a second click because the first click's start
        // succeeds.
        for (String failing : new String[] {"start", "stop"}) {
            Microphone.failing = failing;
            try {
                record.performClick();
                if (failing.equals("stop")) {
                    record.performClick();
                }
            } finally {
                // Reset even if a click throws, so later recordings and tests are not made to
                // fail.
                Microphone.failing = null;
            }
            assertEquals("Record Error. Try Later", BrowseTest.lastToast());
            // After either failure the app has released the recorder.
            assertEquals(ShadowMediaRecorder.STATE_RELEASED, Microphone.last.getState());
            assertEquals(View.INVISIBLE, home.findViewById(R.id.playButton).getVisibility());
            home.findViewById(R.id.submit).performClick();
            // Nothing was kept from the failed recording, so submit asks for one.
            assertEquals("Oops! You forgot to record your Voice Message...", BrowseTest.lastToast());
        }
    }

    @Test
    public void voiceUploadThatTheServerRefusesShowsTheErrorAndDeletesTheFile() {
        // Uses this fixed customer id instead of signIn; the test expects the server to refuse the
        // upload for it.
        HomeActivity home = voicebox("4040");
        home.findViewById(R.id.linearLayout).performClick();
        home.findViewById(R.id.linearLayout).performClick();
        home.findViewById(R.id.submit).performClick();
        assertTrue(AppHost.waitFor(() -> "Upload Error! Please try again".equals(notificationText(home, R.id.file_name))
                && !Microphone.recorded.exists()));
    }

    @Test
    public void voiceUploadWithTheServerDownShowsTheErrorWhoseCloseStillWorksAfterARestart() {
        HomeActivity home = voicebox(BrowseTest.signIn());
        home.findViewById(R.id.linearLayout).performClick();
        home.findViewById(R.id.linearLayout).performClick();
        // Stopped only after recording, so the upload alone meets the dead server.
        AppHost.stopServer();
        try {
            home.findViewById(R.id.submit).performClick();
            assertTrue(AppHost.waitFor(() -> "Upload Error! Please try again".equals(notificationText(home, R.id.file_name))
                    && !Microphone.recorded.exists()));
        } finally {
            AppHost.startServer();
        }
        // The notification outlives the app's process: its close then reaches a new service.
        notificationView(home).findViewById(R.id.close).performClick();
        // The close click started UploadService; a fresh service built from that intent and
        // started handles it, as a restarted process would.
        Robolectric.buildService(UploadService.class, shadowOf(AppHost.app()).getNextStartedService()).create().startCommand(0, 1);
        assertNull(notification(home));
    }

    @Test
    public void textMessageWithTheServerDownKeepsTheText() throws InterruptedException {
        HomeActivity home = voicebox(BrowseTest.signIn());
        home.findViewById(R.id.text_message).performClick();
        EditText message = home.findViewById(R.id.message);
        message.setText("Hello studio");
        AppHost.stopServer();
        try {
            home.findViewById(R.id.submit).performClick();
            assertTrue(AppHost.waitFor(() -> home.getString(R.string.general_error_msg).equals(BrowseTest.lastToast())));
        } finally {
            AppHost.startServer();
        }
        // A failed send keeps the typed text and re-enables submit.
        assertEquals("Hello studio", message.getText().toString());
        assertTrue(home.findViewById(R.id.submit).isEnabled());
    }

    /** Home's drawer opens the voicebox of the customer signed in on this device. */
    private static HomeActivity voicebox(String customerId) {
        // commit writes synchronously, so the preferences are in place before AppHost.home() reads
        // them.
        AppHost.app().getSharedPreferences("shared_pref", Context.MODE_PRIVATE).edit()
                .putInt("auth_type", 3).putString("radio_user_id", customerId).commit();
        HomeActivity home = AppHost.home();
        BrowseTest.drawer(home, R.string.menu_item_voicebox);
        // A Spinner under the topic id shows the voicebox layout is on screen.
        assertTrue(home.findViewById(R.id.topic) instanceof Spinner);
        return home;
    }

    private static Notification notification(HomeActivity home) {
        // Looks up the upload service's notification by its id; null once it is cancelled.
        return shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(UploadService.NOTIFICATION_ID);
    }

    /** The upload notification as the status bar shows it. */
    private static View notificationView(HomeActivity home) {
        Notification n = notification(home);
        // Applying the RemoteViews into a FrameLayout parent gives real views that can be read and
        // clicked; null when no notification is shown.
        return n == null ? null : n.contentView.apply(home, new FrameLayout(home));
    }

    private static String notificationText(HomeActivity home, int id) {
        View view = notificationView(home);
        // Assumes the view under id is a TextView; gives null when no notification is shown.
        return view == null ? null : ((TextView) view.findViewById(id)).getText().toString();
    }
}
