/*
 * Lists the games open to the signed-in team and opens GameActivity for the tapped one. On create
 * it first checks the "game" preferences: a stored gameId of zero or more, written by
 * GameActivity, reopens that game at once while this list still loads behind it. RetrieveGameList
 * downloads the games with the stored credential and fills the adapter, and the refresh menu item
 * repeats that with a spinner. Sign out clears the credential and returns to LoginActivity, while
 * back does nothing here.
 */
package com.ixtatra.detour.android.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixtatra.detour.android.R;
import com.ixtatra.detour.android.adapters.GameListAdapter;
import com.ixtatra.detour.android.dao.ClueTypeDeserializer;
import com.ixtatra.detour.android.dao.DetourService;
import com.ixtatra.detour.android.models.Clue;
import com.ixtatra.detour.android.models.Game;
import com.ixtatra.detour.android.models.Team;
import com.ixtatra.detour.android.util.Constants;

import java.util.ArrayList;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.converter.GsonConverter;

public class GameListActivity extends ActionBarActivity {

    /**
     * Built from the intent extras and passed on unchanged to every GameActivity started here.
     */
    private Team currentTeam;
    private GameListAdapter gameListAdapter;

    SharedPreferences loginPreferences;
    /**
     * Created only when refresh is first chosen, so the first download from onCreate runs without
     * a spinner.
     */
    ProgressDialog progress;
    SharedPreferences gamePreferences;

    /**
     * Made visible and clickable in onPostExecute when the downloaded list holds the matching
     * game.
     */
    private ImageView mmmgameImageView;

    /**
     * Opens the game at the tapped position in the adapter.
     */
    private AdapterView.OnItemClickListener mGameClickedHandler = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView parent, View v, int position, long id) {
            goToGame(gameListAdapter.getItem(position));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_list);

        mmmgameImageView = (ImageView)findViewById(R.id.mmmSplash);

        int teamId = getIntent().getIntExtra("teamId", -1);
        String teamName = getIntent().getStringExtra("teamName");
        currentTeam = new Team(teamId, teamName);

        TextView teamNameText = (TextView) findViewById(R.id.teamName);
        teamNameText.setText(teamName);

        loginPreferences = getSharedPreferences("login", MODE_PRIVATE);
        String basicAuth = loginPreferences.getString("basicAuth", "-1");

        gamePreferences = getSharedPreferences("game", MODE_PRIVATE);
        // -1 means no game is stored; GameActivity writes this key when a game opens and removes
        // it on quit.
        int gameId = gamePreferences.getInt("gameId", -1);
        String gameName = gamePreferences.getString("gameName", "-1");

        // Reopens the stored game on top of this list; onCreate carries on so the list is loaded
        // when the player leaves that game.
        if (gameId > -1) {
            Intent intent = new Intent(getApplicationContext(), GameActivity.class);
            intent.putExtra("selectedGameId", gameId);
            intent.putExtra("selectedGameName", gameName);
            intent.putExtra("teamId", currentTeam.getId());
            intent.putExtra("teamName", currentTeam.getName());
            startActivity(intent);
        }

        // Starts empty; RetrieveGameList fills it through setItems.
        gameListAdapter = new GameListAdapter(getApplicationContext(), new ArrayList<Game>());

        ListView gameList = (ListView) findViewById(R.id.gameList);
        gameList.setAdapter(gameListAdapter);
        gameList.setOnItemClickListener(mGameClickedHandler);

        // The first download; a failure shows up only as a toast from onPostExecute.
        new RetrieveGameList(basicAuth).execute();
    }

    public void goToGame(Game selectedGame) {
        Intent intent = new Intent(this, GameActivity.class);
        intent.putExtra("selectedGameId", selectedGame.getId());
        intent.putExtra("selectedGameName", selectedGame.getName());
        intent.putExtra("teamId", currentTeam.getId());
        intent.putExtra("teamName", currentTeam.getName());
        startActivity(intent);
        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
    }

    /**
     * Removes the stored credential and the teamId key from the game preferences, then closes this
     * screen and opens LoginActivity with a backward slide.
     */
    public void signOut() {
        SharedPreferences.Editor editLogin = loginPreferences.edit();
        editLogin.remove("basicAuth");
        editLogin.commit();

        SharedPreferences.Editor editGame = gamePreferences.edit();
        editGame.remove("teamId");
        editGame.commit();

        finish();

        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        startActivity(intent);

        overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
    }

    public void onBackPressed(){
        // Back is disabled on the game list; use sign out instead
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.game_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();

        if (id == R.id.signOut) {
            signOut();
            result = true;
        }
        else if (id == R.id.refresh) {
            if (progress == null) {
                progress = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setMessage("Searching for games...");
                progress.setTitle(currentTeam.getName());
            }

            progress.show();

            // The credential is read again on each refresh rather than kept from onCreate.
            loginPreferences = getSharedPreferences("login", MODE_PRIVATE);
            String basicAuth = loginPreferences.getString("basicAuth", "-1");
            new RetrieveGameList(basicAuth).execute();

            result = super.onOptionsItemSelected(item);
        }
        else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Downloads all games. Failures are caught and stored in e, and a null list leaves the list as
     * it is and says so.
     */
    private class RetrieveGameList extends AsyncTask<String, Void, ArrayList<Game>> {
        private DetourService api;
        private Exception e;

        /**
         * Same client setup as in GameActivity: a Gson with ClueTypeDeserializer for Clue, and a
         * RestAdapter on Constants.PROD_ENDPOINT whose interceptor sends "Basic " plus the
         * credential as the Authorization header.
         */
        public RetrieveGameList(final String basicAuth) {
            RequestInterceptor requestInterceptor = new RequestInterceptor() {
                @Override
                public void intercept(RequestFacade request) {
                    // A failure while adding the header is ignored and the request is sent as it
                    // is.
                    try {
                        request.addHeader("Authorization", "Basic " + basicAuth);
                    } catch (Exception e) {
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
        }

        /**
         * Off the UI thread; returns null on any failure and keeps the exception in e.
         */
        @Override
        protected ArrayList<Game> doInBackground(String... urls) {
            ArrayList<Game> result = null;
            try {
                result = api.getListOfGames();
            } catch (RetrofitError ex) {
                e = ex;
            }
            catch (Exception ex) {
                e = ex;
            }
            return result;
        }

        protected void onPostExecute(ArrayList<Game> games) {
            // Still null when only the load from onCreate has run, since the dialog is built on
            // the first refresh.
            if (progress != null) {
                progress.dismiss();
            }
            if (games != null) {
                gameListAdapter.setItems(games);
                // The splash image links to the game with id 6 when it is listed
                for (final Game g : games) {
                    if (g.getId() == 6) {
                        mmmgameImageView.setVisibility(View.VISIBLE);
                        mmmgameImageView.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                goToGame(g);
                            }
                        });
                        // Stops at the first match, so only one click listener is set.
                        break;
                    }
                }
            }
            else {
                // The adapter keeps whatever it showed before.
                Toast.makeText(getApplicationContext(), "Could not load games. Please try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
