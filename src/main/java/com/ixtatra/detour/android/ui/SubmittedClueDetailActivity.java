/*
 * Shows a clue the team has already submitted, built from the launching intent's extras, with no
 * capture action. onCreate turns the extras into a Clue, copies its name, description and points
 * into the layout, and loads the clue's picture. The back button and the system back key both
 * close the screen with a slide animation.
 */
package com.ixtatra.detour.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtatra.detour.android.R;
import com.ixtatra.detour.android.models.Clue;

public class SubmittedClueDetailActivity extends Activity {

    private Clue currentClue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_submitted_clue);

        // These extra keys must match the ones the sender used. A missing string extra becomes
        // null, and a missing int extra becomes -1.
        String clueId = getIntent().getStringExtra("selectedClueId");
        String clueName = getIntent().getStringExtra("selectedClueName");
        String clueDescription = getIntent().getStringExtra("selectedClueDescription");
        String clueSortOrder = getIntent().getStringExtra("selectedClueSortOrder");
        boolean clueHasImage = getIntent().getBooleanExtra("selectedClueHasImage", false);
        int cluePoints = getIntent().getIntExtra("selectedCluePoints", -1);
        int clueGameId = getIntent().getIntExtra("selectedGameId", -1);

        // The clue is always built with the PIC type, whatever kind of clue was submitted.
        currentClue = new Clue(clueId, clueName, clueDescription, Clue.ClueType.PIC, clueSortOrder, clueHasImage, cluePoints, clueGameId);

        TextView mName = (TextView) findViewById(R.id.name);
        mName.setText(currentClue.getName());

        TextView mDescription = (TextView) findViewById(R.id.description);
        mDescription.setText(currentClue.getDescription());

        TextView mPoints = (TextView) findViewById(R.id.points);
        // Concatenating with an empty string turns the int into text, so 15 shows as "15". A
        // missing points extra shows as "-1".
        mPoints.setText("" + currentClue.getPoints());


        // Routing the button through onBackPressed makes it use the same slide animation as the
        // system back key.
        View backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The drawable is found by the clue id in lower case, with the launcher icon used when
        // none is found (0).
        int resourceID = this.getResources()
                .getIdentifier(currentClue.getId().toLowerCase(), "drawable", this.getPackageName());
        if (resourceID == 0)
            resourceID = this.getResources().getIdentifier("ic_launcher", "drawable", this.getPackageName());
        ImageView clueImage = ((ImageView)findViewById(R.id.clueImage));
        clueImage.setImageDrawable(getResources().getDrawable(resourceID));
    }

    @Override
    public void onBackPressed() {
        finish();
        // This must follow finish() so that the slide animation replaces the default exit
        // transition.
        overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
    }
}
