/*
 * Starts the app the way the launcher does and checks where the first screen leads. With no stored
 * login, the screen shows a go button that opens LoginActivity. With a stored login, it hides that
 * button and opens the game list by itself after a delay. launch also prints the visible texts of
 * the first screen to standard output.
 */
package com.ixtatra.detour.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtatra.detour.android.AppTestBase;
import com.ixtatra.detour.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** The start job; the README's start command runs this class and prints the first screen. */
public class SplashActivityTest extends AppTestBase {

    private Activity launch() throws ClassNotFoundException {
        // getLaunchIntentForPackage gives the activity the manifest marks as the launcher entry.
        // The test thus follows whatever screen is declared there, and withoutLoginGoOpensLogin
        // checks that it is SplashActivity.
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // window holds the laid-out views before they are printed.
        Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();
        System.out.println("Started " + screen.getSimpleName() + " from the launcher; it shows:");
        print(activity.getWindow().getDecorView());
        return activity;
    }

    /**
     * Walks the view tree depth first and prints each visible TextView, buttons included since
     * they extend TextView. A hidden view is skipped together with all its children, and other
     * leaf views print nothing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println("  " + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\"");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void withoutLoginGoOpensLogin() throws Exception {
        Activity splash = launch();
        assertTrue(splash instanceof SplashActivity);
        View go = splash.findViewById(R.id.go);
        assertEquals(View.VISIBLE, go.getVisibility());
        go.performClick();
        started(splash, LoginActivity.class);
    }

    @Test
    public void storedLoginOpensGameListAfterADelay() throws Exception {
        loggedIn(2, "Owls", "night-owl");
        Activity splash = launch();
        assertEquals(View.GONE, splash.findViewById(R.id.go).getVisibility());
        // The main looper is advanced by hand. Nothing has started at 1400 ms and the game list
        // has started by 1500 ms, so the delay lies within that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent list = started(splash, GameListActivity.class);
        assertEquals(2, list.getIntExtra("teamId", -1));
        assertEquals("Owls", list.getStringExtra("teamName"));
    }
}
