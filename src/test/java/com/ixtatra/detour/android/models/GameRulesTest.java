/*
 * Checks the game model on its own, with no app or server: one clue stays hidden until ten others
 * are found, a sync from server JSON marks only the chosen team's submissions, teams sort by
 * points, and the clue deserializer reads the type case-insensitively. Gson with the clue
 * deserializer builds games from JSON strings; the rest is built in code.
 */
package com.ixtatra.detour.android.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixtatra.detour.android.dao.ClueTypeDeserializer;

import org.junit.Test;

import java.util.ArrayList;

/** The rules under the game screens: the gated clue, the team's sync, team order, and clue parsing. */
public class GameRulesTest {

    /**
     * Registering the deserializer for Clue means clues nested inside a Game's JSON also go
     * through it.
     */
    private static final Gson GSON = new GsonBuilder().registerTypeAdapter(Clue.class, new ClueTypeDeserializer()).create();

    /**
     * Fixed clue JSON with a string sortOrder, hasImage true, points 5 and no gameId; only the id
     * and type vary.
     */
    private static String clue(String id, String type) {
        return "{\"id\":\"" + id + "\",\"name\":\"n\",\"description\":\"d\",\"type\":\"" + type
                + "\",\"sortOrder\":\"1\",\"hasImage\":true,\"points\":5}";
    }

    @Test
    public void gatedClueIsListedFromTenCompleted() {
        Game game = new Game(1, "g");
        ArrayList<Clue> clues = new ArrayList<Clue>();
        for (int i = 0; i < 10; i++) {
            clues.add(new Clue("C" + i, "c", 1));
        }
        clues.add(new Clue("YBJKFYT", "gated", 1));
        game.setClues(clues);
        // Nine of the ten plain clues found: the list that follows holds only C9, so the eleventh
        // clue is still hidden.
        for (int i = 0; i < 9; i++) {
            game.markClueAsFound("C" + i);
        }
        assertEquals(1, game.getUnCompletedClues().size());
        assertEquals("C9", game.getUnCompletedClues().get(0).getId());
        game.markClueAsFound("C9");
        assertEquals("YBJKFYT", game.getUnCompletedClues().get(0).getId());
        // Progress counts all eleven clues, including the one that was hidden until now: 10 found
        // / 11 = about 0.909.
        assertEquals(10f / 11f, game.getProgress(), 0.0001f);
    }

    @Test
    public void syncMarksOnlyTheCurrentTeamsSubmissions() {
        // Team Two has submissions for B and for X, and X names no clue in the game.
        Game game = GSON.fromJson("{\"id\":6,\"name\":\"g\",\"clues\":[" + clue("A", "pic") + "," + clue("B", "qr") + "],"
                + "\"teams\":[{\"id\":1,\"name\":\"One\",\"points\":5,\"completed\":[{\"id\":1,\"clueId\":\"A\"}]},"
                + "{\"id\":2,\"name\":\"Two\",\"points\":5,\"completed\":[{\"id\":2,\"clueId\":\"B\"},{\"id\":3,\"clueId\":\"X\"}]}]}", Game.class);
        Team two = game.syncCurrentTeam(2);
        assertEquals("Two", two.getName());
        // A was completed by team One only, so syncing team 2 leaves it open; X matching no clue
        // is simply ignored.
        assertFalse(game.getClues().get(0).isCompleted());
        assertTrue(game.getClues().get(1).isCompleted());
        // A team id missing from the game gives null, as does a game built with no teams.
        assertNull(game.syncCurrentTeam(3));
        assertNull(new Game(6, "empty").syncCurrentTeam(2));
    }

    @Test
    public void teamsComeHighestPointsFirstWithTiesInOrder() {
        Game game = new Game();
        Team low = new Team(1, "low");
        Team tieA = new Team(2, "tieA");
        Team tieB = new Team(3, "tieB");
        low.addPoints(1);
        tieA.addPoints(7);
        tieB.addPoints(7);
        ArrayList<Team> teams = new ArrayList<Team>();
        teams.add(low);
        teams.add(tieA);
        teams.add(tieB);
        game.setTeams(teams);
        // tieA and tieB both have 7, and they keep their list order, so the sort is stable.
        assertSame(tieA, game.getTeams().get(0));
        assertSame(tieB, game.getTeams().get(1));
        assertSame(low, game.getTeams().get(2));
    }

    @Test
    public void deserializerMapsTypesIgnoringCaseAndMarksMissingGameId() {
        assertEquals(Clue.ClueType.PIC, GSON.fromJson(clue("A", "PIC"), Clue.class).getType());
        assertEquals(Clue.ClueType.QR, GSON.fromJson(clue("A", "Qr"), Clue.class).getType());
        assertEquals(Clue.ClueType.VID, GSON.fromJson(clue("A", "vid"), Clue.class).getType());
        Clue other = GSON.fromJson(clue("A", "audio"), Clue.class);
        assertEquals(Clue.ClueType.UNKNOWN, other.getType());
        // A clue without gameId in its JSON gets -1.
        assertEquals(-1, other.getGameId());
        assertTrue(other.hasImage());
        assertEquals(5, other.getPoints());
        // The clue JSON has a single closing brace, so replace appends gameId 6 as its last field.
        assertEquals(6, GSON.fromJson(clue("A", "pic").replace("}", ",\"gameId\":6}"), Clue.class).getGameId());
    }
}
