/*
 * Drives the Owls (team 2) through game 6 against the test server: a clue is opened from the game
 * list, the outside app that clue type needs is faked (camera, gallery chooser, code scanner,
 * recorder), and its result is fed back. Each test then checks the found-clue screen, the server's
 * stored submission and points, and, for the photo, the game screen after return. A media provider
 * registered before every test maps image content Uris to real temporary files, so camera and
 * gallery paths lead to actual JPEG data.
 */
package com.ixtatra.detour.android.ui;

import static com.ixtatra.detour.android.ui.GameActivityTest.openGame;
import static com.ixtatra.detour.android.ui.GameActivityTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtatra.detour.android.AppTestBase;
import com.ixtatra.detour.android.R;
import com.ixtatra.detour.stubs.GameServer;
import com.jmolsmobile.landscapevideocapture.VideoCaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

/** From the game (the Owls in game 6) through each clue screen to the found clue and back. */
public class ClueScreensTest extends AppTestBase {

    /**
     * Kept so the found screen's result can later be fed back to the game.
     */
    private GameActivity game;
    /**
     * The intent that opened the clue; receiveResult on the game needs it to match the request.
     */
    private Intent clueIntent;

    private <T extends Activity> T openClue(int row, Class<T> screen) {
        game = openGame();
        ListView clues = (ListView) game.findViewById(R.id.clueList);
        // Builds row views with no recycled view; in game 6 rows 0, 1 and 2 hold the photo, code
        // and video clues.
        clues.performItemClick(clues.getAdapter().getView(row, null, clues), row, row);
        clueIntent = started(game, screen);
        return start(screen, clueIntent);
    }

    /** Makes another app answer the intent, as one installed on the device would. */
    private static void installApp(Intent intent, String packageName) {
        // Registers an activity from another package for this intent, so the package manager finds
        // an app to answer it.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private static void writeJpeg(OutputStream out) {
        // A blank 40x30 bitmap at JPEG quality 90 is enough for the app to decode and resize.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
    }

    /**
     * The device's media store, as far as the camera and gallery reach it: it gives a file a content
     * Uri (the framework asks for one when a file Uri goes to the camera) and tells a content Uri's path.
     */
    public static class MediaStoreProvider extends ContentProvider {
        private static final String IMAGES = "/external/images/media";

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media" + IMAGES + path));
            return out;
        }

        static String fileOf(Uri uri) {
            return uri.getPath().substring(IMAGES.length());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Returns one row holding the file path in the single column asked for, which is what
            // BitmapUtils.getPath reads for a content Uri.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {fileOf(uri)});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri is reported as a JPEG.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void installMediaStore() {
        // Authority "media" is the one MediaStore content Uris use, so the app's queries and
        // MediaStore.scanFile reach this provider.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
    }

    /**
     * Waits for the found screen to finish its submission: either the leaderboard shows all three
     * teams or the screen says the clue was already done.
     */
    private static ClueFoundActivity found(Activity from) {
        ClueFoundActivity found = follow(from, ClueFoundActivity.class);
        ListView board = (ListView) found.findViewById(R.id.leaderboard);
        waitFor(() -> board.getAdapter().getCount() == 3
                || text(found, R.id.foundText).equals("Challenge Already Completed!"));
        return found;
    }

    /**
     * Joins a leaderboard row's name and points text, for example "1. Bears 40".
     */
    private static String row(ClueFoundActivity found, int position) {
        ListView board = (ListView) found.findViewById(R.id.leaderboard);
        View row = board.getAdapter().getView(position, null, board);
        return ((TextView) row.findViewById(R.id.name)).getText() + " " + ((TextView) row.findViewById(R.id.points)).getText();
    }

    /**
     * The Owls' stored submission for the clue, or null when there is none.
     */
    private GameServer.Submission submitted(String clueId) {
        for (GameServer.Submission submission : server.submissionsOf(2)) {
            if (submission.clueId.equals(clueId)) {
                return submission;
            }
        }
        return null;
    }

