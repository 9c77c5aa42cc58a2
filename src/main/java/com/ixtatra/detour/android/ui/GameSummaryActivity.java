/*
 * Shows a team and game name with a start button that opens GameActivity for them. If the "game"
 * preferences hold a startTime of zero or more, onCreate goes straight to the game instead of
 * waiting for the button. goToGame finishes this screen before starting GameActivity, so back from
 * the game does not return here.
 */
package com.ixtatra.detour.android.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ixtatra.detour.android.R;
import com.ixtatra.detour.android.models.Game;
import com.ixtatra.detour.android.models.Team;

public class GameSummaryActivity extends ActionBarActivity {

    private Game currentGame;
    private Team currentTeam;
    private SharedPreferences gamePreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_summary);

        int teamId = getIntent().getIntExtra("teamId", -1);
        String teamName = getIntent().getStringExtra("teamName");
        currentTeam = new Team(teamId, teamName);

        int gameId = getIntent().getIntExtra("selectedGameId", -1);
        String gameName = getIntent().getStringExtra("selectedGameName");
        currentGame = new Game(gameId, gameName);

        gamePreferences = getSharedPreferences("game", MODE_PRIVATE);
        // -1 means no start time is stored.
        long startDateTime = gamePreferences.getLong("startTime", -1);
        // Checked before any view is set up; goToGame only schedules the close, so the rest of
        // onCreate still runs.
        if (startDateTime > -1) {
            goToGame();
        }

        TextView teamNameText = (TextView) findViewById(R.id.teamName);
        teamNameText.setText(teamName);

        TextView gameNameText = (TextView) findViewById(R.id.gameName);
        gameNameText.setText(gameName);

        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                goToGame();
            }
        });
    }

    /**
     * Passes the same game and team ids and names that came in this activity's intent.
     */
    public void goToGame() {
        finish();
        Intent intent = new Intent(this, GameActivity.class);
        intent.putExtra("selectedGameId", currentGame.getId());
        intent.putExtra("selectedGameName", currentGame.getName());
        intent.putExtra("teamId", currentTeam.getId());
        intent.putExtra("teamName", currentTeam.getName());
        startActivity(intent);
        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
    }

    /**
     * Adds the backward slide to the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The action bar's up arrow acts as back, animation included.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        }
        else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
