/*
 * Drives GameListActivity under Robolectric against the server. Each test opens the list for team
 * 1, "Foxes", through openList, which returns only once the list holds two games. The test then
 * follows one way out of the screen: choosing a row or the splash view, reopening a game saved in
 * the "game" preferences, refreshing with and without a server, or signing out. The "login" and
 * "game" preferences files are the state the tests set up and read back.
 */
package com.ixtatra.detour.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtatra.detour.android.AppTestBase;
import com.ixtatra.detour.android.R;
import com.ixtatra.detour.android.models.Game;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class GameListActivityTest extends AppTestBase {

    /**
     * Every test starts here, so the later lookups of row 1 and the count checks after a refresh
     * all rely on the list holding exactly these two games.
     */
    private GameListActivity openList() {
        loggedIn(1, "Foxes", "fox-trail");
        GameListActivity list = start(GameListActivity.class,
                new Intent().putExtra("teamId", 1).putExtra("teamName", "Foxes"));
        ListView games = (ListView) list.findViewById(R.id.gameList);
        waitFor(() -> games.getAdapter().getCount() == 2);
        return list;
    }

    @Test
    public void listsTheServersGamesAndOpensOne() {
        GameListActivity list = openList();
        assertEquals("Foxes", ((TextView) list.findViewById(R.id.teamName)).getText().toString());
        ListView games = (ListView) list.findViewById(R.id.gameList);
        View row = games.getAdapter().getView(1, null, games);
        assertEquals("Harbour Hunt", ((TextView) row.findViewById(R.id.name)).getText().toString());

        // Position 1 and row id 1 are passed, yet the intent must carry game id 2, so the screen
        // takes the id from the row's game and not from the position or row id.
        games.performItemClick(row, 1, 1);
        Intent game = started(list, GameActivity.class);
        assertEquals(2, game.getIntExtra("selectedGameId", -1));
        assertEquals("Harbour Hunt", game.getStringExtra("selectedGameName"));
        assertEquals(1, game.getIntExtra("teamId", -1));

        // The splash view is a second way into a game: it is visible on the list screen, and
        // clicking it opens GameActivity with game id 6.
        View splash = list.findViewById(R.id.mmmSplash);
        assertEquals(View.VISIBLE, splash.getVisibility());
        splash.performClick();
        assertEquals(6, started(list, GameActivity.class).getIntExtra("selectedGameId", -1));
    }

    @Test
    public void savedGameReopensAndRefreshReloads() {
        // With a game saved under gameId and gameName before the screen opens, the list screen
        // opens GameActivity by itself with the saved name.
        app().getSharedPreferences("game", 0).edit().putInt("gameId", 2).putString("gameName", "Harbour Hunt").commit();
        GameListActivity list = openList();
        assertEquals("Harbour Hunt", started(list, GameActivity.class).getStringExtra("selectedGameName"));

        list.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        ListView games = (ListView) list.findViewById(R.id.gameList);
        // Both conditions are needed: the refresh must leave the screen open and must end with the
        // same two games loaded again.
        waitFor(() -> !list.isFinishing() && games.getAdapter().getCount() == 2);
    }

    @Test
    public void failedRefreshEndsTheSpinnerAndSaysSo() {
        GameListActivity list = openList();
        server.stop();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        failedWith("Could not load games. Please try again.");
        // A failed refresh keeps the two games already shown instead of emptying the list.
        assertEquals(2, ((ListView) list.findViewById(R.id.gameList)).getAdapter().getCount());
    }

    @Test
    public void signOutClearsLoginAndOpensLogin() {
        GameListActivity list = openList();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.signOut));
        assertTrue(list.isFinishing());
        started(list, LoginActivity.class);
        // Sign-out removes basicAuth and teamId but keeps teamName in "game", as the last
        // assertion checks.
        assertFalse(app().getSharedPreferences("login", 0).contains("basicAuth"));
        assertFalse(app().getSharedPreferences("game", 0).contains("teamId"));
        assertEquals("Foxes", app().getSharedPreferences("game", 0).getString("teamName", null));
    }
}
