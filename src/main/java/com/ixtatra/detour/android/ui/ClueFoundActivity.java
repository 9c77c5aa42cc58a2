/*
 * Reads the game, clue and team details from intent extras, shows a spinner, and submits through
 * one of two paths. A decodable photo, or no media at all, goes through a CompleteClue AsyncTask
 * that posts JSON. A video path alone goes through an asynchronous multipart upload. Both paths
 * end the same way: a returned game is synced with the team and fills the leaderboard and progress
 * bar, while no game changes the heading and sets submissionFailed. goToGame reads
 * submissionFailed, so leaving before any reply arrives still returns RESULT_OK.
 */
package com.ixtatra.detour.android.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtatra.detour.android.R;
import com.ixtatra.detour.android.adapters.LeaderboardAdapter;
import com.ixtatra.detour.android.dao.DetourService;
import com.ixtatra.detour.android.models.Clue;
import com.ixtatra.detour.android.models.Game;
import com.ixtatra.detour.android.models.Team;
import com.ixtatra.detour.android.ui.widget.ProgressView;
import com.ixtatra.detour.android.util.BitmapUtils;
import com.ixtatra.detour.android.util.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

/**
 * Shown after a clue is found. It submits a photo, a video or an empty image, then shows the
 * updated leaderboard and progress. Leaving returns the clue id and points to the caller, unless
 * the submission failed.
 */
public class ClueFoundActivity extends ActionBarActivity {
	
	/**
	 * Starts as a stub game from the extras with no clues or teams, and is replaced by the game
	 * the server returns.
	 */
	private Game currentGame;
	/**
	 * Built only from extras. Its id and points are what goToGame hands back.
	 */
	private Clue currentClue;
	private Team currentTeam;
	private LeaderboardAdapter leaderboardAdapter;
    private ProgressDialog progress;
    private TextView foundText;
    private TextView tvCluePoints;
    private TextView clueListUnCompleted_header;
    private ProgressView progressView;
    /**
     * Stays false until a reply is judged a failure by isFailure.
     */
    private boolean submissionFailed;