    @Test
    public void cameraPhotoIsSubmittedAndTheGameUpdated() throws IOException {
        PicClueDetailActivity pic = openClue(0, PicClueDetailActivity.class);
        assertEquals("Stone Lion", text(pic, R.id.name));
        assertEquals("+10", text(pic, R.id.points));
        installApp(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "test.camera");
        pic.findViewById(R.id.button).performClick();
        IntentForResult camera = shadowOf(pic).getNextStartedActivityForResult();
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes its photo where EXTRA_OUTPUT points; fileOf turns that content Uri
        // back into a file path.
        try (OutputStream out = new FileOutputStream(MediaStoreProvider.fileOf(output))) {
            writeJpeg(out);
        }
        // No result data, because the photo already sits at the output location.
        shadowOf(pic).receiveResult(camera.intent, Activity.RESULT_OK, null);

        ClueFoundActivity found = found(pic);
        assertEquals("+10", text(found, R.id.cluePoints));
        assertEquals("Owls", text(found, R.id.teamName));
        // The Owls start with 15 from MUS4; MUS1 adds 10, giving 25, still behind the Bears' 40.
        assertEquals("1. Bears 40", row(found, 0));
        assertEquals("2. Owls 25", row(found, 1));
        // Two of the four clues now found: 2 / 4 = 0.5.
        assertEquals(0.5f, (float) ReflectionHelpers.getField(found.findViewById(R.id.progressBar), "progress"), 0.001f);
        byte[] jpeg = Base64.getDecoder().decode(submitted("MUS1").image);
        // FF D8 is the JPEG start-of-image marker, so the upload is a JPEG file.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        assertEquals(25, server.pointsOf(2, 6));

        found.findViewById(R.id.backToGame).performClick();
        assertTrue(found.isFinishing());
        // Passes the found screen's result code and data to the game, as a return to it would.
        shadowOf(game).receiveResult(clueIntent, shadowOf(found).getResultCode(), shadowOf(found).getResultIntent());
        assertEquals("25", text(game, R.id.teamPoints));
        // MUS2 and MUS3 are still open.
        assertEquals("(2 still left!)", text(game, R.id.clueListUnCompleted_header_counter));
        assertEquals(2, ((ListView) game.findViewById(R.id.clueList)).getAdapter().getCount());
    }

