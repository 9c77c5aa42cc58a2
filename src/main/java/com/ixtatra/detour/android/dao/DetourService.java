/*
 * Retrofit interface for the game server. RestAdapter.create turns it into a working client, and
 * each @Path value fills a placeholder in the matching Constants URL. The methods that return a
 * value block until the reply arrives and throw RetrofitError when the call fails, so they must
 * run off the main thread. foundVideo takes a Callback instead and returns at once.
 */
package com.ixtatra.detour.android.dao;

import com.ixtatra.detour.android.models.Clue;
import com.ixtatra.detour.android.models.Game;
import com.ixtatra.detour.android.models.Team;
import com.ixtatra.detour.android.util.Constants;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedInput;

public interface DetourService {

    @GET(Constants.CLUE_URL)
    public ArrayList<Clue> getClue(@Path("clueId") String clueId);

    @GET(Constants.GAME_LIST_URL)
    public ArrayList<Game> getListOfGames();

    @GET(Constants.TEAM_AUTHORIZE_URL)
    public Team authorizeTeam();

    @GET(Constants.GAME_URL)
    public Game getGame(@Path("gameId") int gameId);

    /**
     * The body is raw input, so the caller writes the JSON text itself. The reply is the updated
     * game.
     */
    @POST(Constants.CLUES_FOUND_URL)
    public Game foundClue(@Path("clueId") String clue, @Body TypedInput body);

    /**
     * The video goes up as the multipart part named "file".
     */
    @Multipart
    @POST(Constants.VIDEO_FOUND_URL)
    public void foundVideo(@Path("clueId") String clueId, @Part("file") TypedFile file, Callback<Game> callback);

}
