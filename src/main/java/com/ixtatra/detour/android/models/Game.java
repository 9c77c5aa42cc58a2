/*
 * Model of one game holding its clues and teams. syncCurrentTeam copies the current team's
 * submissions onto the clues' completed flags, and getCompletedClues, getUnCompletedClues and
 * getProgress are all derived from those flags. Sync therefore has to run before any of them to
 * give current results. getTeams sorts the stored team list in place by points, highest first, and
 * returns that same list.
 */
package com.ixtatra.detour.android.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class Game{
	private String name;
	private int id;
	
	private ArrayList<Clue> clues;
	private ArrayList<Team> teams;

	public Game() {
		this(-1, "");
	}
	
	public Game(int id, String name) {
		this.id = id;
		this.name = name;
		// Both lists start empty, so the queries work before any setter is called.
		clues = new ArrayList<Clue>();
		teams = new ArrayList<Team>();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * A new list is built on each call, but it holds the same Clue objects.
	 */
	public ArrayList<Clue> getCompletedClues() {
		ArrayList<Clue> cluesCompleted = new ArrayList<Clue>();
		for (Clue clue : clues) {
			if (clue.isCompleted()) {
				cluesCompleted.add(clue);
			}
		}
		return cluesCompleted;
	}

	public ArrayList<Clue> getUnCompletedClues() {

        //clue YBJKFYT is only listed once at least 10 clues are completed
        int completed = getCompletedClues().size();

		ArrayList<Clue> cluesUncompleted = new ArrayList<Clue>();
		for (Clue clue : clues) {

            if(!clue.isCompleted()){
                // Every other uncompleted clue is always listed. This one is left out at 9
                // completions and listed at 10.
                if(completed >= 10 || !clue.getId().equals("YBJKFYT")) {
                    cluesUncompleted.add(clue);
                }
            }
		}
		return cluesUncompleted;
	}
	
	public ArrayList<Clue> getClues() {
		return clues;
	}
	
	public void setClues(ArrayList<Clue> clues) {
		this.clues = clues;
	}
	
	public ArrayList<Team> getTeams(){
		// The sort changes the stored list itself. Collections.sort is stable, so teams with equal
		// points keep their relative order.
		Collections.sort(teams, new TeamSort());
		return teams;
	}
	
	public void setTeams(ArrayList<Team> teams) {
		this.teams = teams;
	}

	/**
	 * Highest points come first: for 30 against 50 compare returns 1, so the 50-point team is
	 * placed ahead. Comparing instead of subtracting keeps int overflow out.
	 */
	private class TeamSort implements Comparator<Team> {
	    @Override
	    public int compare(Team left, Team right) {
	    	int a = left.getPoints();
	        int b = right.getPoints();

	        if(a > b)
		            return -1;
		    else if(a < b)
		    		return 1;
		    else{
		    		return 0;
		    }
	    }

	}

	/**
	 * Returns the team with the given id, or null when no team matches or either list is null or
	 * empty. Flags are only ever set here, never cleared.
	 */
	public Team syncCurrentTeam(int currentTeamId) {
		if (teams != null && teams.size() > 0 && clues != null && clues.size() > 0) {
			for (Team team : teams) {
				if (team.getId() == currentTeamId) {
					for (Clue clue : clues) {
						for (Submission submission : team.getCompleted()) {
							// The break stops at the first matching submission, so duplicate
							// submissions for one clue change nothing.
							if (clue.getId().equals(submission.getClueId())) {
								clue.markAsCompleted();
								break;
							}
						}
					}
					
					return team;
				}	
			}
		}
		
		return null;
	}

	/**
	 * Only the first clue with that id is marked. The method returns false when there is no such
	 * clue or the list is empty.
	 */
	public boolean markClueAsFound(String clueId) {
		
		if (clues != null && clues.size() > 0) {
			for (Clue clue : clues) {
				if (clue.getId().equals(clueId)) {
					clue.markAsCompleted();
					return true;
				}
			}		
		}
		
		return false;
	}

    public float getProgress() {
        // This is float division, so 3 completed out of 12 gives 0.25. With no clues, 0f/0f gives
        // NaN rather than throwing.
        return (float)getCompletedClues().size() / (float)clues.size();
    }
}
