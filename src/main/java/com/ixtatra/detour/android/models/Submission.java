/*
 * Read-only pair of a submission id and the clue id it answers.
 */
package com.ixtatra.detour.android.models;

public class Submission {
	
	private int id;
	private String clueId;
	private boolean hasImage;

	public int getId() {
		return id;
	}

	public String getClueId() {
		return clueId;
	}

}
