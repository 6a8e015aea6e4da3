/*
 * A Player is built with setters for a user and a league, or read from JSON with its id, user and
 * record. The win and total counts can only be read.
 */
package com.jalvenex.king.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A user's entry in a league, with its status and the user's record.
 */
public class Player implements Serializable {
    /**
     * Read from the JSON "id"; 0 means no entry.
     */
    @SerializedName(value = "id")
    private int playerId;
    @SerializedName(value = "userId")
    private int userId;
    @SerializedName(value = "leagueId")
    private int leagueId;
    @SerializedName(value = "status")
    private int status;
    /**
     * May be null when the JSON omits it; unlike Topic.getOwner, no placeholder is returned.
     */
    @SerializedName(value = "user")
    private User user;
    @SerializedName(value = "winCount")
    private int winCount;
    @SerializedName(value = "totalCount")
    private int totalCount;

    public int getPlayerId() {
        return playerId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getLeagueId() {
        return leagueId;
    }

    public void setLeagueId(int leagueId) {
        this.leagueId = leagueId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public int getWinCount() {
        return winCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * An id of 0 means the user has no entry in the league.
     */
    public boolean isNull() {
        return playerId == 0;
    }
}
