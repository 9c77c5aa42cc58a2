/*
 * Checks the three outcomes of LoginActivity under Robolectric. A right password stores the login
 * and opens the game list. A right password can also be followed by a server that fails before the
 * game list arrives. A wrong password is only reported. logIn just fills in the fields and clicks,
 * so each test waits in its own way for the background work to end. Only then does it assert on
 * the "login" and "game" preferences, toasts and started activities.
 */
package com.ixtatra.detour.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.TextView;

import com.ixtatra.detour.android.AppTestBase;
import com.ixtatra.detour.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

public class LoginActivityTest extends AppTestBase {

    /**
     * Returns right after the click, before the server has answered, which is why every caller
     * waits afterwards.
     */
    private LoginActivity logIn(String name, String password) {
        LoginActivity login = start(LoginActivity.class, new Intent());
        ((TextView) login.findViewById(R.id.username)).setText(name);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    @Test
    public void rightPasswordStoresLoginAndOpensGameList() {
        LoginActivity login = logIn("Bears", "honey-pot");
        waitFor(login::isFinishing);
        Intent list = started(login, GameListActivity.class);
        assertEquals(3, list.getIntExtra("teamId", -1));
        assertEquals("Bears", list.getStringExtra("teamName"));
        // The intent already carries the loaded game names, with Museum Mile first, along with the
        // team id and name.
        assertEquals("Museum Mile", list.getStringArrayExtra("gameNameArray")[0]);
        assertEquals("QmVhcnM6aG9uZXktcG90", app().getSharedPreferences("login", 0).getString("basicAuth", null));
        SharedPreferences game = app().getSharedPreferences("game", 0);
        assertEquals(3, game.getInt("teamId", -1));
        assertEquals("Bears", game.getString("teamName", null));

        // A fresh LoginActivity started with an empty intent shows Bears, so the username comes
        // from what the first login stored and not from the intent.
        LoginActivity again = start(LoginActivity.class, new Intent());
        assertEquals("Bears", ((TextView) again.findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void failedGameListAfterLoginEndsTheSpinnerAndSaysSo() {
        LoginActivity login = logIn("Bears", "honey-pot");
        // The server goes down after it has let the team in and before the game list is asked for.
        AtomicBoolean authorized = new AtomicBoolean();
        // AsyncTask.SERIAL_EXECUTOR runs one task at a time in the order given, so this marker
        // runs only after the login task queued by the click has ended.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> authorized.set(true));
        // The loop only yields the thread and never idles the main looper. Main-thread work posted
        // by the finished task, such as an AsyncTask's onPostExecute, therefore stays queued until
        // the server has been stopped.
        while (!authorized.get()) {
            Thread.yield();
        }
        server.stop();
        failedWith("Could not load games. Please try again.");
        // No screen opens when the game list fails, yet the login stored before the failure is
        // kept.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        assertEquals("QmVhcnM6aG9uZXktcG90", app().getSharedPreferences("login", 0).getString("basicAuth", null));
    }

    @Test
    public void wrongPasswordShowsToastAndStoresNothing() {
        LoginActivity login = logIn("Bears", "honey");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Incorrect Username & Password", ShadowToast.getTextOfLatestToast());
        assertNotNull(ShadowToast.getLatestToast().getView().getBackground());
        // The wrong password is only reported. Nothing is written to either preferences file, and
        // the screen stays open for another try.
        assertFalse(app().getSharedPreferences("login", 0).contains("basicAuth"));
        assertFalse(app().getSharedPreferences("game", 0).contains("teamId"));
        assertFalse(login.isFinishing());
    }
}