    @Test
    public void galleryImageOpensTheFoundClue() throws IOException {
        PicClueDetailActivity pic = openClue(0, PicClueDetailActivity.class);
        pic.findViewById(R.id.attach_button).performClick();
        IntentForResult chooser = shadowOf(pic).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        File image = File.createTempFile("picked", ".jpg");
        try (OutputStream out = new FileOutputStream(image)) {
            writeJpeg(out);
        }
        // Gives the file a content Uri; the app resolves it through the provider's query back to
        // the file path.
        Uri picked = MediaStore.scanFile(app().getContentResolver(), image);
        shadowOf(pic).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));

        ClueFoundActivity found = found(pic);
        assertEquals(image.getPath(), found.getIntent().getStringExtra("submissionPhoto"));
        assertTrue(submitted("MUS1").image.length() > 0);
    }

    @Test
    public void scannedCodeMustNameThisClue() {
        QRClueDetailActivity qr = openClue(1, QRClueDetailActivity.class);
        installApp(new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT), "com.google.zxing.client.android");
        qr.findViewById(R.id.button).performClick();
        IntentForResult scan = shadowOf(qr).getNextStartedActivityForResult();
        assertEquals("QR_CODE", scan.intent.getStringExtra("SCAN_FORMATS"));

        // Row 1 is MUS2, so a code naming MUS1 is refused with a toast and the screen stays open.
        shadowOf(qr).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "detour://scan/MUS1"));
        assertEquals("Invalid QR code scanned.", ShadowToast.getTextOfLatestToast());
        assertFalse(qr.isFinishing());

        shadowOf(qr).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "detour://scan/MUS2"));
        ClueFoundActivity found = found(qr);
        // A code clue uploads an empty image string.
        assertEquals("", submitted("MUS2").image);
        // 15 + 20 for MUS2 = 35, still below the Bears.
        assertEquals(35, server.pointsOf(2, 6));
        assertEquals("2. Owls 35", row(found, 1));
    }

    @Test
    public void recordedVideoIsUploaded() throws IOException {
        VidClueDetailActivity vid = openClue(2, VidClueDetailActivity.class);
        assertEquals("Record", text(vid, R.id.button));
        vid.findViewById(R.id.button).performClick();
        IntentForResult record = shadowOf(vid).getNextStartedActivityForResult();
        // Runs the recorder screen with the intent the clue screen sent and hands its result code
        // and data back.
        VideoCaptureActivity recorder = Robolectric.buildActivity(VideoCaptureActivity.class, record.intent).setup().get();
        shadowOf(vid).receiveResult(record.intent, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());

        ClueFoundActivity found = found(vid);
        File video = new File(found.getIntent().getStringExtra("submissionVid"));
        assertArrayEquals(Files.readAllBytes(video.toPath()), submitted("MUS3").video);
        // 15 + 30 for MUS3 = 45, which puts the Owls above the Bears' 40.
        assertEquals(45, server.pointsOf(2, 6));
        assertEquals("1. Owls 45", row(found, 0));
        assertEquals(0.5f, (float) ReflectionHelpers.getField(found.findViewById(R.id.progressBar), "progress"), 0.001f);
    }

    @Test
    public void refusedClueShowsAlreadyCompletedAndBackReturnsIt() throws IOException {
        // MUS4 is already among the Owls' finds, so the server refuses it; the points line stays
        // blank.
        Intent extras = new Intent().putExtra("clueId", "MUS4").putExtra("clueName", "Old Map").putExtra("cluePoints", 15)
                .putExtra("gameId", 6).putExtra("gameName", "Museum Mile").putExtra("teamId", 2).putExtra("teamName", "Owls");
        loggedIn(2, "Owls", "night-owl");
        ClueFoundActivity found = start(ClueFoundActivity.class, extras);
        waitFor(() -> text(found, R.id.foundText).equals("Challenge Already Completed!"));
        assertEquals("", text(found, R.id.cluePoints));

        File video = File.createTempFile("again", ".mp4");
        ClueFoundActivity foundVideo = start(ClueFoundActivity.class, new Intent(extras).putExtra("submissionVid", video.getPath()));
        waitFor(() -> text(foundVideo, R.id.foundText).equals("Challenge Already Completed!"));
        // Only the original MUS4 submission is stored; neither refused attempt was kept.
        assertEquals(1, server.submissionsOf(2).size());

        // Back still returns OK with the clue's id and points.
        found.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(found).getResultCode());
        assertEquals("MUS4", shadowOf(found).getResultIntent().getStringExtra("clueId"));
        assertEquals(15, shadowOf(found).getResultIntent().getIntExtra("cluePoints", -1));
    }

    @Test
    public void failedSubmissionSaysSoAndReturnsNoClue() throws IOException {
        // With the server down every upload fails; the loop covers both the path without a video
        // and the video path.
        server.stop();
        loggedIn(2, "Owls", "night-owl");
        Intent extras = new Intent().putExtra("clueId", "MUS1").putExtra("cluePoints", 10).putExtra("teamId", 2);
        File video = File.createTempFile("clip", ".mp4");
        for (Intent intent : new Intent[] {extras, new Intent(extras).putExtra("submissionVid", video.getPath())}) {
            ClueFoundActivity found = start(ClueFoundActivity.class, intent);
            waitFor(() -> text(found, R.id.foundText).equals("Submission Failed! Please Try Again."));
            found.onBackPressed();
            assertEquals(Activity.RESULT_CANCELED, shadowOf(found).getResultCode());
            assertNull(shadowOf(found).getResultIntent());
        }
    }
}
