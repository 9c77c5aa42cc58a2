/*
 * Shows one QR clue and checks a scanned code against it. onCreate rebuilds the game, clue and
 * team from intent extras, fills the views and gives the clue image the same drag-to-stretch
 * behaviour as the photo clue screen. The button starts the ZXing scanner, and onActivityResult
 * compares the clue id read from the code with the current clue, opening ClueFoundActivity on a
 * match and showing a toast otherwise.
 */
package com.ixtatra.detour.android.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.ixtatra.detour.android.R;
import com.ixtatra.detour.android.models.Clue;
import com.ixtatra.detour.android.models.Game;
import com.ixtatra.detour.android.models.Team;
import com.ixtatra.detour.android.util.QRUtils;

public class QRClueDetailActivity extends Activity {

    private Clue currentClue;
    private Game currentGame;
    private Team currentTeam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_clue);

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
        // The type is fixed to QR here regardless of what the sender listed.
        currentClue = new Clue(clueId, clueName, clueDescription, Clue.ClueType.QR, clueSortOrder, clueHasImage, cluePoints, gameId);

        int teamId = getIntent().getIntExtra("teamId",-1);
        String teamName = getIntent().getStringExtra("teamName");
        currentTeam = new Team(teamId, teamName);

        ((TextView)findViewById(R.id.name)).setText(currentClue.getName());
        ((TextView)findViewById(R.id.description)).setText(currentClue.getDescription());
        ((TextView)findViewById(R.id.points)).setText("+"+currentClue.getPoints());

        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QRClueDetailActivity.this.onBackPressed();
            }
        });

        findViewById(R.id.button).setOnClickListener(mScan);

        // Looks for a drawable named after the lower-cased clue id; a result of 0 means none
        // exists, so the launcher icon is used.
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

                int actionCode = event.getAction() & MotionEvent.ACTION_MASK;

                switch (actionCode) {
                    case MotionEvent.ACTION_DOWN:
                        y1 = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        y2 = event.getY();
                        distanceTraveledY = Math.abs(y2 - y1);
                        // Travel of 40 or less is ignored; beyond it the height becomes 200 dp
                        // plus half the travel, e.g. 80 gives 240 dp.
                        if(distanceTraveledY > SCROLL_MIN_THRESHOLD) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                            layoutParams.height = getScaledVersion((int) (200 + (distanceTraveledY / 2)));
                            view.setLayoutParams(layoutParams);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                        // On release the height animates over 300 ms back to the 200 dp resting
                        // height.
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

                // Returning true for ACTION_DOWN keeps the move and up events of the gesture
                // coming to this listener.
                return true;
            }
        });
    }

    public int getScaledVersion(int orig) {
        // Converts dp to pixels for the screen density, e.g. 200 at density 1.5 gives 300.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, orig, getResources().getDisplayMetrics());
    }

    public View.OnClickListener mScan = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            scan();
        }
    };

    public void scan() {
        // IntentIntegrator launches a barcode scanner app limited to QR codes; its answer comes
        // back through onActivityResult.
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.initiateScan(IntentIntegrator.QR_CODE_TYPES);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only resultCode is checked, so a cancelled scan does nothing and any successful result
        // is read as a scan.
        if(resultCode == RESULT_OK) {
            // "SCAN_RESULT" carries the decoded text of the code.
            String contents = intent.getStringExtra("SCAN_RESULT");
            String clueIdFromQR = QRUtils.getClueID(contents);
            // The id taken from the code must equal this clue's id exactly; a code for another
            // clue is rejected with a toast near the top of the screen.
            if(clueIdFromQR.equals(currentClue.getId())) {
                goToClueConfirmation();
            }
            else {
                Toast toast = Toast.makeText(getApplicationContext(), "Invalid QR code scanned.", Toast.LENGTH_SHORT);
                View v = toast.getView();
                v.setBackgroundResource(R.drawable.toast);
                toast.setView(v);
                toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 40);
                toast.show();
            }
        }
    }

    public void goToClueConfirmation() {
        // No photo path is sent here, unlike the photo clue screen.
        Intent intent = new Intent(this, ClueFoundActivity.class);
        intent.putExtra("clueId", currentClue.getId());
        intent.putExtra("clueName", currentClue.getName());
        intent.putExtra("cluePoints", currentClue.getPoints());
        intent.putExtra("gameId", currentGame.getId());
        intent.putExtra("gameName", currentGame.getName());
        intent.putExtra("teamId", currentTeam.getId());
        intent.putExtra("teamName", currentTeam.getName());
        // FLAG_ACTIVITY_FORWARD_RESULT passes any result of ClueFoundActivity to whoever started
        // this activity, since this one finishes next.
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
    }
}
