/*
 * Handles a scan that arrives as an intent: the clue id comes from the intent's data string, and
 * the current game and team are rebuilt from the "game" preferences. RetrieveClue looks the clue
 * up over REST. A single match opens ClueFoundActivity for a result. When that screen returns data
 * with a clueId extra, this activity finishes and opens GameListActivity for the stored team. A
 * failed or empty lookup dismisses the spinner and shows a toast.
 */
package com.ixtatra.detour.android.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixtatra.detour.android.R;
import com.ixtatra.detour.android.dao.ClueTypeDeserializer;
import com.ixtatra.detour.android.dao.DetourService;
import com.ixtatra.detour.android.models.Clue;
import com.ixtatra.detour.android.models.Game;
import com.ixtatra.detour.android.models.Team;
import com.ixtatra.detour.android.util.QRUtils;
import com.ixtatra.detour.android.util.Constants;

import java.util.ArrayList;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.converter.GsonConverter;

public class ExternalScanCaptureActivity extends ActionBarActivity {

	private SharedPreferences loginPreferences;
	private SharedPreferences gamePreferences;
	private Game currentGame;
	private Team currentTeam;
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_external_scan);

		//Show "progress dialog" until the scanned clue is retrieved
		if (progress == null) {
			progress = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setMessage("Please Wait...");
		}
		// The spinner stays until RetrieveClue's onPostExecute dismisses it on either outcome.
		progress.setTitle("Searching Challenges");
		progress.show();

		//get the intent that called this activity
		Intent intent = getIntent();
		//get the scanned data, which contains the Clue ID
		String contents = intent.getDataString();

		//get the Basic AUTH Token, just in case we need it
		loginPreferences = getSharedPreferences("login", MODE_PRIVATE);
		String basicAuth = loginPreferences.getString("basicAuth", "-1");

		//build the current game object
		gamePreferences = getSharedPreferences("game", MODE_PRIVATE);
		// Missing preference values fall back to -1 for ids and "-1" for names.
		int gameId = gamePreferences.getInt("gameId", -1);
		String gameName = gamePreferences.getString("gameName", "-1");
		currentGame = new Game(gameId,gameName);

		//build the current team object
		int teamId = gamePreferences.getInt("teamId", -1);
		String teamName = gamePreferences.getString("teamName", "-1");
		currentTeam = new Team(teamId, teamName);

		// The raw data string is passed through QRUtils.getClueID, and only that id, not the game
		// id, goes into the request.
		new RetrieveClue(
				basicAuth, 
				QRUtils.getClueID(contents))
				.execute();

	}
	
	/**
	 * Request code 1000 is not checked in onActivityResult, which reacts to any returned data that
	 * carries a clueId extra.
	 */
	public void goToClueConfirmation(String id, String name, int points) {
    	Intent intent = new Intent(this,ClueFoundActivity.class);
    	intent.putExtra("clueId", id);
    	intent.putExtra("clueName", name);
    	intent.putExtra("cluePoints",points);
    	intent.putExtra("gameId", currentGame.getId());
    	intent.putExtra("gameName", currentGame.getName());
    	intent.putExtra("teamId", currentTeam.getId());
    	intent.putExtra("teamName", currentTeam.getName());
        startActivityForResult(intent,1000);
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    	// A null data intent, or one without a clueId extra, leaves this activity open.
    	if (data != null) { //Response from the Clue Found Dialog Activity
    		if (data.getStringExtra("clueId") != null) {
    			//refresh the game info
    			gamePreferences = getSharedPreferences("game", MODE_PRIVATE);
    			int gameId = gamePreferences.getInt("gameId", -1);
    			String gameName = gamePreferences.getString("gameName", "-1");
    			currentGame = new Game(gameId,gameName);

    			//refresh the team info
    			int teamId = gamePreferences.getInt("teamId", -1);
    			String teamName = gamePreferences.getString("teamName", "-1");
    			
    			//put them in the intent
    			finish();
		    	// Calling finish() first removes this scan screen from the back stack before
		    	// GameListActivity opens with the team read from preferences.
		    	Intent intent = new Intent(this,GameListActivity.class);
		    	intent.putExtra("teamId", teamId);
		    	intent.putExtra("teamName", teamName);
		        startActivity(intent);
		        overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
    		}
    	}
    }
    
	/**
	 * Builds its own Retrofit client with the same Basic header and Clue deserializer as the game
	 * fetch, and looks up one clue by id off the main thread.
	 */
	private class RetrieveClue extends AsyncTask<String, Void, Clue> {

		private DetourService api;
		private Exception e;
		private String clueId;

		public RetrieveClue(final String basicAuth,
				String clueId) {

			RequestInterceptor requestInterceptor = new RequestInterceptor() {
				@Override
				public void intercept(RequestFacade request) {
					try {
						request.addHeader("Authorization", "Basic " + basicAuth);
					} catch (Exception e) {
					}
				}
			};
	
			Gson gson = new GsonBuilder().registerTypeAdapter(Clue.class, new ClueTypeDeserializer()).create();
			
			RestAdapter restAdapter = new RestAdapter.Builder()
						.setEndpoint(Constants.PROD_ENDPOINT)
						.setLogLevel(RestAdapter.LogLevel.BASIC)
						.setRequestInterceptor(requestInterceptor)
						.setConverter(new GsonConverter(gson))
						.build();

			api = restAdapter.create(DetourService.class);
			this.clueId = clueId;
		}

		@Override
		protected Clue doInBackground(String... urls) {

			Clue clue = null;
			try {
				ArrayList<Clue> clues = api.getClue(clueId);
				// Only exactly one result counts as a match, so zero or several results leave clue
				// null without setting e.
				if (clues.size() == 1) {
					clue = clues.get(0);				
				}
			} catch (RetrofitError e) {
				this.e = e;
			} catch (Exception e) {
				this.e = e;
			}
			return clue;
		}

		@Override
		protected void onPostExecute(Clue clue) {
			if (clue != null) {
				progress.dismiss();
				goToClueConfirmation(clue.getId(),clue.getName(),clue.getPoints());
			}
			else {
				progress.dismiss();
				// Example: a network error sets e and shows "Could not search challenges. Please
				// try again.", while an empty result leaves e null and shows "Challenge not
				// found."
				Toast.makeText(getApplicationContext(), e != null ? "Could not search challenges. Please try again." : "Challenge not found.", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
