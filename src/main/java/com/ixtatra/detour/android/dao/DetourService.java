package com.ixtatra.detour.android.dao;

import com.ixtatra.detour.android.models.Clue;
import com.ixtatra.detour.android.models.Game;
import com.ixtatra.detour.android.models.Team;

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

/**
 * Retrofit interface. Methods with a return value block the calling thread, so they must run off
 * the main thread. foundVideo takes a Callback and runs asynchronously.
 */
public interface DetourService {

    @GET( "/clues/{clueId}/" )
    public ArrayList<Clue> getClue(@Path("clueId") String clueId);

    @GET( "/games/list/" )
    public ArrayList<Game> getListOfGames();

    @GET("/teams/me")
    public Team authorizeTeam();

    @GET("/games/{gameId}/")
    public Game getGame(@Path("gameId") int gameId);

    /**
     * The body is raw JSON built by the caller; the reply is the updated game.
     */
    @POST("/clues/{clueId}/found")
    public Game foundClue(@Path("clueId") String clue, @Body TypedInput body);

    @Multipart
    @POST("/vidclues/{clueId}/found")
    public void foundVideo(@Path("clueId") String clueId, @Part("file") TypedFile file, Callback<Game> callback);

}
