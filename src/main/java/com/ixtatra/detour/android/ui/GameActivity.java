/*
 * Shows one game for one team: the team's points, a count and list of clues not yet completed, and
 * a progress bar, and it opens a detail screen for a tapped clue. onCreate builds the Game and
 * Team from intent extras and records the game id and name in the "game" preferences so
 * GameListActivity can reopen it. It then shows a spinner and starts RetrieveGameInfo, whose
 * onPostExecute swaps in the downloaded game and redraws every view. Results from a clue screen
 * add points and mark the clue found locally without a new download. Quitting through back or the
 * menu clears the stored game keys.
 */
package com.ixtatra.detour.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixtatra.detour.android.R;
import com.ixtatra.detour.android.adapters.ClueListAdapter;
import com.ixtatra.detour.android.dao.ClueTypeDeserializer;
import com.ixtatra.detour.android.dao.DetourService;
import com.ixtatra.detour.android.models.Clue;
import com.ixtatra.detour.android.models.Game;
import com.ixtatra.detour.android.models.Team;
import com.ixtatra.detour.android.ui.widget.ProgressView;
import com.ixtatra.detour.android.util.Constants;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.converter.GsonConverter;

public class GameActivity extends ActionBarActivity {

    /**
     * Holds this activity so the anonymous click listener in onCreate can build an intent from it,
     * since inside the listener this names the listener.
     */
    private Activity activity;

    /**
     * Until onPostExecute replaces it with the downloaded game, it carries only the id and name
     * from the intent.
     */
    private Game currentGame;
    /**
     * Built from intent extras, then replaced by the team the downloaded game returns for the same
     * id; its points also grow in onActivityResult.
     */
    private Team currentTeam;
    /**
     * The "game" preferences file; onCreate writes gameId and gameName into it and both quit paths
     * remove them.
     */
    private SharedPreferences gamePreferences;

    private TextView teamPoints;

    private ClueListAdapter clueListAdapter;

    //Header
    private TextView clueListUnCompleted_header_counter;

    private ListView clueList;
    private ProgressView progressView;
    /**
     * Spinner shown while a download runs; created in onCreate, reused by the refresh menu item
     * and dismissed in both branches of onPostExecute.
     */
    private ProgressDialog progress;

    private TextView countdown;
    private final static String FORMAT = "%02d:%02d:%02d";

