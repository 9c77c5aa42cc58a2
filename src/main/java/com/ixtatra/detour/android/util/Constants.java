/*
 * Holds app-wide constants: the scan URL prefix, the server endpoint and its relative REST paths,
 * a timer switch, and a credential template.
 */
package com.ixtatra.detour.android.util;

public class Constants {

    /**
     * QRUtils removes this prefix from scanned codes to get a clue id.
     */
    public static final String SCAN_URL_SCHEMA = "detour://scan/";
    /**
     * The system property detour.endpoint points the app at another server, such as one on this machine.
     */
    public static final String PROD_ENDPOINT = System.getProperty("detour.endpoint", "https://api.labs.example/detour");
    /**
     * These paths are relative and contain placeholders in braces, such as {clueId} and {gameId}.
     */
    public static final String TEAM_AUTHORIZE_URL = "/teams/me";
    public static final String CLUES_FOUND_URL = "/clues/{clueId}/found";
    public static final String VIDEO_FOUND_URL = "/vidclues/{clueId}/found";
    public static final String CLUE_URL = "/clues/{clueId}/";
    public static final String GAME_URL = "/games/{gameId}/";
    public static final String GAME_LIST_URL = "/games/list/";

    public static final boolean USE_TIMER = false;

    /**
     * The value is a "{username}:{password}" template. Unlike the fields above it, it is not
     * final.
     */
    public static String BASIC_AUTH_PASSWORD = "{username}:{password}";
}
