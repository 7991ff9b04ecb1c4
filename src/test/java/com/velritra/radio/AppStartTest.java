package com.velritra.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.velritra.radio.activity.HomeActivity;
import com.velritra.radio.activity.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, as a first-time user meets it (the README's start command runs this): the launcher intent opens
 * SplashActivity, the start-up data arrives from the radio server stand-in, the demo dialog shows, Skip opens Home
 * with its drawer and the live schedule. Prints what each screen shows and saves its picture under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @BeforeClass
    public static void startServer() {
        AppHost.startServer();
    }

    @Test
    public void launcherShowsDemoThenHomeWithTheLiveSchedule() {
        Intent launcher = AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
        SplashActivity splash = AppHost.launch(launcher);

        assertTrue("demo dialog", AppHost.waitFor(() -> {
            Dialog d = AppHost.latestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.demo_skip) != null;
        }));
        Dialog demo = AppHost.latestDialog();
        AppHost.show("1-splash-demo", demo.getWindow().getDecorView());

        demo.findViewById(R.id.demo_skip).performClick();
        assertTrue(splash.isFinishing());
        HomeActivity home = AppHost.launchNext(splash);

        ListView schedule = home.findViewById(R.id.list_schedule);
        assertTrue("live schedule", AppHost.waitFor(() -> schedule.getAdapter().getCount() > 0));
        assertTrue(home.findViewById(R.id.drawer_lyt) instanceof DrawerLayout);
        AppHost.show("2-home-live-radio", home.getWindow().getDecorView());
        Dialog expiry = AppHost.latestDialog();
        assertTrue(expiry.isShowing());
        AppHost.show("3-home-expiry-dialog", expiry.getWindow().getDecorView());
        assertEquals(home.getString(R.string.final_version_update),
                ((android.widget.TextView) expiry.findViewById(android.R.id.message)).getText().toString());
    }
}
