/*
 * Drives the account screens under Robolectric against the local radio server that AppHost starts
 * once for the class: sign-up checks and registration, own-account sign-in and sign-out, Facebook
 * and Google sign-in from the accounts held by LoginManager and GoogleSignInApi, and a reminder
 * pin that needs a sign-in. Tests open screens from the home drawer, take each new activity with
 * AppHost.launchNext, poll with AppHost.waitFor, and check shared preferences, toasts, scheduled
 * alarms and the server's own answers from post(). Fresh e-mails and ids keep one test's server
 * accounts from clashing with another's.
 */
package com.velritra.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import com.dr.objects.CustomerStatus;
import com.velritra.radio.activity.HomeActivity;
import com.velritra.radio.activity.SignInActivity;
import com.velritra.radio.activity.SignUpActivity;
import com.velritra.radio.activity.WebActivity;
import com.velritra.radio.objects.AppState;
import com.velritra.radio.util.EncryDecry;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Job 15 from the app's start: sign up, sign in and out with an own account, Facebook and Google through their
 * stand-ins, and the reminder that a sign-in from a pin sets, against the radio server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Counts the e-mails made by newEmail; it is static, so the number keeps rising across the
     * tests of a run.
     */
    private static int users;

    @BeforeClass
    public static void startServer() {
        // One server serves every test; the sign-up test stops it and starts it again in a finally
        // block, so later tests still find it.
        AppHost.startServer();
    }

    /** The test's screens close, so that no sign-in screen of it hears the next test's Facebook token. */
    @After
    public void closeScreens() {
        AppHost.closeAll();
        System.gc();
    }


    /** Scrolls the drawer to the row that reads label (null: the last row, the login row), clicks it, returns it. */
    static View clickDrawerRow(HomeActivity home, String label) {
        // The drawer is the ListFragment in R.id.fragment_menu; its ListView holds one row per
        // menu entry.
        ListView list = ((ListFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_menu)).getListView();
        // Starts from the last row, so a null label ends the search at once; a given label must
        // exist, or pos drops below zero and getView fails.
        int pos = list.getAdapter().getCount() - 1;
        // getView with no recycled view builds a fresh row only to read its text1 label.
        while (label != null && !label.equals(((TextView) list.getAdapter().getView(pos, null, list)
                .findViewById(R.id.text1)).getText().toString())) {
            pos--;
        }
        // Selecting alone creates no row views; the measure and layout pass below does, at the
        // list's current size, so that getChildAt can find the row.
        list.setSelection(pos);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // Child views index only the visible rows: with pos 12 and first visible position 9, the
        // row is child 3.
        View row = list.getChildAt(pos - list.getFirstVisiblePosition());
        // Fires the drawer's item-click listener as a tap would, with id 0.
        list.performItemClick(row, pos, 0);
        return row;
    }

    /** Runs the main looper one task at a time until the screen finishes, then closes it and returns to below. */
    static void returnWhenFinished(Activity screen, Activity below) throws InterruptedException {
        // Gives up after 10 seconds. Stepping one task at a time stops right after the task that
        // finishes the screen, and sleeping while idle gives background threads time to post their
        // results.
        for (long end = System.currentTimeMillis() + 10000; !screen.isFinishing() && System.currentTimeMillis() < end; ) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // Returns to below whether or not the screen finished; callers check the outcome
        // themselves.
        AppHost.returnTo(below);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Presses the positive button; the dialog must be an android.app.AlertDialog.
     */
    static void ok(Dialog dialog) {
        ((android.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> true);
    }

    static String toast() {
        // Only the latest toast counts here, read from the R.id.message view of its layout; null
        // when none has been shown.
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.message)).getText().toString();
    }

    /** Whether a toast of this test showed the text. */
    static boolean toastIs(String text) {
        // Searches every toast shown by the application, so a later toast cannot hide the one
        // being checked.
        for (Toast t : shadowOf(AppHost.app()).getShownToasts()) {
            if (text.equals(((TextView) t.getView().findViewById(R.id.message)).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /** The dialog that shows this message, once the main looper has shown it. */
    static Dialog dialogSaying(String message) {
        // Polls until the newest dialog is showing with exactly this message; the message doubles
        // as the failure text.
        assertTrue(message, AppHost.waitFor(() -> AppHost.latestDialog() != null && AppHost.latestDialog().isShowing()
                && message.equals(((TextView) AppHost.latestDialog().findViewById(android.R.id.message)).getText().toString())));
        return AppHost.latestDialog();
    }

    static SharedPreferences prefs() {
        // The same preferences file, in private mode, where the app keeps the sign-in state that
        // the tests check.
        return AppHost.app().getSharedPreferences("shared_pref", 0);
    }

    static String newEmail() {
        // The run counter plus the current nano time, for example user3 followed by a dot and that
        // time, gives an e-mail the server is unlikely to hold already.
        return "user" + (++users) + "." + System.nanoTime() + "@example.com";
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** What the radio server answers to a form posted to it, as the app would post it. */
    static JSONObject post(String endpoint, String... keyValues) throws Exception {
        // keyValues alternate key and value; an odd count throws when the last key has no value.
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            // Each pair gets a leading '&' and only the values are URL-encoded: ("a","1","b","x
            // y") becomes "&a=1&b=x+y", and substring(1) below drops the first '&'.
            form.append('&').append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        // Goes to the endpoint under the service path of the local server on AppHost.SERVER_PORT;
        // setDoOutput makes the connection send a POST.
        URLConnection c = new URL("http://127.0.0.1:" + AppHost.SERVER_PORT + "/service/" + endpoint).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.substring(1).getBytes(StandardCharsets.UTF_8));
        }
        // Reads the whole reply as one JSON object; an error status makes getInputStream throw
        // instead.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void newUserSignsUpFromTheDrawer() throws Exception {
        // While signed out, the drawer's last row reads Sign In.
        SignInActivity signIn = signInFromDrawer(AppHost.home(), "Sign In");
        signIn.findViewById(R.id.sign_up).performClick();
        SignUpActivity signUp = AppHost.launchNext(signIn);

        String email = newEmail();
        type(signUp, R.id.name, "Mira Sol");
        type(signUp, R.id.email, email);
        type(signUp, R.id.password, "secret1");
        type(signUp, R.id.confirm_password, "secret1");
        type(signUp, R.id.zip_code, "10115");
        type(signUp, R.id.phone_number_code, "49");
        type(signUp, R.id.phone_number, "30123456");
        signUp.findViewById(R.id.gender_female).performClick();
        // Kept so the test can check later, by reference, that the app replaced the status object.
        CustomerStatus before = AppState.getStartUpObject().getCustomerStatus();
        signUp.findViewById(R.id.r8_sign_up).performClick();

        assertTrue(AppHost.waitFor(() -> toastIs(signUp.getString(R.string.login_success))));
        // auth_type is 3 after an own-account sign-up; the other tests show 1 for Facebook, 2 for
        // Google and 0 when signed out.
        assertEquals(3, prefs().getInt("auth_type", 0));
        assertEquals("Mira Sol", prefs().getString("user_name", null));
        // The customer id the app stored, matched below against the server's login answer.
        String id = prefs().getString("radio_user_id", null);
        // the server holds the customer with the password as EncryDecry sent it
        JSONObject login = post("post_login", "custEmail", email, "password", new EncryDecry().encrypt("secret1"));
        assertEquals(200, login.getInt("reqStatus"));
        assertEquals(id, login.getString("customerId"));
        // MediaService refreshed the customer status
        assertTrue(AppHost.waitFor(() -> AppState.getStartUpObject().getCustomerStatus() != before));
    }

    /** An own account on the server, as a sign-up from another device would leave it: its customer id. */
    static String registered(String name, String email, String password) throws Exception {
        // regType "r" registers an own account with an encrypted password; the Google test uses
        // "g" with a googleId instead.
        return post("post_reg_customer", "regType", "r", "custName", name, "custEmail", email, "deviceId", "other",
                "password", new EncryDecry().encrypt(password), "phoneno", "+4930123456").getString("customerId");
    }

    static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        // Every alarm set on the AlarmManager, read through its Robolectric shadow.
        return shadowOf(AppHost.app().getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    static SignInActivity signInFromDrawer(HomeActivity home, String rowText) {
        // Asserts the login row's text first, so each caller also checks the signed-in state the
        // drawer shows.
        assertEquals(rowText, text(clickDrawerRow(home, null), R.id.text1));
        return AppHost.launchNext(home);
    }

    /**
     * Types and submits without waiting; callers wait for the toast or finish they expect.
     */
    static void signIn(SignInActivity signIn, String email, String password) {
        type(signIn, R.id.email, email);
        type(signIn, R.id.password, password);
        signIn.findViewById(R.id.r8_sign_in).performClick();
    }

    @Test
    public void signUpChecksEachFieldThenShowsTheServerAnswer() throws Exception {
        SignInActivity signIn = signInFromDrawer(AppHost.home(), "Sign In");
        signIn.findViewById(R.id.sign_up).performClick();
        SignUpActivity signUp = AppHost.launchNext(signIn);
        String taken = newEmail();
        registered("Old User", taken, "secret1");
        // Each step types the value into the field (0 means type nothing), submits, and expects
        // the toast of the first check that still fails. "secret" has no digit and fails the
        // alphanumeric rule, while changing the password to "abc123" breaks the match again until
        // confirm gets it too.
        Object[][] steps = {{0, "", "Name cannot be left blank..."}, {R.id.name, "Ann", "Not an Valid Email id..."},
                {R.id.email, taken, "Password cannot be left blank..."},
                {R.id.password, "secret", "Password and Confirm Password do not match..."},
                {R.id.confirm_password, "secret", "Password Should be Alphanumeric with minimum 6 characters..."},
                {R.id.password, "abc123", "Password and Confirm Password do not match..."},
                {R.id.confirm_password, "abc123", "ZipCode cannot be left blank..."},
                {R.id.zip_code, "10115", "Phone number cannot be empty..."},
                {R.id.phone_number, "3012345", "Phone number code cannot be empty..."},
                {R.id.phone_number_code, "49", "Invalid Phone Number.. Enter phone number between 8 and 10 digits...7"},
                {R.id.phone_number, "30123456", "Please choose gender..."}};
        for (Object[] step : steps) {
            if ((int) step[0] != 0) {
                type(signUp, (int) step[0], (String) step[1]);
            }
            signUp.findViewById(R.id.r8_sign_up).performClick();
            assertEquals(step[2], toast());
        }
        // The loading dialog uses the fragment tag "tag"; its absence shows that none of the
        // failed checks sent a request.
        assertNull("no request, no loading dialog", signUp.getSupportFragmentManager().findFragmentByTag("tag"));
        signUp.findViewById(R.id.gender_male).performClick();
        signUp.findViewById(R.id.r8_sign_up).performClick();
        // With a gender chosen every check passes, so the request goes out and the taken e-mail is
        // refused.
        assertTrue(AppHost.waitFor(() -> toastIs(signUp.getString(R.string.r8k_already_registered))));
        type(signUp, R.id.email, newEmail());
        // A fresh e-mail but a non-numeric country code, refused with the invalid-phone message.
        type(signUp, R.id.phone_number_code, "4x");
        signUp.findViewById(R.id.r8_sign_up).performClick();
        assertTrue(AppHost.waitFor(() -> toastIs(signUp.getString(R.string.r8k_phoneno_invalid))));
        // No failed sign-up stores a sign-in.
        assertEquals(0, prefs().getInt("auth_type", 0));
        // With the server down the request fails: the general error shows and the loading dialog
        // closes. The finally block restarts the server for the remaining tests.
        AppHost.stopServer();
        try {
            signUp.findViewById(R.id.r8_sign_up).performClick();
            assertTrue("error shown, loading closed", AppHost.waitFor(() -> toastIs(signUp.getString(R.string.general_error_msg))
                    && signUp.getSupportFragmentManager().findFragmentByTag("tag") == null));
        } finally {
            AppHost.startServer();
        }
    }

    @Test
    public void ownAccountSignsInThenOutClearingRemindersAndStatus() throws Exception {
        String email = newEmail();
        String cust = registered("Tom Reed", email, "pass12");
        // A reminder for program 102 of type 1 is put on the server before the sign-in, which must
        // bring it back.
        post("post_set_reminder", "custId", cust, "progType", "1", "progId", "102");
        HomeActivity home = AppHost.home();
        SignInActivity signIn = signInFromDrawer(home, "Sign In");
        signIn.findViewById(R.id.r8_sign_in).performClick();
        // Empty fields are refused on the screen before any request.
        assertEquals("EMail or Password cannot be empty", toast());
        signIn(signIn, email, "pass12");
        assertTrue(AppHost.waitFor(() -> signIn.isFinishing() && toastIs(signIn.getString(R.string.login_success))));
        assertEquals(3, prefs().getInt("auth_type", 0));
        // the refreshed customer status brings the server's reminder, and its alarm is set
        assertTrue(AppHost.waitFor(() -> alarms().size() == 1));
        // The reminder carries the program name the server holds for program 102.
        assertEquals("Morning Drive", AppState.getStartUpObject().getCustomerStatus().getLrNotify().get(0).getProgramName());

        // back on Home: the drawer's login row shows the name; its screen signs out
        AppHost.returnTo(home);
        // Once signed in, the login row shows the user's name and opens the same screen in its
        // sign-out form.
        SignInActivity again = signInFromDrawer(home, "Tom Reed");
        TextView button = again.findViewById(R.id.r8_sign_in);
        assertEquals("Sign Out", button.getText().toString());
        assertEquals("Tom Reed", ((TextView) again.findViewById(R.id.email)).getText().toString());
        button.performClick();
        // Sign-out resets auth_type to 0, drops the customer id, cancels the alarm and clears the
        // reminders held in AppState.
        assertTrue(AppHost.waitFor(() -> prefs().getInt("auth_type", -1) == 0 && toastIs("Logged out")));
        assertNull(prefs().getString("radio_user_id", null));
        assertTrue(alarms().isEmpty());
        assertNull(AppState.getStartUpObject().getCustomerStatus().getLrNotify());
        // The same button turns back into the sign-in button.
        assertEquals("Sign In", button.getText().toString());
    }

    @Test
    public void loginAnswersShowTheirMessagesAndForgotPasswordOpensItsPage() throws Exception {
        String email = newEmail();
        registered("Lea Berg", email, "pass12");
        SignInActivity signIn = signInFromDrawer(AppHost.home(), "Sign In");
        // Not an e-mail, so it is refused on the screen; the next two reach the server, and an
        // unknown address and a wrong password give different messages.
        signIn(signIn, "lea.berg", "pass12");
        assertTrue(AppHost.waitFor(() -> toastIs("Please check eMail or Password")));
        signIn(signIn, "nobody@example.com", "pass12");
        assertTrue(AppHost.waitFor(() -> toastIs(signIn.getString(R.string.r8k_login_fail))));
        signIn(signIn, email, "pass13");
        assertTrue(AppHost.waitFor(() -> toastIs("Invalid eMail or Password")));
        // None of the failures stores a sign-in or closes the screen.
        assertEquals(0, prefs().getInt("auth_type", 0));
        assertFalse(signIn.isFinishing());
        // forgot password opens the password page of the web address
        signIn.findViewById(R.id.forgot_text).performClick();
        assertEquals("http://127.0.0.1:18600/web/fetch_forgot_password",
                shadowOf(signIn).peekNextStartedActivity().getStringExtra("object"));
        // The started intent opens a WebActivity whose toolbar title names the page.
        WebActivity page = AppHost.launchNext(signIn);
        assertEquals("Forgot Password", text(page.findViewById(R.id.toolbar), R.id.title_txt));
    }

    @Test
    public void facebookSignsInTheHeldAccountAndItsLogoutSignsOut() throws Exception {
        String email = newEmail();
        registered("Kai Berg", email, "pass12");
        HomeActivity home = AppHost.home();
        SignInActivity signIn = signInFromDrawer(home, "Sign In");
        LoginManager.setAccount(null, null, null, null);
        signIn.findViewById(R.id.fb_authButton).performClick();
        AppHost.waitFor(() -> true);
        assertEquals("no account held: cancelled", 0, prefs().getInt("auth_type", 0));

        // A fresh id on each run keeps this Facebook account apart from any earlier one.
        String fbId = "fb" + System.nanoTime();
        LoginManager.setAccount(fbId, "Dana Field", "dana@example.com", "female");
        signIn.findViewById(R.id.fb_authButton).performClick();
        assertTrue(AppHost.waitFor(() -> signIn.isFinishing() && toastIs(signIn.getString(R.string.login_success))));
        assertEquals(1, prefs().getInt("auth_type", 0));

        AppHost.returnTo(home);
        View row = clickDrawerRow(home, null);
        // A Facebook sign-in shows only the first word of the held name in the row, with the
        // Facebook thumbnail.
        assertEquals("Dana", text(row, R.id.text1));
        assertEquals(View.VISIBLE, row.findViewById(R.id.fb_thumb).getVisibility());
        SignInActivity again = AppHost.launchNext(home);
        // Signed in with Facebook, the same button now signs out.
        again.findViewById(R.id.fb_authButton).performClick();
        // the server knew the customer that the Facebook sign-in registered: it answers the logout
        assertTrue(AppHost.waitFor(() -> prefs().getInt("auth_type", -1) == 0));
        assertTrue(toastIs("Logged out"));
        // The Facebook token is cleared along with the app's own state.
        assertNull(AccessToken.getCurrentAccessToken());

        // an own account on the same screen: the drawer's row shows its name alone
        assertTrue(AppHost.waitFor(() -> again.findViewById(R.id.r8_sign_in).isEnabled()));
        signIn(again, email, "pass12");
        assertTrue(AppHost.waitFor(again::isFinishing));
        AppHost.returnTo(home);
        row = clickDrawerRow(home, null);
        assertEquals("Kai Berg", text(row, R.id.text1));
        assertEquals(View.GONE, row.findViewById(R.id.fb_thumb).getVisibility());
    }

    @Test
    public void googleSignInReadsTheHeldAccountAndSignOutClearsIt() throws Exception {
        // Collects the URLs of requests bound for outside hosts, which are stopped.
        List<String> stopped = AppHost.stopOutsideRequests();
        String googleId = "g" + System.nanoTime();
        String picture = "http://127.0.0.1:18600/files/img/rj.png?sz=50";
        GoogleSignInApi.setAccount(googleId, "Gil Moss", "gil@example.com", picture);
        HomeActivity home = AppHost.home();
        SignInActivity signIn = signInFromDrawer(home, "Sign In");
        signIn.findViewById(R.id.gp_sign_in_button).performClick();
        // The sign-in screen starts Google's sign-in for a result; its own intent is handed back
        // below as the result data.
        ShadowActivity.IntentForResult asked = shadowOf(signIn).getNextStartedActivityForResult();
        // with the account, the app asks Google's people address for the profile: stopped as queued, nothing stored
        shadowOf(signIn).receiveResult(asked.intent, Activity.RESULT_OK, asked.intent);
        assertTrue(AppHost.waitFor(() -> stopped.size() == 1));
        assertTrue(stopped.get(0).startsWith("https://www.googleapis.com/plus/v1/people/" + googleId + "?fields="));
        // The profile request never ran, so nothing is stored.
        assertEquals(0, prefs().getInt("auth_type", 0));

        // the account as the profile's answer would have stored it (registered with reg type g)
        String cust = post("post_reg_customer", "regType", "g", "googleId", googleId, "custName", "Gil Moss",
                "custEmail", "gil@example.com", "deviceId", "d", "deviceType", "0").getString("customerId");
        // commit writes at once, so the drawer reads these values when home is shown again.
        prefs().edit().putInt("auth_type", 2).putString("radio_user_id", cust).putString("user_id", googleId)
                .putString("user_display_name", "Gil Moss").putString("user_name", "Gil Moss")
                .putString("user_pic_url", picture).commit();
        AppHost.returnTo(home);
        View row = clickDrawerRow(home, null);
        assertEquals("Gil Moss", text(row, R.id.text1));
        // A Google sign-in shows the picture in R.id.thumb, not in the Facebook thumbnail.
        assertEquals(View.VISIBLE, row.findViewById(R.id.thumb).getVisibility());
        SignInActivity again = AppHost.launchNext(home);
        assertEquals(View.VISIBLE, again.findViewById(R.id.gp_sign_out_button).getVisibility());
        again.findViewById(R.id.gp_sign_out_button).performClick();
        assertTrue(AppHost.waitFor(() -> prefs().getInt("auth_type", -1) == 0 && toastIs("Logged out")));
        // signed out of Google too: the next sign-in intent carries no account
        again.findViewById(R.id.gp_sign_in_button).performClick();
        assertNull(shadowOf(again).getNextStartedActivityForResult().intent.getExtras());
    }

    @Test
    public void signInFromAShowPinSetsItsReminder() throws Exception {
        String email = newEmail();
        String cust = registered("Pia Lund", email, "pass12");
        HomeActivity home = AppHost.home();
        View pin = home.findViewById(R.id.reminder_button);
        // Tag 0 on the pin means no reminder is set; waiting for it also waits for the live
        // schedule to load.
        assertTrue("live schedule", AppHost.waitFor(() -> Integer.valueOf(0).equals(pin.getTag())));
        pin.performClick();
        // While signed out, the pin asks for a sign-in, and OK on the dialog opens the sign-in
        // screen.
        ok(dialogSaying(home.getString(R.string.reminder_login_req)));
        SignInActivity signIn = AppHost.launchNext(home);
        signIn(signIn, email, "pass12");
        // the screen closes (paused, so its requests are cancelled) as soon as it finishes; the reminder was set by then
        returnWhenFinished(signIn, home);
        assertTrue(AppHost.waitFor(() -> toastIs("Reminder Added!")));
        // Tag 1 marks the pin as set.
        assertTrue(AppHost.waitFor(() -> Integer.valueOf(1).equals(pin.getTag())));
        // The reminder stored on the server must match the one the app holds.
        JSONObject status = post("fetch_customer_status", "custId", cust);
        assertEquals(AppState.getStartUpObject().getCustomerStatus().getLrNotify().get(0).getProgramId(),
                status.getJSONArray("lrNotify").getJSONObject(0).getString("programId"));
        // The reminder also scheduled exactly one alarm.
        assertEquals(1, alarms().size());
    }

    @Test
    public void voiceboxAsksASignedOutUserToSignIn() {
        HomeActivity home = AppHost.home();
        // Voicebox needs a signed-in user; OK on the dialog opens SignInActivity.
        clickDrawerRow(home, "Voicebox");
        ok(dialogSaying(home.getString(R.string.voicebox_login_req)));
        assertTrue(AppHost.launchNext(home) instanceof SignInActivity);
    }
}
