/*
 * Lists the completed clues of one game for one team and opens a detail screen when one is tapped.
 * onCreate builds placeholder Game and Team objects from the intent extras, shows the list and
 * counter from that local game, saves the game id and name to the "game" preferences, and starts
 * RetrieveGameInfo. The task fetches the full game over REST with a Basic Authorization header. On
 * success it replaces currentGame and currentTeam, then refreshes the adapter, the counter, the
 * headers and the point total in the action bar. The spinner opened in onCreate is dismissed on
 * both success and failure.
 */
package com.ixtatra.detour.android.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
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
import com.ixtatra.detour.android.util.Constants;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.converter.GsonConverter;

public class CompletedCluesActivity extends ActionBarActivity {

	/**
	 * Starts as a Game built only from intent extras and is replaced wholesale by the fetched Game
	 * in onPostExecute, so reads after a successful fetch see server data.
	 */
	private Game currentGame;
	private Team currentTeam;
	private ListView completedClueList;
	private ClueListAdapter completedClueListAdapter;
	private ProgressDialog progress;
	private TextView teamPoints;
	private TextView clueListCompleted_header_counter;
	private SharedPreferences gamePreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_completed_clues);

		SharedPreferences loginPreferences;

		// Created here, before the options menu exists, because onCreateOptionsMenu attaches this
		// same view to the action bar and onPostExecute later writes the point total into it.
		teamPoints = new TextView(this);

		//Get and Save the Team Name as the Titlebar
		int teamId = getIntent().getIntExtra("teamId", -1);
		// A missing teamId extra falls back to -1 and a missing name to null, and that name
		// becomes the title.
		String teamName = getIntent().getStringExtra("teamName");
		currentTeam = new Team(teamId, teamName);
		setTitle(currentTeam.getName());

		int gameId = getIntent().getIntExtra("selectedGameId", -1);
		String gameName = getIntent().getStringExtra("selectedGameName");
		currentGame = new Game(gameId, gameName);
		
		//Show "progress dialog" until we retrieve game info from remote API
		if (progress == null) {
			progress = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setMessage("Getting Clues...");
		}
		// The dialog stays up until RetrieveGameInfo finishes, and both branches of onPostExecute
		// dismiss it.
		progress.setTitle(gameName);
		progress.show();

		//Set the Challenge into the list view
		completedClueListAdapter = new ClueListAdapter(getApplicationContext(), currentGame.getCompletedClues());
		completedClueList = (ListView) findViewById(R.id.clueListCompleted);
		completedClueList.setAdapter(completedClueListAdapter);
		completedClueList.setOnItemClickListener(mCompletedClueClickedHandler);

		//Set the Headers
		if (currentGame.getCompletedClues().isEmpty()) {
			// Headers are hidden while the locally built game has no completed clues, but a
			// successful fetch shows them whatever the count.
			findViewById(R.id.clueListCompleted_header).setVisibility(View.GONE);
			findViewById(R.id.clueListCompleted_header_counter).setVisibility(View.GONE);
		} else {
			findViewById(R.id.clueListCompleted_header).setVisibility(View.VISIBLE);
			findViewById(R.id.clueListCompleted_header_counter).setVisibility(View.VISIBLE);
		}

		//get the Basic AUTH Token, just in case we need it
		loginPreferences = getSharedPreferences("login", MODE_PRIVATE);
		// If no token was saved, the default "-1" is what follows "Basic " in the Authorization
		// header.
		String basicAuth = loginPreferences.getString("basicAuth", "-1");

		//push selected game info into app shared preferences
		gamePreferences = getSharedPreferences("game", MODE_PRIVATE);
		// The game id and name are stored so ExternalScanCaptureActivity can rebuild the current
		// game from the same "game" preferences; commit writes synchronously before the fetch
		// starts.
		SharedPreferences.Editor editGame = gamePreferences.edit();
		editGame.putInt("gameId", currentGame.getId());
		editGame.putString("gameName", currentGame.getName());
		editGame.commit();

		//Set the points counter
		clueListCompleted_header_counter = (TextView) findViewById(R.id.clueListCompleted_header_counter);
		// Example: 3 completed clues out of 10 gives "(3 of 10 completed)"; onPostExecute rebuilds
		// the same text from the fetched game.
		clueListCompleted_header_counter.setText("("+currentGame.getCompletedClues().size()+" of "+currentGame.getClues().size()+" completed)");
		
		//Retrieve Updated Game Info from remote API
		new RetrieveGameInfo(
				currentGame.getId(),
				basicAuth)
				.execute();

	}

	/**
	 * Chooses the detail screen for a clue and passes the clue fields together with the game and
	 * team identity as extras, then plays the right-slide transition.
	 */
	public void goToClue(Clue selectedClue) {

		Intent intent;
		// Completion is checked first, so a completed QR or video clue still opens the
		// submitted-clue screen; any type other than QR or VID falls through to the picture
		// screen.
		if (selectedClue.isCompleted()) {
			intent = new Intent(this, SubmittedClueDetailActivity.class);
		} else if (selectedClue.getType().equals(Clue.ClueType.QR)) {
			intent = new Intent(this, QRClueDetailActivity.class);
		} else if (selectedClue.getType().equals(Clue.ClueType.VID)) {
			intent = new Intent(this, VidClueDetailActivity.class);
		} else {
			intent = new Intent(this, PicClueDetailActivity.class);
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
		startActivity(intent);
		overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Running after the base call lets the left-slide animation replace the default exit
		// transition; the action-bar home item also goes through here, so both exits animate
		// alike.
		overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue;
		switch (item.getItemId()) {

		case android.R.id.home:
			onBackPressed();
			retValue = true;		
			break;
		default:
			retValue = super.onOptionsItemSelected(item);
			break;
		}
		return retValue;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Add the "Team Point" total view to the top action bar
		teamPoints.setText("");
		teamPoints.setTextColor(getResources().getColor(R.color.white));
		teamPoints.setPadding(getScaledVersion(16), 0, getScaledVersion(16), 0);
		teamPoints.setTypeface(null, Typeface.BOLD);
		teamPoints.setTextSize(20);
		// The untitled menu item only hosts teamPoints, whose text stays blank here and is filled
		// by a successful fetch.
		menu.add(0, Menu.NONE, Menu.FIRST, "").setActionView(teamPoints)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	public int getScaledVersion(int orig) {
		// applyDimension multiplies by the display density and the cast truncates, so 16 dp at
		// density 1.5 gives 24 px of padding.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, orig, getResources().getDisplayMetrics());
	}

	private AdapterView.OnItemClickListener mCompletedClueClickedHandler = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView parent, View v, int position, long id) {
			// The position indexes the adapter's current items, which after a successful fetch are
			// the server's completed clues.
			goToClue(completedClueListAdapter.getItem(position));
		}
	};

	/**
	 * Fetches the game off the main thread through its own Retrofit client, which is built in the
	 * constructor, and applies the result to the activity's views in onPostExecute.
	 */
	private class RetrieveGameInfo extends AsyncTask<String, Void, Game> {

		private DetourService api;
		private Exception e;
		private int gameId;

		public RetrieveGameInfo(int gameId, final String basicAuth) {

			// Every request through this adapter gets a Basic Authorization header from the
			// captured token, and any exception while adding it is ignored.
			RequestInterceptor requestInterceptor = new RequestInterceptor() {
				@Override
				public void intercept(RequestFacade request) {
					try {
						request.addHeader("Authorization", "Basic " + basicAuth);
					} catch (Exception e) {
					}
				}
			};
	
			// Clue objects in responses are parsed through ClueTypeDeserializer, while other types
			// use Gson defaults.
			Gson gson = new GsonBuilder().registerTypeAdapter(Clue.class, new ClueTypeDeserializer()).create();
			
			RestAdapter restAdapter = new RestAdapter.Builder()
						.setEndpoint(Constants.PROD_ENDPOINT)
						.setLogLevel(RestAdapter.LogLevel.BASIC)
						.setRequestInterceptor(requestInterceptor)
						.setConverter(new GsonConverter(gson))
						.build();

			api = restAdapter.create(DetourService.class);
			this.gameId = gameId;
		}

		@Override
		protected Game doInBackground(String... urls) {
			Game game = null;
			try {
				// Any failure, whether RetrofitError or another exception, is kept in e and leaves
				// game null, which onPostExecute treats as a load failure.
				game = api.getGame(gameId);
			} catch (RetrofitError e) {
				this.e = e;
			} catch (Exception e) {
				this.e = e;
			}
			return game;
		}

		@Override
		protected void onPostExecute(Game game) {

			if (game != null) {

				//Replace the current object with the updated one from remote API
				currentGame = game;
				// The team is re-read from the fetched game by id, so the points shown in the
				// action bar come from server data.
				currentTeam = currentGame.syncCurrentTeam(currentTeam.getId());

				//Set the Challenge into the list view
				completedClueListAdapter.setItems(currentGame.getCompletedClues());

				// Make correct points header visible
				clueListCompleted_header_counter.setText("("+currentGame.getCompletedClues().size()+" of "+currentGame.getClues().size()+" completed)");
				// header_2 is made visible only on this success path, and onCreate never touches
				// it.
				findViewById(R.id.header_2).setVisibility(View.VISIBLE);
				findViewById(R.id.clueListCompleted_header).setVisibility(View.VISIBLE);
				findViewById(R.id.clueListCompleted_header_counter).setVisibility(View.VISIBLE);

				// Show the team's points in top ActionBar
				teamPoints.setText(currentTeam.getPoints() + "");
				progress.dismiss();
			}
			else {
				progress.dismiss();
				Toast.makeText(getApplicationContext(), "Could not load clues. Please try again.", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
