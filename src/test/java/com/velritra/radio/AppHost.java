package com.velritra.radio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.Socket;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.RequestQueue;
import com.velritra.radio.activity.HomeActivity;
import com.velritra.radio.network.NetworkSingleton;
import com.velritra.radio.database.RadioDBHelper;

import radioserver.RadioServer;

/**
 * The host's part under Robolectric: starts the radio server stand-in, runs the services that the app starts, lets the
 * main looper deliver the server's answers, tells the media player about the server's audio, and shows the screens.
 */
public final class AppHost {

    /** The port that the app's service_url names. */
    public static final int SERVER_PORT = 18600;
    private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private static final Map<Activity, ActivityController<? extends Activity>> activities = new HashMap<>();
    private static Application currentApp;
    /** Where the way to stop the running server is kept: JVM-wide, so any Robolectric sandbox finds it. */
    private static final String SERVER_STOP = "radioserver.stop";

    private AppHost() {
    }

    /** Starts the stand-in server, once for the whole run unless stopServer stopped it. */
    public static synchronized void startServer() {
        try {
            RadioServer server = RadioServer.start(SERVER_PORT);
            System.getProperties().put(SERVER_STOP, (Runnable) server::stop);
        } catch (Exception e) {
            if (!(e instanceof BindException || e.getCause() instanceof BindException)) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Stops the server that startServer started (an outage of the radio server); startServer brings it back. */
    public static synchronized void stopServer() {
        Runnable stop = (Runnable) System.getProperties().remove(SERVER_STOP);
        if (stop != null) {
            stop.run();
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Registers the stand-in's audio files with the host's media player, as a device would play them. */
    public static void registerMedia(String... urls) {
        for (String url : urls) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    /** Runs the main looper, its clock moving on, until the condition holds (server answers arrive on other threads). */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** Gives every intent that the app passed to startService to its service, created once, as Android does. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        forgetEarlierApp();
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                ServiceController<? extends Service> controller = services.get(cls);
                if (controller != null && shadowOf(controller.get()).isStoppedBySelf()) {
                    // A service that stopped itself is destroyed; the next intent creates it anew.
                    controller.destroy();
                    controller = null;
                }
                if (controller == null) {
                    controller = Robolectric.buildService(cls, intent).create();
                    services.put(cls, controller);
                }
                controller.withIntent(parcelled(intent)).startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Whether the service that runs for this class has stopped itself, its work (on its own thread too) done. */
    public static boolean stoppedItself(Class<? extends Service> cls) {
        ServiceController<? extends Service> controller = services.get(cls);
        return controller != null && shadowOf(controller.get()).isStoppedBySelf();
    }

    /** The intent as the service gets it on a device: written to a parcel and read back, so its extras are copies. */
    private static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Each test's application is a fresh install: the services, the database and the local broadcast manager that the
     * process kept were the last test's. RadioDBHelper keeps the helper of the first application that it was given:
     * it is this application's at once, or the last test's screens and threads, still at work, would make it theirs
     * again. The broadcast manager kept the receivers of the last test's screens, which Robolectric never destroys,
     * and the broadcasts that they had not had yet. The Volley queue kept the last test's requests, and its image
     * loader a batch whose delivery the last test's main looper dropped, which held back every later image.
     */
    private static void forgetEarlierApp() {
        if (currentApp != app()) {
            services.clear();
            activities.clear();
            currentApp = app();
            try {
                Field helper = RadioDBHelper.class.getDeclaredField("helper");
                helper.setAccessible(true);
                helper.set(null, new RadioDBHelper(app()));
                Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
                broadcasts.setAccessible(true);
                broadcasts.set(null, null);
                Field network = NetworkSingleton.class.getDeclaredField("mInstance");
                network.setAccessible(true);
                if (network.get(null) != null) {
                    queue().stop();
                    network.set(null, null);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Launches the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        forgetEarlierApp();
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
            activities.put(controller.get(), controller);
            runStartedServices();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The controller of an activity that launch started, to take it through pause, stop, restart and resume. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> controller(T activity) {
        return (ActivityController<T>) activities.get(activity);
    }

    /**
     * The user comes back to a launched activity: the finishing screens over it close (paused, stopped, destroyed), and
     * it is paused, stopped, restarted and resumed.
     */
    public static void returnTo(Activity activity) {
        for (ActivityController<? extends Activity> c : activities.values()) {
            if (c.get() != activity && c.get().isFinishing() && !c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        activities.get(activity).pause().stop().restart().resume();
        runStartedServices();
    }

    /** Closes every screen that the test launched and that is still open (paused, stopped, destroyed). */
    public static void closeAll() {
        for (ActivityController<? extends Activity> c : activities.values()) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        activities.clear();
    }

    /** The app's start up to Home: the launcher opens Splash, whose demo's Skip opens Home (the expiry dialog stays over it). */
    public static HomeActivity home() {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity splash = launch(launcher);
        if (!waitFor(() -> latestDialog() != null && latestDialog().isShowing() && latestDialog().findViewById(R.id.demo_skip) != null)) {
            throw new AssertionError("no demo dialog");
        }
        latestDialog().findViewById(R.id.demo_skip).performClick();
        return launchNext(splash);
    }

    /** The activity that the given one started last, launched. */
    public static <T extends Activity> T launchNext(Activity from) {
        return launch(shadowOf(from).getNextStartedActivity());
    }

    /**
     * From now on, a request that the app puts in its Volley queue for an address other than 127.0.0.1 is cancelled as
     * it is queued, before any dispatcher sees it, so it is never sent. Returns the list of those requests' URLs.
     */
    public static List<String> stopOutsideRequests() {
        List<String> stopped = new CopyOnWriteArrayList<>();
        try {
            queue().addRequestEventListener((request, event) -> {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && !request.getUrl().startsWith("http://127.0.0.1")) {
                    request.cancel();
                    stopped.add(request.getUrl());
                }
            });
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return stopped;
    }

    /** The app's network singleton, this test's application's. */
    public static NetworkSingleton network() {
        forgetEarlierApp();
        return NetworkSingleton.getInstance(app());
    }

    /** Cancels the requests still in the app's queue, so that no answer to them reaches the next test's start. */
    public static void dropAnswers() {
        try {
            queue().cancelAll(request -> true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's Volley queue. */
    private static RequestQueue queue() throws ReflectiveOperationException {
        Field f = NetworkSingleton.class.getDeclaredField("mRequestQueue");
        f.setAccessible(true);
        return (RequestQueue) f.get(network());
    }

    /**
     * Half a request keeps the stand-in's one dispatcher thread waiting, as a slow network keeps the app's requests,
     * until the returned socket is closed.
     */
    public static Socket holdServer() throws IOException, InterruptedException {
        Socket slow = new Socket("127.0.0.1", SERVER_PORT);
        slow.getOutputStream().write("GET /files/img/program.png HTTP/1.1\r\n".getBytes());
        Thread.sleep(300);
        return slow;
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The texts that a person sees on the view, one a line. */
    public static String describe(View view) {
        StringBuilder sb = new StringBuilder();
        describe(view, sb);
        return sb.toString();
    }

    private static void describe(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), sb);
            }
        }
    }

    /** Prints the screen's texts and saves its picture as target/screens/NAME.png. */
    public static void show(String name, View root) {
        System.out.println("== " + name + " ==\n" + describe(root));
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The instance of the service that runs for this class (null if none), for what the system calls on it. */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> controller = services.get(cls);
        return controller == null ? null : (T) controller.get();
    }
}
