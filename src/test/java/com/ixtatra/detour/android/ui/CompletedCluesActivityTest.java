/*
 * Covers the completed-clues screen for the Bears (team 3) in game 6. Tapping the game screen's
 * points area starts it; it shows how many clues the team has found, its points and a list of the
 * found clues, and a tap on one opens the submitted clue's details. With the server down it shows
 * the load error and keeps its header hidden.
 */
package com.ixtatra.detour.android.ui;

import static com.ixtatra.detour.android.ui.GameActivityTest.text;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtatra.detour.android.AppTestBase;
import com.ixtatra.detour.android.R;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class CompletedCluesActivityTest extends AppTestBase {

    @Test
    public void pointsOpenTheCompletedCluesAndTheSubmittedClue() {
        loggedIn(3, "Bears", "honey-pot");
        GameActivity game = start(GameActivity.class, new Intent().putExtra("selectedGameId", 6)
                .putExtra("selectedGameName", "Museum Mile").putExtra("teamId", 3).putExtra("teamName", "Bears"));
        game.findViewById(R.id.pointContainer).performClick();
        CompletedCluesActivity completed;
        // As on a device, the screen has drawn its action bar before the server answers.
        synchronized (server) {
            completed = follow(game, CompletedCluesActivity.class);
            // Advances the main looper by 100 ms, so the screen's start-up work, such as the
            // action bar, runs before the server's answer.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Header 2 turns visible once the clues have loaded.
        waitFor(() -> completed.findViewById(R.id.header_2).getVisibility() == View.VISIBLE);
        // The Bears have found two of the game's four clues.
        assertEquals("(2 of 4 completed)", text(completed, R.id.clueListCompleted_header_counter));
        // teamPoints is read straight from the screen's field.
        assertEquals("40", ((TextView) ReflectionHelpers.getField(completed, "teamPoints")).getText().toString());

        ListView clues = (ListView) completed.findViewById(R.id.clueListCompleted);
        assertEquals(2, clues.getAdapter().getCount());
        // Position 1 is the second found clue, Fountain Song.
        View row = clues.getAdapter().getView(1, null, clues);
        assertEquals("Fountain Song", ((TextView) row.findViewById(R.id.name)).getText().toString());
        clues.performItemClick(row, 1, 1);

        SubmittedClueDetailActivity submitted = follow(completed, SubmittedClueDetailActivity.class);
        assertEquals("Fountain Song", text(submitted, R.id.name));
        assertEquals("Record your team singing at the fountain.", text(submitted, R.id.description));
        assertEquals("30", text(submitted, R.id.points));
    }

    @Test
    public void failedDownloadEndsTheSpinnerAndSaysSo() {
        server.stop();
        loggedIn(3, "Bears", "honey-pot");
        CompletedCluesActivity completed = start(CompletedCluesActivity.class, new Intent().putExtra("selectedGameId", 6).putExtra("teamId", 3));
        failedWith("Could not load clues. Please try again.");
        // After a failed load the header stays hidden.
        assertEquals(View.GONE, completed.findViewById(R.id.header_2).getVisibility());
    }
}
