/*
 * Sends the app's POST calls through PostRequest on the queue from AppHost.network and checks the
 * parsed objects or status codes. call builds the form from name/value pairs, waits for either
 * listener and returns whatever came back; post adds the rule that a VolleyError fails the test,
 * status reads only the request status, and register signs up a customer and returns its id. Each
 * test that needs a customer registers its own address first. The server is started once before
 * any test runs.
 */
package com.velritra.radio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.dr.objects.AboutUsObj;
import com.dr.objects.CustomerStatus;
import com.dr.objects.EventsObj;
import com.dr.objects.LRScheduleObj;
import com.dr.objects.LiveRadioWithScheduleObj;
import com.dr.objects.NotifyObj;
import com.dr.objects.OnDemandCategoryObj;
import com.dr.objects.OnDemandProgramObj;
import com.dr.objects.PollsObj;
import com.dr.objects.RJsObj;
import com.dr.objects.ResponseObj;
import com.dr.objects.StartUpObj;
import com.velritra.radio.network.PostRequest;
import com.velritra.radio.objects.AppVersion;
import com.velritra.radio.objects.ContestsObj;
import com.velritra.radio.objects.ShowsObj;
import com.velritra.radio.util.EncryDecry;
import com.velritra.radio.util.Utils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * The radio server stand-in, asked through the app's own PostRequest and NetworkSingleton queue with the parameters
 * that the app's callers send, parsed into the app's classes; one test per call group, then the rules that the app's
 * branches rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioServerTest {

    @BeforeClass
    public static void startServer() {
        AppHost.startServer();
    }

    /** The parsed answer, or the VolleyError that the app's error listener would get. */
    private static Object call(int endpoint, Class<?> cls, String... params) {
        // params alternates names and values, so an odd count throws on params[i + 1]; with no
        // params the form goes out as null rather than as an empty map.
        Map<String, String> form = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) {
            form.put(params[i], params[i + 1]);
        }
        // One-element arrays hold the answer and the done flag because the listener lambdas cannot
        // assign local variables.
        Object[] answer = new Object[1];
        boolean[] done = new boolean[1];
        // The URL joins the base from Utils.getUrl with the endpoint path kept in string
        // resources.
        AppHost.network().addToRequestQueue(new PostRequest<>("RadioServerTest",
                Utils.getUrl(AppHost.app()) + AppHost.app().getString(endpoint), cls, null, params.length == 0 ? null : form,
                r -> { answer[0] = r; done[0] = true; }, e -> { answer[0] = e; done[0] = true; }));
        // Fails with "answered" if neither listener ran before waitFor gave up.
        assertTrue("answered", AppHost.waitFor(() -> done[0]));
        return answer[0];
    }

    @SuppressWarnings("unchecked")
    private static <T> T post(int endpoint, Class<T> cls, String... params) {
        Object answer = call(endpoint, cls, params);
        // A null answer passes this check, since null is no instance of VolleyError; the cast is
        // unchecked, so a wrong type shows only where the value is used.
        assertTrue("no error: " + answer, !(answer instanceof VolleyError));
        return (T) answer;
    }

    private static int status(int endpoint, String... params) {
        return post(endpoint, ResponseObj.class, params).getReqStatus();
    }

    private static String register(String email, String password) throws Exception {
        // The password is sent encrypted with EncryDecry, and any code other than 200 fails the
        // test before the id is returned.
        ResponseObj r = post(R.string.post_reg_customer, ResponseObj.class, "regType", "r", "custName", "Ana",
                "custEmail", email, "password", new EncryDecry().encrypt(password), "phoneno", "+4412345678",
                "zipcode", "10115", "gender", "1", "deviceId", "dev-rst", "deviceType", "0");
        assertEquals(200, r.getReqStatus());
        return r.getCustomerId();
    }

    @Test
    public void fetchesAnswerFromTheCatalogue() {
        StartUpObj startUp = post(R.string.fetch_start_up, StartUpObj.class, "custId", "", "deviceId", "dev-rst",
                "deviceToken", "", "deviceType", "0");
        assertEquals("Velritra FM", startUp.getChannelList().get(0).getName());
        // The product is 1 only when none of the three flags is 0, for example 1 × 1 × 1, so one
        // assertion covers events, contests and polls.
        assertEquals(1, startUp.getEventsStatus() * startUp.getContestStatus() * startUp.getPollStatus());
        assertTrue(startUp.getCustomerStatus().getLrNotify().isEmpty());

        // The offset is sent as text and reused for each schedule and shows call below.
        String offset = "" + Utils.getTimeZoneOffset();
        LiveRadioWithScheduleObj live = post(R.string.fetch_lr_schedule, LiveRadioWithScheduleObj.class,
                "timeDiff", offset, "lrId", "");
        LRScheduleObj onAir = live.getScheduleList().get(0);
        long now = System.currentTimeMillis();
        // Start and end are millisecond strings compared with the clock; the first entry must
        // cover now, start inclusive and end exclusive.
        assertTrue(Long.parseLong(onAir.getStartTime()) <= now && now < Long.parseLong(onAir.getEndTime()));
        assertTrue(live.getAndroid_high_url().startsWith("http://127.0.0.1:18600/files/"));
        // Asking with lrId 2 must give a first entry whose program name contains Classics.
        assertTrue(post(R.string.fetch_lr_schedule, LiveRadioWithScheduleObj.class, "timeDiff", offset, "lrId", "2")
                .getScheduleList().get(0).getProgramName().contains("Classics"));
        LRScheduleObj show = post(R.string.fetch_lr_details, LRScheduleObj.class, "showId", "102");
        assertEquals("Morning Drive", show.getProgramName());
        // mergeRjs must join the two RJs of show 102 into "Asha & Ben".
        assertEquals("Asha & Ben", Utils.mergeRjs(show.getRjList()));
        assertEquals(9, post(R.string.fetch_shows_list, ShowsObj.class, "timeDiff", offset, "lrId", "")
                .getShowsList().size());

        // With no params the form is null; the first category's id then selects a list that must
        // hold two programs.
        OnDemandCategoryObj[] categories = post(R.string.fetch_od_categories, OnDemandCategoryObj[].class);
        OnDemandProgramObj[] programs = post(R.string.fetch_od_category_programs, OnDemandProgramObj[].class,
                "odCategoryId", categories[0].getId());
        assertEquals(2, programs.length);
        OnDemandProgramObj program = post(R.string.fetch_od_program, OnDemandProgramObj.class, "progId", "1201",
                "progType", "1");
        assertTrue(program.getAndroid_medium_url().endsWith("/files/audio/program3.wav"));
        // The uppercase query must still find exactly one program, The Baker.
        OnDemandProgramObj[] found = post(R.string.fetch_search, OnDemandProgramObj[].class, "searchStr", "BREAD");
        assertEquals("The Baker", found[0].getName());
        assertEquals(1, found.length);

        assertEquals(3, post(R.string.fetch_rj_list, RJsObj[].class).length);
        assertEquals("Chitra", post(R.string.fetch_rj_details, RJsObj.class, "rjId", "23").getName());
        assertEquals("Beach Concert", post(R.string.fetch_event_list, EventsObj.class).getEventsList().get(0).getEventName());
        assertEquals(2, post(R.string.fetch_contest_list, ContestsObj.class).getContestList().get(0).getContestGallery().size());
        assertTrue(post(R.string.fetch_poll_list, PollsObj.class).getPollList().get(0).getPollURL().startsWith("http://127.0.0.1"));
        assertEquals("Velritra FM", post(R.string.fetch_about_us, AboutUsObj.class).getBanner_title());
        assertEquals("1.0", post(R.string.app_version_update, AppVersion.class).getAndroidApiVersion());
    }

    @Test
    public void accountsRegisterLogInAndOut() throws Exception {
        String id = register("rst-ana@example.com", "secret1");
        // wrong and right are the encrypted forms of an unregistered password and of the
        // registered one.
        String wrong = new EncryDecry().encrypt("secret2");
        String right = new EncryDecry().encrypt("secret1");

        // The codes that SignUpActivity tells apart: 301 taken address, 300 a field missing, 400 a bad phone number.
        assertEquals(301, status(R.string.post_reg_customer, "regType", "r", "custName", "Other",
                "custEmail", "rst-ana@example.com", "password", wrong, "phoneno", "+4412345678"));
        // Leaving out password and phone number gives 300.
        assertEquals(300, status(R.string.post_reg_customer, "regType", "r", "custName", "Bo", "custEmail", "rst-bo@example.com"));
        // A phone number of only "+44" gives 400 even with name, address and password present.
        assertEquals(400, status(R.string.post_reg_customer, "regType", "r", "custName", "Bo",
                "custEmail", "rst-bo@example.com", "password", right, "phoneno", "+44"));

        // SignInActivity's branches: 302 wrong password, 301 unknown address, 300 a field missing.
        assertEquals(302, status(R.string.post_login, "custEmail", "rst-ana@example.com", "password", wrong));
        assertEquals(301, status(R.string.post_login, "custEmail", "rst-nobody@example.com", "password", right));
        assertEquals(300, status(R.string.post_login, "custEmail", "rst-ana@example.com", "password", ""));
        // A correct login must return the id and name that sign-up stored.
        ResponseObj login = post(R.string.post_login, ResponseObj.class, "custEmail", "rst-ana@example.com",
                "password", right, "deviceId", "dev-rst");
        assertEquals(200, login.getReqStatus());
        assertEquals(id, login.getCustomerId());
        assertEquals("Ana", login.getCustomerName());

        // Facebook and Google accounts: the same account id signs in as the same customer.
        String[] fb = {"regType", "f", "custName", "Fay", "fbId", "fb-rst", "custEmail", "fay@example.com", "gender", "1"};
        // Registering the same fbId twice must return one customer id both times.
        assertEquals(post(R.string.post_reg_customer, ResponseObj.class, fb).getCustomerId(),
                post(R.string.post_reg_customer, ResponseObj.class, fb).getCustomerId());
        // A Google sign-up succeeds with only a name and googleId, without an email.
        assertEquals(200, status(R.string.post_reg_customer, "regType", "g", "custName", "Gil", "googleId", "g-rst"));

        assertEquals(200, status(R.string.post_logout, "custId", id, "deviceId", "dev-rst"));
        // An id that does not exist answers 301 on logout.
        assertEquals(301, status(R.string.post_logout, "custId", "no-such-customer", "deviceId", "dev-rst"));
    }

    @Test
    public void likesSharesAndRemindersShowInTheStatus() throws Exception {
        String id = register("rst-rem@example.com", "secret1");
        // progType 1 goes with live show ids such as 102 and progType 0 with on-demand ids such as
        // 1101; the status lists below are split the same way.
        assertEquals(200, status(R.string.post_like, "custId", id, "progId", "102", "progType", "1", "device", "1"));
        assertEquals(200, status(R.string.post_like, "custId", id, "progId", "1101", "progType", "0", "device", "1"));
        assertEquals(200, status(R.string.post_share, "custId", id, "progId", "102", "progType", "1", "device", "1"));
        assertEquals(200, status(R.string.post_share, "custId", id, "progId", "1101", "odCatId", "", "progType", "0"));
        // An empty progId with odCatId 12 shares the category, which must land in odShare rather
        // than odProgramShare.
        assertEquals(200, status(R.string.post_share, "custId", id, "progId", "", "odCatId", "12", "progType", "0"));
        String show = post(R.string.post_set_reminder, ResponseObj.class, "custId", id, "progId", "103",
                "progType", "1").getReminderId();
        // progType 0 with id 11 sets a reminder on a category, whose name reads Interviews in the
        // status.
        String category = post(R.string.post_set_reminder, ResponseObj.class, "custId", id, "progId", "11",
                "progType", "0").getReminderId();
        assertEquals(200, status(R.string.post_deactivate_reminder, "custId", id, "deviceId", "dev-rst", "reminderId", show));
        // The toggle call carries only the device id and a status, with no customer or reminder
        // id.
        assertEquals(200, status(R.string.post_toggle_reminder, "deviceId", "dev-rst", "status", "0"));

        CustomerStatus s = post(R.string.fetch_customer_status, CustomerStatus.class, "custId", id);
        // Each list prints in List.toString form, so the expected text holds exactly one entry per
        // list, in the order lrLikes, odLikes, lrShare, odProgramShare, odShare.
        assertEquals("[102] [1101] [102] [1101] [12]", s.getLrLikes() + " " + s.getOdLikes() + " " + s.getLrShare()
                + " " + s.getOdProgramShare() + " " + s.getOdShare());
        NotifyObj pin = s.getLrNotify().get(0);
        // The show reminder was deactivated above, so its status reads 0, while the category
        // reminder was left alone and reads 1.
        assertEquals("103 Midday Mix 0 " + show, pin.getProgramId() + " " + pin.getProgramName() + " "
                + pin.getStatus() + " " + pin.getReminderId());
        assertEquals("Interviews 1 " + category, s.getOdNotify().get(0).getProgramName() + " "
                + s.getOdNotify().get(0).getStatus() + " " + s.getOdNotify().get(0).getReminderId());
        OnDemandProgramObj liked = post(R.string.fetch_od_program, OnDemandProgramObj.class, "progId", "1101");
        // The check allows counts above one, so it holds whatever the server had already counted.
        assertTrue(Integer.parseInt(liked.getLikes()) >= 1 && Integer.parseInt(liked.getShares()) >= 1);

        // Activated again it reads "1"; removed it no longer shows, and the start-up data agrees.
        assertEquals(200, status(R.string.post_activate_reminder, "custId", id, "deviceId", "dev-rst", "reminderId", show));
        assertEquals("1", post(R.string.fetch_customer_status, CustomerStatus.class, "custId", id).getLrNotify().get(0).getStatus());
        assertEquals(200, status(R.string.post_remove_reminder, "reminderId", show));
        StartUpObj startUp = post(R.string.fetch_start_up, StartUpObj.class, "custId", id, "deviceId", "dev-rst");
        assertTrue(startUp.getCustomerStatus().getLrNotify().isEmpty());
        assertEquals(1, startUp.getCustomerStatus().getOdNotify().size());
        // Removing the same reminder a second time answers 301.
        assertEquals(301, status(R.string.post_remove_reminder, "reminderId", show));
    }

    @Test
    public void viewsAndTextMessagesAreTaken() throws Exception {
        String id = register("rst-msg@example.com", "secret1");
        // The current time in milliseconds, as text, serves as start and stop of the live view and
        // as the view date.
        String now = "" + System.currentTimeMillis();
        assertEquals(200, status(R.string.post_lr_view, "lrTimezoneId", "1", "startTime", now, "stopTime", now,
                "custId", "", "deviceId", "dev-rst", "deviceType", "0", "device", "1"));
        assertEquals(200, status(R.string.post_od_view, "odProgFileId", "1102", "viewDate", now,
                "custId", id, "deviceId", "dev-rst", "deviceType", "0", "device", "1"));
        assertEquals(200, status(R.string.post_text_message, "custId", id, "msgText", "Play our song, please",
                "msgTime", "01/02/2026 10:00:00", "reqType", "Request"));
        // A blank message answers 301, as does a message with an empty custId.
        assertEquals(301, status(R.string.post_text_message, "custId", id, "msgText", " ", "msgTime", "", "reqType", "Request"));
        assertEquals(301, status(R.string.post_text_message, "custId", "", "msgText", "Hi", "msgTime", "", "reqType", "Request"));
    }

    @Test
    public void filesNamedByTheCatalogueAreServed() throws Exception {
        OnDemandProgramObj program = post(R.string.fetch_od_program, OnDemandProgramObj.class, "progId", "1101");
        // The download reads the stream as DownloadService does.
        HttpURLConnection connection = (HttpURLConnection) new URL(program.getAndroid_medium_url()).openConnection();
        connection.setRequestMethod("GET");
        byte[] bytes;
        try (InputStream in = connection.getInputStream()) {
            bytes = in.readAllBytes();
        }
        // The path is read relative to the working directory, and the served bytes must match that
        // file exactly.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/files/audio/program1.wav")), bytes);
        // The Content-Length header must equal the number of bytes read.
        assertEquals(bytes.length, connection.getContentLength());

        // The thumbnail decodes as the request that the app's image loader makes for its NetworkImageViews.
        Bitmap[] image = new Bitmap[1];
        // Maximum width and height of 0 let Volley decode the image at full size; the error
        // listener is null, so a failed load leaves image[0] null and the wait fails.
        AppHost.network().addToRequestQueue(new ImageRequest(program.getThumbnail_image_url(),
                b -> image[0] = b, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, null));
        assertTrue(AppHost.waitFor(() -> image[0] != null));
        assertTrue(image[0].getWidth() > 0);
    }

    @Test
    public void unknownIdsAnswerTheAppsErrorBranches() throws Exception {
        // HomeActivity shows "not found" for a null show; the other fetches by id go to their error listeners.
        assertNull(call(R.string.fetch_lr_details, LRScheduleObj.class, "showId", "999"));
        assertTrue(call(R.string.fetch_od_program, OnDemandProgramObj.class, "progId", "999") instanceof VolleyError);
        assertTrue(call(R.string.fetch_rj_details, RJsObj.class, "rjId", "999") instanceof VolleyError);
        assertTrue(call(R.string.fetch_lr_schedule, LiveRadioWithScheduleObj.class, "timeDiff", "0", "lrId", "9")
                instanceof VolleyError);
        // Unknown ids in list fetches give empty or null contents rather than an error: an empty
        // program array, a null shows list, empty likes.
        assertEquals(0, post(R.string.fetch_od_category_programs, OnDemandProgramObj[].class, "odCategoryId", "99").length);
        assertNull(post(R.string.fetch_shows_list, ShowsObj.class, "timeDiff", "0", "lrId", "9").getShowsList());
        assertTrue(post(R.string.fetch_customer_status, CustomerStatus.class, "custId", "999").getLrLikes().isEmpty());

        // Posts about what does not exist answer a status that the callers' else branches take.
        String id = register("rst-unknown@example.com", "secret1");
        assertEquals(301, status(R.string.post_like, "custId", id, "progId", "999", "progType", "1", "device", "1"));
        assertEquals(301, status(R.string.post_share, "custId", id, "progId", "999", "odCatId", "", "progType", "0"));
        assertEquals(301, status(R.string.post_set_reminder, "custId", id, "progId", "999", "progType", "0"));
        // An empty custId with a known show also answers 301.
        assertEquals(301, status(R.string.post_set_reminder, "custId", "", "progId", "102", "progType", "1"));
        assertEquals(301, status(R.string.post_activate_reminder, "custId", id, "deviceId", "dev-rst", "reminderId", "999"));
        // Deactivating with no reminderId answers 301.
        assertEquals(301, status(R.string.post_deactivate_reminder, "custId", id, "deviceId", "dev-rst"));
        // Toggling without a deviceId answers 300.
        assertEquals(300, status(R.string.post_toggle_reminder, "status", "1"));
        assertEquals(301, status(R.string.post_lr_view, "lrTimezoneId", "9", "custId", "", "deviceId", "dev-rst"));
        assertEquals(301, status(R.string.post_od_view, "odProgFileId", "999", "custId", "", "deviceId", "dev-rst"));
    }
}