    /**
     * Maps the tapped row to the clue at the same position in the adapter and opens it.
     */
    private AdapterView.OnItemClickListener mClueClickedHandler = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView parent, View v, int position, long id) {
            goToClue(clueListAdapter.getItem(position));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        // Without the extra the id falls back to -1, and the refresh menu item will not download
        // for an id below zero.
        int teamId = getIntent().getIntExtra("teamId", -1);
        String teamName = getIntent().getStringExtra("teamName");
        currentTeam = new Team(teamId, teamName);

        TextView teamNameText = (TextView) findViewById(R.id.teamName);
        teamNameText.setText(currentTeam.getName());

        int gameId = getIntent().getIntExtra("selectedGameId", -1);
        String gameName = getIntent().getStringExtra("selectedGameName");
        setTitle(gameName);
        currentGame = new Game(gameId, gameName);

        if (progress == null) {
            progress = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setMessage("Getting Clues...");
        }

        progress.setTitle(gameName);
        progress.show();

        // Filled from the game built from extras alone; the downloaded clue list reaches the
        // adapter later through setItems.
        clueListAdapter = new ClueListAdapter(getApplicationContext(), currentGame.getUnCompletedClues());

        clueList = (ListView) findViewById(R.id.clueList);
        clueList.setAdapter(clueListAdapter);
        clueList.setOnItemClickListener(mClueClickedHandler);

        // The stored credential goes into the Authorization header of each request
        // RetrieveGameInfo sends; "-1" is used when none is stored.
        SharedPreferences loginPreferences = getSharedPreferences("login", MODE_PRIVATE);
        String basicAuth = loginPreferences.getString("basicAuth", "-1");

        gamePreferences = getSharedPreferences("game", MODE_PRIVATE);
        // Saving the game here lets GameListActivity.onCreate find a gameId of zero or more and
        // jump straight back into this game; commit writes before the next line runs.
        SharedPreferences.Editor editGame = gamePreferences.edit();
        editGame.putInt("gameId", currentGame.getId());
        editGame.putString("gameName", currentGame.getName());
        editGame.commit();

        clueListUnCompleted_header_counter = (TextView) findViewById(R.id.clueListUnCompleted_header_counter);
        clueListUnCompleted_header_counter.setText("(" + currentGame.getUnCompletedClues().size() + " still left!)");

        teamPoints = (TextView) findViewById(R.id.teamPoints);
        teamPoints.setText("" + currentTeam.getPoints());

        activity = this;

        // Tapping the points area opens CompletedCluesActivity for the same game and team, passing
        // the four extras this activity received.
        findViewById(R.id.pointContainer).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(activity, CompletedCluesActivity.class);
                intent.putExtra("selectedGameId", currentGame.getId());
                intent.putExtra("selectedGameName", currentGame.getName());
                intent.putExtra("teamId", currentTeam.getId());
                intent.putExtra("teamName", currentTeam.getName());
                startActivity(intent);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
            }
        });

        progressView = (ProgressView) findViewById(R.id.progressBar);

        // Started last so every view the task's onPostExecute touches has already been looked up.
        new RetrieveGameInfo(currentGame.getId(), basicAuth).execute();
    }

    /**
     * A completed clue opens SubmittedClueDetailActivity whatever its type; otherwise the type
     * picks the screen, so QR opens QRClueDetailActivity, VID opens VidClueDetailActivity and any
     * other type falls through to PicClueDetailActivity. The clue's fields, game and team go along
     * as extras.
     */
    public void goToClue(Clue selectedClue) {
        Intent intent;
        if (selectedClue.isCompleted()) {
            intent = new Intent(this, SubmittedClueDetailActivity.class);
        }
        else {
            intent = (selectedClue.getType().equals(Clue.ClueType.QR) ?
                           new Intent(this, QRClueDetailActivity.class) :
                         selectedClue.getType().equals(Clue.ClueType.VID) ?
                           new Intent(this, VidClueDetailActivity.class) :
                           new Intent(this, PicClueDetailActivity.class));
        }
        intent.putExtra("selectedClueId", selectedClue.getId());
        intent.putExtra("selectedClueName", selectedClue.getName());
        intent.putExtra("selectedClueDescription", selectedClue.getDescription());
        intent.putExtra("selectedClueSortOrder", selectedClue.getSortOrder());
        intent.putExtra("selectedClueHasImage", selectedClue.hasImage());
        intent.putExtra("selectedCluePoints", selectedClue.getPoints());
        intent.putExtra("gameId", currentGame.getId());
        intent.putExtra("gameName", currentGame.getName());
        intent.putExtra("teamId", currentTeam.getId());
        intent.putExtra("teamName", currentTeam.getName());

        // Started for a result so onActivityResult can credit points and reload the list when the
        // detail screen reports a clueId.
        startActivityForResult(intent, 1000);
        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
    }

    /**
     * Back asks for confirmation instead of leaving at once; No just closes the dialog and keeps
     * the game open.
     */
    public void onBackPressed(){
        new AlertDialog.Builder(this, ProgressDialog.THEME_HOLO_LIGHT)
                .setTitle("Quit Game")
                .setMessage("Are you sure you want to quit this game?")
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ///return to game activity
                    }
                })
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // finish only schedules the close, so the preference edits and exit
                        // animation below still run; removing gameId stops GameListActivity from
                        // reopening this game on its next start.
                        finish();

                        SharedPreferences.Editor editGame = gamePreferences.edit();
                        editGame.remove("gameId");
                        editGame.remove("gameName");
                        editGame.commit();

                        overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                    }
                })
                .show();
    }


    /**
     * Updates the screen from a clue screen's result without downloading again; the request code
     * is not checked, so any returning activity that sets a clueId extra counts. Example: clueId
     * "17" with cluePoints 5 on a team at 20 shows 25, then the list and the left count are
     * reloaded from getUnCompletedClues after markClueAsFound.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // No result intent means the clue screen reported nothing, so nothing changes.
        if (data == null) {
            return;
        }

        String clueId = data.getStringExtra("clueId");
        int cluePoints= data.getIntExtra("cluePoints", -1);

        if (clueId == null) {
            return;
        }

        currentTeam.addPoints(cluePoints);
        teamPoints.setText("" + currentTeam.getPoints());

        currentGame.markClueAsFound(clueId);
        clueListAdapter.setItems(currentGame.getUnCompletedClues());
        clueListUnCompleted_header_counter.setText("(" + currentGame.getUnCompletedClues().size() + " still left!)");

        progressView.setProgress(currentGame.getProgress());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.game, menu);
        return true;
    }

    /**
     * quitGame leaves the same way as confirming the back dialog; refresh repeats the download
     * with a freshly read credential, only for a game id of zero or more.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();

        if (id == R.id.quitGame) {
            finish();

            SharedPreferences.Editor editGame = gamePreferences.edit();
            editGame.remove("gameId");
            editGame.remove("gameName");
            editGame.commit();

            overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
        }
        else if (id == R.id.refresh && currentGame != null && currentGame.getId() > -1) {
            // onCreate normally created it already; this only builds one if it is missing, then
            // reuses it.
            if (progress == null) {
                progress = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setMessage("Getting Clues...");
                progress.setTitle(currentGame.getName());
            }

            progress.show();

            SharedPreferences loginPreferences = getSharedPreferences("login", MODE_PRIVATE);
            String basicAuth = loginPreferences.getString("basicAuth", "-1");
            new RetrieveGameInfo(currentGame.getId(), basicAuth).execute();
        }
        else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Downloads the full game for one id. Any failure is caught and stored in e, and a null result
     * leaves every view unchanged and says so.
     */
    private class RetrieveGameInfo extends AsyncTask<String, Void, Game> {
        /**
         * Retrofit client for DetourService, built in the constructor; each task builds its own.
         */
        private DetourService api;
        private int gameId;
        /**
         * Holds the exception from doInBackground when the download fails.
         */
        private Exception e;

        /**
         * Runs on the calling UI thread: builds a Gson that uses ClueTypeDeserializer for each
         * Clue and a RestAdapter on Constants.PROD_ENDPOINT whose interceptor sends "Basic " plus
         * the credential as the Authorization header. basicAuth is final so the interceptor can
         * capture it.
         */
        public RetrieveGameInfo(int gameId, final String basicAuth) {
            RequestInterceptor requestInterceptor = new RequestInterceptor() {
                @Override
                public void intercept(RequestFacade request) {
                    // An exception while adding the header is swallowed and the request goes out
                    // without it.
                    try {
                        request.addHeader("Authorization", "Basic " + basicAuth);
                    } catch (Exception ex) {
                    }
                }
            };

            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Clue.class, new ClueTypeDeserializer())
                    .create();

            // BASIC logging keeps the Authorization header out of the log
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(Constants.PROD_ENDPOINT)
                    .setLogLevel(RestAdapter.LogLevel.BASIC)
                    .setRequestInterceptor(requestInterceptor)
                    .setConverter(new GsonConverter(gson))
                    .build();

            api = restAdapter.create(DetourService.class);

            this.gameId = gameId;
        }

        /**
         * Runs off the UI thread and ignores its urls parameters; it returns null on any failure
         * so onPostExecute takes its error branch.
         */
        @Override
        protected Game doInBackground(String... urls) {
            Game result = null;
            try {
                result = api.getGame(gameId);
            } catch (RetrofitError ex) {
                e = ex;
            }
            catch (Exception ex) {
                e = ex;
            }
            return result;
        }

        /**
         * Back on the UI thread. On success the downloaded game replaces currentGame, and points,
         * clue list, left count and progress bar are redrawn; the points labels and header are
         * made visible only here. On null only a toast appears and the earlier data stays on
         * screen.
         */
        protected void onPostExecute(Game game) {
            if (game != null) {
                currentGame = game;

                // Points now come from the team in the downloaded game rather than from earlier
                // local additions.
                currentTeam = currentGame.syncCurrentTeam(currentTeam.getId());
                teamPoints.setText("" + currentTeam.getPoints());

                clueListAdapter.setItems(currentGame.getUnCompletedClues());
                clueListUnCompleted_header_counter.setText("(" + currentGame.getUnCompletedClues().size() + " still left!)");

                findViewById(R.id.txtPoints).setVisibility(View.VISIBLE);
                findViewById(R.id.teamPoints).setVisibility(View.VISIBLE);
                findViewById(R.id.header_1).setVisibility(View.VISIBLE);

                progressView.setProgress(currentGame.getProgress());

                progress.dismiss();
            }
            else {
                progress.dismiss();
                Toast.makeText(getApplicationContext(), "Could not load clues. Please try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