    private static final String SUBMISSION_FAILED = "Submission Failed! Please Try Again.";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clue_found);

        //get current game
        int gameId = getIntent().getIntExtra("gameId", -1);
        String gameName = getIntent().getStringExtra("gameName");
        currentGame = new Game(gameId, gameName);

        //create New currentClue
        String clueName = getIntent().getStringExtra("clueName");
        String clueId = getIntent().getStringExtra("clueId");
        // Defaults to -1 when the extra is missing, which would show as "+-1".
        int cluePoints = getIntent().getIntExtra("cluePoints", -1);
        currentClue = new Clue(clueId, clueName, cluePoints);

        //set the title bar
        this.setTitle(currentClue.getName());

        int teamId = getIntent().getIntExtra("teamId", -1);
        String teamName = getIntent().getStringExtra("teamName");
        currentTeam = new Team(teamId, teamName);

        if(progress == null) {
            progress = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setMessage("Updating Leaderboard...");
        }

        progress.setTitle(getResources().getString(R.string.clue_found_text));
        // The dialog stays up until one of the reply handlers dismisses it.
        progress.show();

		findViewById(R.id.backToGame).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                goToGame();
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
			}
		});
		
		// The adapter starts on the stub game's empty team list, so the leaderboard stays empty
		// until a game arrives.
		leaderboardAdapter = new LeaderboardAdapter(getApplicationContext(), currentGame.getTeams(), currentTeam);
		
		ListView listView = (ListView) findViewById(R.id.leaderboard);

		listView.setAdapter(leaderboardAdapter);


        //get handles to ui elements
        this.foundText = (TextView) findViewById(R.id.foundText);
        this.tvCluePoints = (TextView) findViewById(R.id.cluePoints);
        this.clueListUnCompleted_header = (TextView) findViewById(R.id.clueListUnCompleted_header);

        TextView tvTeamName = (TextView) findViewById(R.id.teamName);
        tvTeamName.setText(currentTeam.getName());

        this.tvCluePoints.setText("+" + currentClue.getPoints());


        //if there is a picture we need to encode it in base64
        String mCurrentPhotoPath = getIntent().getStringExtra("submissionPhoto");
        // A null bitmap sends control to the video or empty-image branches below.
        Bitmap bMap = BitmapUtils.getSampleBitmapFromFile(mCurrentPhotoPath, 600, 600);

        String mCurrentVidPath = getIntent().getStringExtra("submissionVid");

        //retrieve user creditials for api call
        SharedPreferences prefs = this.getSharedPreferences("login", MODE_PRIVATE);
        // Falls back to "-1" when no login is stored, and that value is sent in the header as is.
        final String basicAuth = prefs.getString("basicAuth", "-1");


        this.progressView = (ProgressView) findViewById(R.id.progressBar);

        // A photo takes precedence, so when both a photo and a video are given only the photo is
        // submitted.
        if(bMap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bMap.compress(Bitmap.CompressFormat.JPEG, 50, stream);

            byte[] byte_arr = stream.toByteArray();
            // Base64.DEFAULT wraps its output with line breaks, which doInBackground strips before
            // putting the text into JSON.
            String image_str = Base64.encodeToString(byte_arr, Base64.DEFAULT);

            new CompleteClue(clueId, basicAuth, image_str).execute();
        }
        else if (mCurrentVidPath != null)
        {
            //Call this because it is a video clue
            RequestInterceptor requestInterceptor = new RequestInterceptor() {


                @Override
                public void intercept(RequestFacade request) {
                    try {
                        request.addHeader("Authorization", "Basic " + basicAuth);
                    } catch (Exception e) {

                    }
                }
            };

            // The video path builds its own client because it does not go through CompleteClue.
            RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(Constants.PROD_ENDPOINT).setLogLevel(RestAdapter.LogLevel.BASIC).setRequestInterceptor(requestInterceptor).build();

            DetourService api = restAdapter.create(DetourService.class);
            // Retrofit runs this callback on the main thread, so the views can be updated
            // directly.
            api.foundVideo(clueId, new TypedFile("video/mp4", new File(mCurrentVidPath)), new Callback<Game>() {
                @Override
                public void success(Game game, Response response) {
                    // A null game is shown the same way as a refusal, as already completed.
                    if(game == null)
                    {
                        ClueFoundActivity.this.foundText.setText("Challenge Already Completed!");
                        ClueFoundActivity.this.tvCluePoints.setText("");
                        ClueFoundActivity.this.progress.dismiss();
                        clueListUnCompleted_header.setVisibility(View.GONE);
                    }
                    else{
                        ClueFoundActivity.this.currentGame = game;
                        // Sync has to come before getProgress, since progress counts the completed
                        // flags that sync sets.
                        ClueFoundActivity.this.currentGame.syncCurrentTeam(ClueFoundActivity.this.currentTeam.getId());
                        ClueFoundActivity.this.progress.dismiss();
                        ClueFoundActivity.this.leaderboardAdapter.setItems(ClueFoundActivity.this.currentGame.getTeams());
                        ClueFoundActivity.this.progressView.setProgress(ClueFoundActivity.this.currentGame.getProgress());
                    }

                }

                // A refusal is shown as already completed; no answer or a server error as a failure.
                @Override
                public void failure(RetrofitError retrofitError) {
                    submissionFailed = isFailure(retrofitError);
                    ClueFoundActivity.this.foundText.setText(submissionFailed ? SUBMISSION_FAILED : "Challenge Already Completed!");
                    ClueFoundActivity.this.tvCluePoints.setText("");
                    ClueFoundActivity.this.progress.dismiss();
                    clueListUnCompleted_header.setVisibility(View.GONE);
                }
            });
        }
        else {
            //run the CompleteClue task to finish off the process
            new CompleteClue(clueId, basicAuth, null).execute();
        }

	}

	public void goToGame(){
        // Both the back button and backToGame end here, so the caller receives the clue id and
        // points with RESULT_OK, unless the submission failed.
        if (!submissionFailed)
            setResult(RESULT_OK, new Intent().putExtra("clueId", currentClue.getId()).putExtra("cluePoints", currentClue.getPoints()));
        // finish takes effect after onClick or onBackPressed returns, so the transition set right
        // after it still applies.
        finish();
    }

    /**
     * A refusal comes as a 4xx answer. No answer at all or a server error means the clue was not
     * submitted.
     */
    private static boolean isFailure(Exception e) {
        // A 409 gives false (already completed), a 503 gives true, and a network error with no
        // response or any non-Retrofit exception gives true.
        return !(e instanceof RetrofitError) || ((RetrofitError) e).getResponse() == null || ((RetrofitError) e).getResponse().getStatus() >= 500;
    }

	@Override
	public void onBackPressed() {
		goToGame();
		overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
	}

    /**
     * An AsyncTask can run only once, so each submission creates a new instance. The execute
     * parameters are not used.
     */
    private class CompleteClue extends AsyncTask<String, Void, Game>{

        private DetourService api;
        private String image;
        private String clueId;
        /**
         * The error is kept so that onPostExecute, on the main thread, can sort it into a refusal
         * or a failure.
         */
        private Exception e;

        public CompleteClue(String clueId, final String basicAuth, String image){
            RequestInterceptor requestInterceptor = new RequestInterceptor() {
                @Override
                public void intercept(RequestFacade request) {

                    try {
                        request.addHeader("Authorization", "Basic " + basicAuth);
                    }catch(Exception e){

                    }

                }
            };

            RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(Constants.PROD_ENDPOINT).setLogLevel(RestAdapter.LogLevel.BASIC).setRequestInterceptor(requestInterceptor).build();
            api = restAdapter.create(DetourService.class);
            this.image = image;
            this.clueId = clueId;


        }

        @Override

        protected Game doInBackground(String... params) {

            Game newGame = null;

            try {

                if(image != null)
                    newGame = api.foundClue(clueId, new TypedString("{\"image\":\"" + image.replaceAll(" ", "").replaceAll("\n", "") + "\"}"));
                else
                    newGame = api.foundClue(clueId, new TypedString("{\"image\":\"\"}"));

            }
            catch(RetrofitError e){
                // On any error the game stays null. onPostExecute shows a refusal as already
                // completed and a failed submission as such.
                this.e = e;
            }catch (Exception e2){
                // Non-Retrofit exceptions are stored too, and isFailure always treats them as a
                // failure.
                this.e = e2;
            }

            return newGame;
        }

        protected void onPostExecute(Game game) {

            if(game == null)
            {
                // A null game with no stored error counts as already completed, not failed.
                submissionFailed = e != null && isFailure(e);
                ClueFoundActivity.this.foundText.setText(submissionFailed ? SUBMISSION_FAILED : "Challenge Already Completed!");
                ClueFoundActivity.this.tvCluePoints.setText("");
                ClueFoundActivity.this.progress.dismiss();
                ClueFoundActivity.this.clueListUnCompleted_header.setVisibility(View.GONE);
            }
            else{
                ClueFoundActivity.this.currentGame = game;
                // Sync runs before the leaderboard and progress are read, so both reflect the
                // team's completed clues.
                ClueFoundActivity.this.currentGame.syncCurrentTeam(ClueFoundActivity.this.currentTeam.getId());
                ClueFoundActivity.this.progress.dismiss();
                ClueFoundActivity.this.leaderboardAdapter.setItems(ClueFoundActivity.this.currentGame.getTeams());
                ClueFoundActivity.this.progressView.setProgress(ClueFoundActivity.this.currentGame.getProgress());
            }
        }

    }
}
