package com.ixtatra.detour.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ListView;

import com.ixtatra.detour.android.AppTestBase;
import com.ixtatra.detour.android.R;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicBoolean;

public class ScanLinkAndSummaryTest extends AppTestBase {

    /** Opens the scan link as another app hands it on: the manifest's filter picks the screen. */
    private ExternalScanCaptureActivity openLink(String link) {
        loggedIn(2, "Owls", "night-owl");
        app().getSharedPreferences("game", 0).edit().putInt("gameId", 6).putString("gameName", "Museum Mile").commit();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // The resolved name is asserted first, so an intent filter that no longer matches the link
        // fails here and not in a later step.
        String screen = app().getPackageManager().resolveActivity(view, 0).activityInfo.name;
        assertEquals(ExternalScanCaptureActivity.class.getName(), screen);
        // setClassName makes the intent explicit for the resolved screen while keeping its action,
        // category and link data.
        ExternalScanCaptureActivity scan = start(ExternalScanCaptureActivity.class, view.setClassName(app(), screen));
        // The lookup has ended once the AsyncTask queue reaches this marker.
        AtomicBoolean looked = new AtomicBoolean();
        // SERIAL_EXECUTOR runs tasks one at a time in order, so this marker runs only after the
        // tasks queued while the screen started.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> looked.set(true));
        waitFor(looked::get);
        return scan;
    }

    @Test
    public void scanLinkSubmitsTheClueThenOpensTheGameList() {
        ExternalScanCaptureActivity scan = openLink("detour://scan/MUS1");
        Intent foundIntent = started(scan, ClueFoundActivity.class);
        assertEquals("Stone Lion", foundIntent.getStringExtra("clueName"));
        // Robolectric only records a started intent and does not run it, so the test starts
        // ClueFoundActivity itself with that intent.
        ClueFoundActivity found = start(ClueFoundActivity.class, foundIntent);
        ListView board = (ListView) found.findViewById(R.id.leaderboard);
        waitFor(() -> board.getAdapter().getCount() == 3);
        // pointsOf adds up the points of each clue of game 6 that team 2 has a submission for, so
        // the total includes the clue just scanned.
        assertEquals(25, server.pointsOf(2, 6));

        found.findViewById(R.id.backToGame).performClick();
        // Robolectric does not pass a finished activity's result back to the activity that started
        // it. The test therefore hands ClueFoundActivity's result code and intent to the scan
        // screen itself.
        shadowOf(scan).receiveResult(foundIntent, shadowOf(found).getResultCode(), shadowOf(found).getResultIntent());
        assertTrue(scan.isFinishing());
        Intent list = started(scan, GameListActivity.class);
        assertEquals(2, list.getIntExtra("teamId", -1));
        assertEquals("Owls", list.getStringExtra("teamName"));
    }

    @Test
    public void unknownClueLeavesTheScreenOpen() {
        ExternalScanCaptureActivity scan = openLink("detour://scan/NOPE");
        failedWith("Challenge not found.");
        assertEquals(null, shadowOf(scan).getNextStartedActivity());
        assertFalse(scan.isFinishing());
        // The server adds a submission only for a clue it finds in one of its games, so the
        // unknown clue adds none and team 2 still has just one.
        assertEquals(1, server.submissionsOf(2).size());
    }

    private static Intent summary() {
        return new Intent().putExtra("teamId", 1).putExtra("teamName", "Foxes")
                .putExtra("selectedGameId", 2).putExtra("selectedGameName", "Harbour Hunt");
    }

    @Test
    public void summaryShowsNamesAndStartsTheGame() {
        GameSummaryActivity summary = start(GameSummaryActivity.class, summary());
        assertEquals("Foxes", GameActivityTest.text(summary, R.id.teamName));
        assertEquals("Harbour Hunt", GameActivityTest.text(summary, R.id.gameName));
        summary.findViewById(R.id.start).performClick();
        Intent game = started(summary, GameActivity.class);
        assertEquals(2, game.getIntExtra("selectedGameId", -1));
        assertEquals("Foxes", game.getStringExtra("teamName"));

        // With a startTime saved in "game", GameSummaryActivity finishes at once and goes straight
        // to GameActivity with the same game.
        app().getSharedPreferences("game", 0).edit().putLong("startTime", 1000L).commit();
        GameSummaryActivity started = start(GameSummaryActivity.class, summary());
        assertTrue(started.isFinishing());
        assertEquals("Harbour Hunt", started(started, GameActivity.class).getStringExtra("selectedGameName"));
    }
}
