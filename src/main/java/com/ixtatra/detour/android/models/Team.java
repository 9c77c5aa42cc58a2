package com.ixtatra.detour.android.models;

import java.util.ArrayList;

/**
 * A team playing a game. Gson fills it from the server's JSON, so the field names are the JSON's;
 * completed holds the team's submissions, which Game.syncCurrentTeam matches to clues.
 */
public class Team {

	private int id;
	private String name;
	private int points;
	private ArrayList<Submission> completed;

	public Team(int id, String name) {
		this.id = id;
		this.name = name;
		completed = new ArrayList<Submission>();
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getPoints() {
		return points;
	}

	public void addPoints(int points) {
		this.points += points;
	}

	public ArrayList<Submission> getCompleted() {
		return completed;
	}
}
