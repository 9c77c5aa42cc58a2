/*
 * Checks the game screen for the Owls (team 2) in game 6: what it shows once loaded, that each
 * clue row opens the screen for its type with the clue's id and points, refresh, the two ways to
 * quit, and a failed load. openGame and text are shared with the other screen tests in this
 * package.
 */
package com.ixtatra.detour.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtatra.detour.android.AppTestBase;
import com.ixtatra.detour.android.R;
import com.ixtatra.detour.android.models.Clue;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class GameActivityTest extends AppTestBase {

    /** Opens game 6 for the Owls, who have found MUS4 (15 points) of its four clues. */
    static GameActivity openGame() {
        loggedIn(2, "Owls", "night-owl");
        GameActivity game = start(GameActivity.class, new Intent().putExtra("selectedGameId", 6)
                .putExtra("selectedGameName", "Museum Mile").putExtra("teamId", 2).putExtra("teamName", "Owls"));
        // Team points become visible only after the game has loaded (a failed load leaves them
        // GONE), so this marks the screen as ready.
        waitFor(() -> game.findViewById(R.id.teamPoints).getVisibility() == View.VISIBLE);
        return game;
    }

    /**
     * Text of a TextView on the given screen.
     */
    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheTeamsOpenCluesAndOpensEachByType() {
        GameActivity game = openGame();
        // One of four clues found: 3 left and progress 1 / 4 = 0.25.
        assertEquals("15", text(game, R.id.teamPoints));
        assertEquals("(3 still left!)", text(game, R.id.clueListUnCompleted_header_counter));
        assertEquals(0.25f, (float) ReflectionHelpers.getField(game.findViewById(R.id.progressBar), "progress"), 0.001f);
        // Opening a game stores its id in the "game" preferences.
        assertEquals(6, app().getSharedPreferences("game", 0).getInt("gameId", -1));

        ListView clues = (ListView) game.findViewById(R.id.clueList);
        assertEquals(3, clues.getAdapter().getCount());
        // Expected screen for rows 0, 1 and 2: photo, code and video clue.
        Class<?>[] screens = {PicClueDetailActivity.class, QRClueDetailActivity.class, VidClueDetailActivity.class};
        for (int i = 0; i < 3; i++) {
            View row = clues.getAdapter().getView(i, null, clues);
            Clue clue = (Clue) clues.getAdapter().getItem(i);
            assertEquals(clue.getName(), ((TextView) row.findViewById(R.id.name)).getText().toString());
            clues.performItemClick(row, i, i);
            // started takes the next started intent, so each click is checked before the next one.
            Intent opened = started(game, screens[i]);
            assertEquals(clue.getId(), opened.getStringExtra("selectedClueId"));
            assertEquals(clue.getPoints(), opened.getIntExtra("selectedCluePoints", -1));
        }
    }

    @Test
    public void refreshReloadsAndQuittingForgetsTheGame() {
        GameActivity game = openGame();
        // Refresh shows the spinner, which closes once the reload is done.
        game.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        game.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Quit Game", shadowTitle(ask));
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the posted dialog button work run before the checks.
        shadowOf(getMainLooper()).idle();
        assertFalse(game.isFinishing());
        game.onBackPressed();
        // Confirming quit finishes the screen and removes the stored game id.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(game.isFinishing());
        assertFalse(app().getSharedPreferences("game", 0).contains("gameId"));

        GameActivity again = openGame();
        // The quit menu item finishes at once, with no dialog.
        again.onOptionsItemSelected(new RoboMenuItem(R.id.quitGame));
        assertTrue(again.isFinishing());
        assertFalse(app().getSharedPreferences("game", 0).contains("gameId"));
    }

    @Test
    public void failedDownloadEndsTheSpinnerAndSaysSo() {
        server.stop();
        loggedIn(2, "Owls", "night-owl");
        // Only game and team ids; neither name is passed.
        GameActivity game = start(GameActivity.class, new Intent().putExtra("selectedGameId", 6).putExtra("teamId", 2));
        failedWith("Could not load clues. Please try again.");
        // After a failed load the team points stay hidden.
        assertEquals(View.GONE, game.findViewById(R.id.teamPoints).getVisibility());
    }

    private static String shadowTitle(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }
}
