package com.ixtatra.detour.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ixtatra.detour.android.util.Constants;
import com.ixtatra.detour.stubs.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileReader;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.BooleanSupplier;

/**
 * Runs the app in its host with the stand-in game server, started fresh from its data file for each
 * test on the port of the app's endpoint setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected GameServer server;

    @Before
    public void startServer() throws IOException {
        server = new GameServer(URI.create(Constants.PROD_ENDPOINT).getPort(),
                new FileReader(System.getProperty("detour.data"), StandardCharsets.UTF_8));
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores a login the way LoginActivity does. */
    protected static void loggedIn(int teamId, String name, String password) {
        String basicAuth = Base64.getEncoder().encodeToString((name + ":" + password).getBytes(StandardCharsets.UTF_8));
        app().getSharedPreferences("login", 0).edit().putString("basicAuth", basicAuth).commit();
        app().getSharedPreferences("game", 0).edit().putInt("teamId", teamId).putString("teamName", name).commit();
    }

    /** Lets the main looper run posted work (AsyncTask results, Retrofit callbacks) until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the screen's spinner is gone, and checks the message that it leaves. */
    protected static void failedWith(String message) {
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The intent with which the given screen last started another, checked to name the expected screen. */
    protected static Intent started(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the screen that the given one started, with the intent that it started it with. */
    protected static <T extends Activity> T follow(Activity from, Class<T> screen) {
        return start(screen, started(from, screen));
    }
}
