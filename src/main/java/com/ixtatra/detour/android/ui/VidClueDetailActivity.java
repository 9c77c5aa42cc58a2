/*
 * Shows one video clue and lets the team record a video for it. onCreate rebuilds the game, the
 * clue and the team from intent extras, fills in the clue text and image, and adds a
 * drag-to-stretch effect to the image. Tapping the Record button calls capture(), which starts the
 * library's VideoCaptureActivity with a timestamped file name. When that activity returns
 * RESULT_OK, onActivityResult passes the recorded file and the game, clue and team details on to
 * ClueFoundActivity, then closes this screen.
 */
package com.ixtatra.detour.android.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jmolsmobile.landscapevideocapture.VideoCaptureActivity;
import com.jmolsmobile.landscapevideocapture.configuration.CaptureConfiguration;
import com.jmolsmobile.landscapevideocapture.configuration.PredefinedCaptureConfigurations;
import com.ixtatra.detour.android.R;
import com.ixtatra.detour.android.models.Clue;
import com.ixtatra.detour.android.models.Game;
import com.ixtatra.detour.android.models.Team;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VidClueDetailActivity extends Activity {
    private Clue currentClue;
    private Game currentGame;
    private Team currentTeam;

    /**
     * onActivityResult matches this code to recognise results that come back from the capture
     * launch.
     */
    private static final int CAMERA_CAPTURE_VIDEO_REQUEST_CODE = 200;
    /**
     * The listener is kept as a field and attached to the Record button in onCreate. It only
     * delegates to capture().
     */
    public View.OnClickListener mCapture = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            capture();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_clue);

        // Missing int extras default to -1. The clue below reuses this same gameId.
        int gameId = getIntent().getIntExtra("gameId", -1);
        String gameName = getIntent().getStringExtra("gameName");
        currentGame = new Game(gameId, gameName);

        String clueId = getIntent().getStringExtra("selectedClueId");
        String clueName = getIntent().getStringExtra("selectedClueName");
        String clueDescription = getIntent().getStringExtra("selectedClueDescription");
        String clueSortOrder = getIntent().getStringExtra("selectedClueSortOrder");
        boolean clueHasImage = getIntent().getBooleanExtra("selectedClueHasImage", false);
        int cluePoints = getIntent().getIntExtra("selectedCluePoints", -1);
        currentClue = new Clue(clueId, clueName, clueDescription, Clue.ClueType.VID, clueSortOrder, clueHasImage, cluePoints, gameId);

        int teamId = getIntent().getIntExtra("teamId", -1);
        String teamName = getIntent().getStringExtra("teamName");
        currentTeam = new Team(teamId, teamName);

        View backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        TextView mName = (TextView) findViewById(R.id.name);
        mName.setText(currentClue.getName());

        TextView mDescription = (TextView) findViewById(R.id.description);
        mDescription.setText(currentClue.getDescription());

        TextView mPoints = (TextView) findViewById(R.id.points);
        // The plus sign marks the points as a reward, so 10 shows as "+10".
        mPoints.setText("+" + currentClue.getPoints());

        Button captureButton = (Button) findViewById(R.id.button);
        captureButton.setOnClickListener(mCapture);
        // This label replaces whatever text the layout gives the button.
        captureButton.setText("Record");

        // The drawable name is the clue id in lower case, so an id of "Clue7" looks up the
        // drawable "clue7".
        int resourceID = this.getResources()
                .getIdentifier(currentClue.getId().toLowerCase(), "drawable", this.getPackageName());
        if (resourceID == 0) {
            // no drawable for this clue, fall back to the launcher icon
            resourceID = this.getResources()
                    .getIdentifier("ic_launcher", "drawable", this.getPackageName());
        }
        ImageView clueImage = ((ImageView) findViewById(R.id.clueImage));
        clueImage.setImageDrawable(getResources().getDrawable(resourceID));

        // dragging the image stretches it; releasing animates it back to its base height
        findViewById(R.id.clueImage).setOnTouchListener(new View.OnTouchListener() {
            // y1 is set on ACTION_DOWN and y2 on each ACTION_MOVE. distanceTraveledY outlives a
            // single event, so ACTION_UP starts the bounce from the last height that was set.
            private float y1, y2;
            private float distanceTraveledY;
            private final float SCROLL_MIN_THRESHOLD = 40f;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        y1 = event.getY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        y2 = event.getY();
                        distanceTraveledY = Math.abs(y2 - y1);
                        // Vertical movements of 40 or fewer units from the touch-down point are
                        // ignored, so a tap does not resize the image.
                        if (distanceTraveledY > SCROLL_MIN_THRESHOLD) {
                            final RelativeLayout.LayoutParams layoutParams =
                                    (RelativeLayout.LayoutParams) view.getLayoutParams();
                            // The height is half the drag plus 200, converted from dp to pixels.
                            // For example, a 100-unit drag gives 50 + 200 = 250 dp.
                            layoutParams.height = getScaledVersion((int)(distanceTraveledY / 2) + 200);
                            view.setLayoutParams(layoutParams);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        final RelativeLayout.LayoutParams bounceLayoutParams =
                                (RelativeLayout.LayoutParams) view.getLayoutParams();
                        final View myView = view;
                        // The animation runs from the last stretched height back to 200 dp over
                        // 300 ms. Each frame writes the new height into the view's own
                        // LayoutParams and calls requestLayout so the change is drawn.
                        final ValueAnimator animation=ValueAnimator.ofInt(
                                getScaledVersion((int)(distanceTraveledY / 2) + 200),
                                getScaledVersion(200));
                        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                bounceLayoutParams.height = (int)animation.getAnimatedValue();
                                myView.requestLayout();
                            }
                        });
                        animation.setDuration(300);
                        animation.start();
                        break;
                }

                // Returning true consumes every event, which keeps ACTION_MOVE and ACTION_UP
                // coming to this listener after ACTION_DOWN.
                return true;
            }
        });
    }

    /**
     * If no activity can handle the capture intent, the method returns quietly and nothing is
     * recorded.
     */
    public void capture() {
        CaptureConfiguration captureConfiguration = new CaptureConfiguration(
                PredefinedCaptureConfigurations.CaptureResolution.RES_1080P,
                PredefinedCaptureConfigurations.CaptureQuality.LOW, 10, 20, true);

        Intent intent = new Intent(this, VideoCaptureActivity.class);
        if (intent.resolveActivity(getPackageManager()) == null) {
            return;
        }

        intent.putExtra(VideoCaptureActivity.EXTRA_CAPTURE_CONFIGURATION, captureConfiguration);
        intent.putExtra(VideoCaptureActivity.EXTRA_OUTPUT_FILENAME, getFilename());
        startActivityForResult(intent, CAMERA_CAPTURE_VIDEO_REQUEST_CODE);
    }

    private String getFilename() {
        // The pattern gives year, month and day, an underscore, then hour, minute and second,
        // using the device's default time zone. The result is wrapped as "VID_<timestamp>_".
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return "VID_" + timeStamp + "_";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case CAMERA_CAPTURE_VIDEO_REQUEST_CODE:
                // Only a successful capture moves forward. A cancelled recording, or any other
                // request code, leaves this screen open and does nothing.
                if (resultCode == RESULT_OK) {
                    String fileLocation = data.getStringExtra(VideoCaptureActivity.EXTRA_OUTPUT_FILENAME);
                    goToClueConfirmation(fileLocation);
                }
                break;
            default:
        }
    }

    /**
     * The next screen gets all it needs from its extras: the clue, the game, the team and the
     * recorded file. FLAG_ACTIVITY_FORWARD_RESULT hands any result this activity was expected to
     * return on to ClueFoundActivity. finish() then takes this screen off the back stack, so going
     * back from the confirmation skips it.
     */
    public void goToClueConfirmation(String submissionVid) {
        Intent intent = new Intent(this, ClueFoundActivity.class);
        intent.putExtra("clueId", currentClue.getId());
        intent.putExtra("clueName", currentClue.getName());
        intent.putExtra("cluePoints", currentClue.getPoints());
        intent.putExtra("submissionVid", submissionVid);

        intent.putExtra("gameId", currentGame.getId());
        intent.putExtra("gameName", currentGame.getName());

        intent.putExtra("teamId", currentTeam.getId());
        intent.putExtra("teamName", currentTeam.getName());

        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish(); // pop back stack

    }

    @Override
    public void onBackPressed() {
        finish();
        // Calling this after finish() replaces the default exit transition with the slide.
        overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
    }

    /**
     * Converts dp to pixels using the display density. At density 2.0, 200 dp becomes 400 px, and
     * the int cast drops any fraction.
     */
    public int getScaledVersion(int orig) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, orig, getResources().getDisplayMetrics());
    }
}
