/*
 * Signs a team in and hands off to the game list. A click on the login button shows a progress
 * dialog and starts Authorize, which calls authorizeTeam through a Retrofit client whose
 * interceptor adds a Basic Authorization header built from the typed username and password. On
 * success the encoded credential and the team id and name are saved to preferences.
 * RetrieveGameList then reuses the same client to fetch the games, and goToGames passes them as
 * two parallel arrays to GameListActivity. A null result from either task dismisses the dialog and
 * shows a toast, leaving the user on this screen.
 */
package com.ixtatra.detour.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtatra.detour.android.R;
import com.ixtatra.detour.android.dao.DetourService;
import com.ixtatra.detour.android.models.Game;
import com.ixtatra.detour.android.models.Team;
import com.ixtatra.detour.android.util.Constants;

import java.util.List;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;

public class LoginActivity extends ActionBarActivity {

    private SharedPreferences loginPreferences;
    private SharedPreferences gamePreferences;
    /**
     * Built on the first click and reused on later ones; both tasks dismiss it when they finish.
     */
    private ProgressDialog progress;
    private Activity activity;
    /**
     * Set only after a successful authorization and before the game list is requested, so
     * goToGames sees it on that path.
     */
    private Team currentTeam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        activity = this;
        // The "login" file holds the encoded credential and "game" holds the team id and name;
        // SplashActivity reads these same keys.
        loginPreferences = getSharedPreferences("login", MODE_PRIVATE);
        gamePreferences = getSharedPreferences("game", MODE_PRIVATE);

        // "-1" is the default when no team name is stored, as on first launch, so the field keeps
        // its layout text; otherwise the last signed-in team name is prefilled.
        String teamName = gamePreferences.getString("teamName", "-1");
        if(!teamName.equals("-1")) {
            TextView txtUsername = (TextView) findViewById(R.id.username);
            txtUsername.setText(teamName);
        }

        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The message is set only when the dialog is first built; the success path later
                // changes it to "Getting Games...".
                if(progress == null) {
                    progress = new ProgressDialog(activity, AlertDialog.THEME_HOLO_LIGHT);
                    progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progress.setMessage("Please wait");
                }
                progress.setTitle("Login");
                progress.show();

                String username = ((TextView)findViewById(R.id.username)).getText().toString();
                String password = ((TextView)findViewById(R.id.password)).getText().toString();
                // A new task is made per click because an AsyncTask instance can be executed only
                // once.
                Authorize authorize = new Authorize(username, password);
                authorize.execute();
            }
        });
    }

    public void goToGames(List<Game> allGames) {

        // Index i of both arrays describes the same game; e.g. games (3,"North") and (7,"South")
        // give ids {"3","7"} and names {"North","South"}.
        String[] gameIdArray = new String[allGames.size()];
        String[] gameNameArray = new String[allGames.size()];

        int counter = 0;
        for(Game g : allGames) {
            gameIdArray[counter] = g.getId()+"";
            gameNameArray[counter] = g.getName();
            counter++;
        }

        // Finishing first keeps this screen off the back stack, so back from the game list does
        // not return here.
        this.finish();
        Intent intent = new Intent(this, GameListActivity.class);
        intent.putExtra("gameIdArray", gameIdArray);
        intent.putExtra("gameNameArray", gameNameArray);

        if(currentTeam != null) {
            intent.putExtra("teamId", currentTeam.getId());
            intent.putExtra("teamName", currentTeam.getName());
        }
        startActivity(intent);

        overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
    }

    private class Authorize extends AsyncTask<String, Void, Team> {

        private Exception e;
        private String basicAuth;
        private DetourService api;

        public Authorize(final String username, final String password) {

            // Retrofit calls this for every request made through api, so the game-list request
            // made by RetrieveGameList carries the same header.
            RequestInterceptor requestInterceptor = new RequestInterceptor() {
                @Override
                public void intercept(RequestFacade request) {

                    try {
                        // The {username} and {password} placeholders in the template are replaced,
                        // then the text is UTF-8 encoded and Base64 encoded on one line; basicAuth
                        // is written here, during the request, so onPostExecute can store it
                        // afterwards.
                        byte[] data = Constants.BASIC_AUTH_PASSWORD.replace("{username}", username).replace("{password}", password).getBytes("UTF-8");
                        basicAuth = Base64.encodeToString(data, Base64.NO_WRAP);
                        request.addHeader("Authorization", "Basic " + basicAuth);
                    }
                    catch (Exception e) {

                    }
                }
            };

            // BASIC logging keeps the Authorization header out of the log
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(Constants.PROD_ENDPOINT)
                    .setLogLevel(RestAdapter.LogLevel.BASIC)
                    .setRequestInterceptor(requestInterceptor)
                    .build();
            api = restAdapter.create(DetourService.class);
        }

        @Override
        protected Team doInBackground(String... urls) {

            // Every exception is caught and kept in e, leaving t null, so onPostExecute handles
            // any error the same way as rejected credentials.
            Team t = null;
            try {
                t = api.authorizeTeam();
            }
            catch (RetrofitError e) {
                this.e = e;
            }
            catch (Exception e) {
                this.e = e;
            }

            return t;
        }

        @Override
        protected void onPostExecute(Team t) {

            if(t == null) {
                progress.dismiss();
                Toast toast = Toast.makeText(getApplicationContext(), "Incorrect Username & Password", Toast.LENGTH_SHORT);
                View v = toast.getView();
                v.setBackgroundResource(R.drawable.toast);
                toast.setView(v);
                toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 40);
                toast.show();
            }
            else {
                // commit writes synchronously, so SplashActivity finds the credential and team on
                // the next launch.
                SharedPreferences.Editor editLogin = loginPreferences.edit();
                editLogin.putString("basicAuth", basicAuth);
                editLogin.commit();

                currentTeam = t;
                SharedPreferences.Editor editGame = gamePreferences.edit();
                editGame.putInt("teamId", currentTeam.getId());
                editGame.putString("teamName", currentTeam.getName());
                editGame.commit();

                if(progress != null)
                    progress.setMessage("Getting Games...");

                // Passes the same client, whose interceptor still holds the typed credentials.
                RetrieveGameList retrieveGameList = new RetrieveGameList(api);
                retrieveGameList.execute();
            }
        }
    }

    private class RetrieveGameList extends AsyncTask<String, Void, List<Game>> {

        private Exception e;
        private DetourService api;

        public RetrieveGameList(DetourService api) {
            this.api = api;
        }

        @Override
        protected List<Game> doInBackground(String... urls) {

            List<Game> l = null;
            try {
                 l = api.getListOfGames();
            }
            catch (RetrofitError e) {
                this.e = e;
            }
            catch (Exception e) {
                this.e = e;
            }

            return l;
        }

        @Override
        protected void onPostExecute(List<Game> gamesList) {

            // A null list means the request threw; the user stays here and can tap login again.
            if(gamesList != null) {
                goToGames(gamesList);
                progress.dismiss();
            }
            else {
                progress.dismiss();
                Toast.makeText(getApplicationContext(), "Could not load games. Please try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Back navigation is disabled on the login screen
    @Override
    public void onBackPressed() { }

}
