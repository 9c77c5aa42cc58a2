/*
 * Shows one photo clue and obtains a picture for it, either from a camera app or from an image
 * picker, then forwards to ClueFoundActivity. onCreate rebuilds the game, clue and team from
 * intent extras, fills the text views, loads a drawable named after the clue id and makes the
 * image stretch while dragged. Both capture paths end in onActivityResult, which needs
 * mCurrentPhotoPath to point to a readable file before goToClueConfirmation passes it on with the
 * game and team.
 */
package com.ixtatra.detour.android.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtatra.detour.android.R;
import com.ixtatra.detour.android.models.Clue;
import com.ixtatra.detour.android.models.Game;
import com.ixtatra.detour.android.models.Team;
import com.ixtatra.detour.android.util.BitmapUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PicClueDetailActivity extends Activity {

    /**
     * Request codes that let onActivityResult tell a camera result from a picker result.
     */
    private final static int TAKE_PICTURE = 1;
    private final static int PICK_IMAGE = 2;
    private Clue currentClue;
    private Game currentGame;
    private Team currentTeam;
    /**
     * Set by createImageFile before the camera starts, or by the picker result; read when the
     * confirmation screen opens.
     */
    private String mCurrentPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_clue);
        // Missing int extras fall back to -1 and missing string extras to null.
        int gameId = getIntent().getIntExtra("gameId",-1);
        String gameName = getIntent().getStringExtra("gameName");
        currentGame = new Game(gameId,gameName);

        String clueId = getIntent().getStringExtra("selectedClueId");
        String clueName = getIntent().getStringExtra("selectedClueName");
        String clueDescription = getIntent().getStringExtra("selectedClueDescription");
        String clueSortOrder = getIntent().getStringExtra("selectedClueSortOrder");
        boolean clueHasImage = getIntent().getBooleanExtra("selectedClueHasImage", false);
        int cluePoints = getIntent().getIntExtra("selectedCluePoints",-1);
        // The type is fixed to PIC here regardless of what the sender listed.
        currentClue = new Clue(clueId, clueName, clueDescription, Clue.ClueType.PIC, clueSortOrder, clueHasImage, cluePoints, gameId);

        int teamId = getIntent().getIntExtra("teamId",-1);
        String teamName = getIntent().getStringExtra("teamName");
        currentTeam = new Team(teamId, teamName);

        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PicClueDetailActivity.this.onBackPressed();
            }
        });

        ((TextView)findViewById(R.id.name)).setText(currentClue.getName());
        ((TextView)findViewById(R.id.description)).setText(currentClue.getDescription());
        ((TextView)findViewById(R.id.points)).setText("+"+currentClue.getPoints());

        findViewById(R.id.button).setOnClickListener(mCapture);
        findViewById(R.id.attach_button).setVisibility(View.VISIBLE);
        findViewById(R.id.attach_button).setOnClickListener(mPick);

        // Drawables are looked up by the clue id in lower case, e.g. id "C12" looks for a drawable
        // named c12; getIdentifier returns 0 when none exists, so the launcher icon is shown
        // instead.
        int resId = getResources().getIdentifier(currentClue.getId().toLowerCase(), "drawable", getPackageName());
        if(resId == 0)
            resId = getResources().getIdentifier("ic_launcher", "drawable", getPackageName());
        ((ImageView)findViewById(R.id.clueImage)).setImageDrawable(getResources().getDrawable(resId));

        findViewById(R.id.clueImage).setOnTouchListener(new View.OnTouchListener() {

            private float y1;
            private float y2;
            private float distanceTraveledY;
            private final float SCROLL_MIN_THRESHOLD = 40;

            @Override
            public boolean onTouch(final View view, MotionEvent event) {

                // Masking drops the pointer index bits so only the action code is compared.
                int actionCode = event.getAction() & MotionEvent.ACTION_MASK;

                switch (actionCode) {
                    case MotionEvent.ACTION_DOWN:
                        y1 = event.getY();
                        // Resetting here means a tap with no move animates from 200 dp to 200 dp,
                        // leaving the height unchanged.
                        distanceTraveledY = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        y2 = event.getY();
                        distanceTraveledY = Math.abs(y2 - y1);
                        // Travel of 40 or less in raw touch pixels is ignored; beyond it the
                        // height grows by half the travel, e.g. 120 gives 200 + 60 = 260 dp,
                        // converted to pixels.
                        if(distanceTraveledY > SCROLL_MIN_THRESHOLD) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                            layoutParams.height = getScaledVersion((int) (200 + (distanceTraveledY / 2)));
                            view.setLayoutParams(layoutParams);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        // On release the height animates over 300 ms from the value the last move
                        // produced back to the 200 dp resting height.
                        ValueAnimator animation = ValueAnimator.ofInt(getScaledVersion((int) (200 + (distanceTraveledY / 2))), getScaledVersion(200));
                        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                        {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animator)
                            {
                                layoutParams.height = ((Integer) animator.getAnimatedValue());
                                view.requestLayout();
                            }
                        });
                        animation.setDuration(300);
                        animation.start();
                        break;
                    default:
                        break;
                }

                // Returning true for ACTION_DOWN is what makes the view receive the following move
                // and up events of the gesture.
                return true;
            }
        });
    }

    public View.OnClickListener mCapture = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            capture();
        }
    };

    public View.OnClickListener mPick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
            getContentIntent.setType("image/*");

            Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickIntent.setType("image/*");

            // The chooser's main entry picks from external media images, and each activity that
            // answers GET_CONTENT for images is added as an extra entry with an explicit
            // component, so both kinds of source appear in one list; the result returns under
            // PICK_IMAGE.
            List<Intent> pickerIntents = new ArrayList<Intent>();

            List<ResolveInfo> listGall = getPackageManager().queryIntentActivities(getContentIntent, 0);

            for (ResolveInfo res : listGall) {
                Intent finalIntent = new Intent(Intent.ACTION_GET_CONTENT);
                finalIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                finalIntent.setType("image/*");
                pickerIntents.add(finalIntent);
            }

            Intent chooserIntent = Intent.createChooser(pickIntent, "Select Image");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, pickerIntents.toArray(new Parcelable[0]));

            startActivityForResult(chooserIntent, PICK_IMAGE);
        }
    };

    public void capture() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing happens when no camera app can handle the intent.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                Toast.makeText(getApplicationContext(), "Could not save a photo. Please try again.", Toast.LENGTH_SHORT).show();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // With EXTRA_OUTPUT the camera writes the full image to that file, so the result
                // intent is not read and mCurrentPhotoPath alone locates the photo.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, TAKE_PICTURE);
            }
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // createTempFile adds a unique part after this prefix, so two photos taken within the same
        // second still get different files.
        String imageFileName = "JPEG_" + timeStamp + "_";
        // Photos go to the shared public Pictures directory.
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the path for the confirmation screen
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageIntent) {
        super.onActivityResult(requestCode, resultCode, imageIntent);

        switch (requestCode) {
            case TAKE_PICTURE:
                if (resultCode == Activity.RESULT_OK) {
                    // The photo is decoded at reduced size and the bitmap is used only in the null
                    // test; only the path is passed on.
                    Bitmap bmp = BitmapUtils.getSampleBitmapFromFile(mCurrentPhotoPath, 250, 250);
                    if (bmp != null)
                        goToClueConfirmation();
                }
                break;
            case PICK_IMAGE:
                if (resultCode == Activity.RESULT_OK && imageIntent != null) {
                    Uri selectedImageURI = imageIntent.getData();

                    // The content Uri is turned into a file path so the same path extra serves
                    // both sources; a null path leaves this screen open without a message.
                    mCurrentPhotoPath = BitmapUtils.getPath(this,selectedImageURI);

                    if (mCurrentPhotoPath != null) {
                        goToClueConfirmation();
                    }
                }
                break;
        }
    }

    public void goToClueConfirmation() {
        Intent intent = new Intent(this, ClueFoundActivity.class);
        intent.putExtra("clueId", currentClue.getId());
        intent.putExtra("clueName", currentClue.getName());
        intent.putExtra("cluePoints", currentClue.getPoints());
        intent.putExtra("submissionPhoto", mCurrentPhotoPath);
        intent.putExtra("gameId", currentGame.getId());
        intent.putExtra("gameName", currentGame.getName());
        intent.putExtra("teamId", currentTeam.getId());
        intent.putExtra("teamName", currentTeam.getName());
        // FLAG_ACTIVITY_FORWARD_RESULT hands any result ClueFoundActivity sets to the activity
        // that started this one, which matters because this one finishes straight away.
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();

        // Called after finish so the left slide replaces the default exit transition.
        overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
    }

    public int getScaledVersion(int orig) {
        // Converts dp to pixels for the screen density, e.g. 200 at density 2.0 gives 400; the
        // cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, orig, getResources().getDisplayMetrics());
    }

}
