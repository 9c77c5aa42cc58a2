/*
 * Stand-in for the game's API server, which can't be had here. It serves, under /detour, what
 * dao/DetourService calls, keeps its state in memory and starts from a JSON data file of teams
 * (name, password, completed clue ids) and games with their clues. Every team plays every game.
 *
 * Run: GameServer <port> <data file>; the app's endpoint setting (-Ddetour.endpoint) then is
 * http://localhost:<port>/detour.
 */
package com.ixtatra.detour.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameServer {

    public static final String BASE_PATH = "/detour";

    static class Data {
        List<TeamData> teams;
        List<GameData> games;
    }

    static class TeamData {
        int id;
        String name;
        String password;
        List<String> completed;
    }

    static class GameData {
        int id;
        String name;
        List<ClueData> clues;
    }

    static class ClueData {
        String id;
        String name;
        String description;
        String type;
        String sortOrder;
        boolean hasImage;
        int points;
    }

    /** One found clue of a team, with what the team sent for it. */
    public static class Submission {
        public final int id;
        public final int teamId;
        public final String clueId;
        public final String image;
        public final byte[] video;

        Submission(int id, int teamId, String clueId, String image, byte[] video) {
            this.id = id;
            this.teamId = teamId;
            this.clueId = clueId;
            this.image = image;
            this.video = video;
        }
    }

    private static final Pattern ROUTE = Pattern.compile(
            "/teams/me|/games/list/|/games/(\\d+)/|/clues/([^/]+)/|/(clues|vidclues)/([^/]+)/found");

    private final Gson gson = new Gson();
    private final Data data;
    private final List<Submission> submissions = new ArrayList<>();
    private final HttpServer server;

    public GameServer(int port, Reader dataFile) throws IOException {
        data = gson.fromJson(dataFile, Data.class);
        for (TeamData team : data.teams) {
            for (String clueId : team.completed) {
                submissions.add(new Submission(submissions.size() + 1, team.id, clueId, "", null));
            }
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext(BASE_PATH, this::handle);
    }

    public static void main(String[] args) throws IOException {
        new GameServer(Integer.parseInt(args[0]), new FileReader(args[1], StandardCharsets.UTF_8)).start();
        System.out.println("Game server at http://localhost:" + args[0] + BASE_PATH);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<Submission> submissionsOf(int teamId) {
        List<Submission> found = new ArrayList<>();
        for (Submission submission : submissions) {
            if (submission.teamId == teamId) {
                found.add(submission);
            }
        }
        return found;
    }

    public synchronized int pointsOf(int teamId, int gameId) {
        int points = 0;
        for (ClueData clue : game(gameId).clues) {
            if (completed(teamId, clue.id)) {
                points += clue.points;
            }
        }
        return points;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath().substring(BASE_PATH.length());
        TeamData team = authorized(exchange.getRequestHeaders().getFirst("Authorization"));
        Matcher route = ROUTE.matcher(path);
        Object answer = null;
        int status = 200;
        if (team == null) {
            status = 401;
        } else if (!route.matches()) {
            status = 404;
        } else if (path.equals("/teams/me")) {
            answer = teamJson(team, null);
        } else if (path.equals("/games/list/")) {
            List<Object> games = new ArrayList<>();
            for (GameData game : data.games) {
                games.add(Map.of("id", game.id, "name", game.name));
            }
            answer = games;
        } else if (route.group(1) != null) {
            GameData game = game(Integer.parseInt(route.group(1)));
            answer = game == null ? null : gameJson(game);
            status = game == null ? 404 : 200;
        } else if (route.group(2) != null) {
            List<Object> clues = new ArrayList<>();
            for (GameData game : data.games) {
                for (ClueData clue : game.clues) {
                    if (clue.id.equals(route.group(2))) {
                        clues.add(clueJson(clue, game));
                    }
                }
            }
            answer = clues;
        } else {
            GameData game = gameOf(route.group(4));
            if (game == null) {
                status = 404;
            } else if (completed(team.id, route.group(4))) {
                status = 409;
            } else {
                boolean video = route.group(3).equals("vidclues");
                String image = video ? null : gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class).get("image").getAsString();
                byte[] file = video ? filePart(body, exchange.getRequestHeaders().getFirst("Content-Type")) : null;
                submissions.add(new Submission(submissions.size() + 1, team.id, route.group(4), image, file));
                answer = gameJson(game);
            }
        }
        byte[] out = answer == null ? new byte[0] : gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private TeamData authorized(String header) {
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        String credentials;
        try {
            credentials = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        for (TeamData team : data.teams) {
            if (credentials.equals(team.name + ":" + team.password)) {
                return team;
            }
        }
        return null;
    }

    private GameData game(int gameId) {
        for (GameData game : data.games) {
            if (game.id == gameId) {
                return game;
            }
        }
        return null;
    }

    private GameData gameOf(String clueId) {
        for (GameData game : data.games) {
            for (ClueData clue : game.clues) {
                if (clue.id.equals(clueId)) {
                    return game;
                }
            }
        }
        return null;
    }

    private boolean completed(int teamId, String clueId) {
        for (Submission submission : submissions) {
            if (submission.teamId == teamId && submission.clueId.equals(clueId)) {
                return true;
            }
        }
        return false;
    }

    /** The team with its points and submissions, in one game or, with no game, in all. */
    private Map<String, Object> teamJson(TeamData team, GameData game) {
        int points = 0;
        List<Object> completed = new ArrayList<>();
        for (GameData each : data.games) {
            if (game != null && each != game) {
                continue;
            }
            for (Submission submission : submissionsOf(team.id)) {
                for (ClueData clue : each.clues) {
                    if (clue.id.equals(submission.clueId)) {
                        points += clue.points;
                        completed.add(Map.of("id", submission.id, "clueId", clue.id, "hasImage", submission.image != null && !submission.image.isEmpty()));
                    }
                }
            }
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", team.id);
        json.put("name", team.name);
        json.put("points", points);
        json.put("completed", completed);
        return json;
    }

    private Map<String, Object> clueJson(ClueData clue, GameData game) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", clue.id);
        json.put("name", clue.name);
        json.put("description", clue.description);
        json.put("type", clue.type);
        json.put("sortOrder", clue.sortOrder);
        json.put("hasImage", clue.hasImage);
        json.put("points", clue.points);
        json.put("gameId", game.id);
        return json;
    }

    private Map<String, Object> gameJson(GameData game) {
        List<Object> clues = new ArrayList<>();
        for (ClueData clue : game.clues) {
            clues.add(clueJson(clue, game));
        }
        List<Object> teams = new ArrayList<>();
        for (TeamData each : data.teams) {
            teams.add(teamJson(each, game));
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", game.id);
        json.put("name", game.name);
        json.put("clues", clues);
        json.put("teams", teams);
        return json;
    }

    /** The content of the multipart body's part named "file". */
    private static byte[] filePart(byte[] body, String contentType) {
        String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote(boundary))) {
            int start = part.indexOf("\r\n\r\n");
            if (start > 0 && part.substring(0, start).contains("name=\"file\"")) {
                String content = part.substring(start + 4);
                return content.substring(0, content.lastIndexOf("\r\n")).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
