/*
 * Model of one clue. It is filled either by the deserializer or by the short constructor from
 * intent extras. The completed flag is local state that always starts false. Game sets it from the
 * current team's submissions or from a clue that was just found, and Game's completed, uncompleted
 * and progress queries read it back.
 */
package com.ixtatra.detour.android.models;

public class Clue {
    private int bonus;
    public enum ClueType{PIC, QR, UNKNOWN, VID};

    private String id;
    private String name;
    private String description;
    private ClueType type;
    private String sortOrder;
    private boolean hasImage;
    private boolean completed;
    private int points;
    private int gameid;

    /**
     * Used when only the id, name and points are known, as with the extras that ClueFoundActivity
     * receives.
     */
    public Clue(String id, String name, int points){
        this(id, name, "", ClueType.UNKNOWN, "", false, points, -1);
    }

    public Clue(String id, String name, String description, ClueType type, String sortOrder, boolean hasImage, int points, int gameid) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.type = type;
        this.sortOrder = sortOrder;
        this.hasImage = hasImage;
        this.points = points;
        this.gameid = gameid;
        // Completion never comes from the clue payload. Game marks it from team submissions after
        // the clue is built.
        completed = false;

    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public ClueType getType() {
        return type;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public boolean hasImage() {
        return hasImage;
    }

    public int getPoints(){
        return points;
    }

    public int getGameId() {return gameid;}

    /**
     * True only when bonus is above zero.
     */
    public boolean hasBonus(){
        return (bonus > 0);
    }

    public void setCompleted(boolean isCompleted){
        completed = isCompleted;
    }

    public boolean isCompleted(){
        return completed;
    }

    public void markAsCompleted(){
        setCompleted(true);
    }
}
