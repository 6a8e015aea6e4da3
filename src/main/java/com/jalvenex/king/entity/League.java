/*
 * Holds one league as Gson reads it from JSON, with each field bound to its JSON key by
 * @SerializedName. The getters for the two nullable parts, the status and the player, hand back a
 * fresh default object in place of null, so callers can chain calls such as getPlayerStatus
 * without null checks. isNull treats an id of 0 as no league at all.
 */
package com.jalvenex.king.entity;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Java serialization of a League also needs KeyValueType and Player to be Serializable, because
 * both are held in non-transient fields.
 */
public class League implements Serializable{
    /**
     * Gson leaves an int at 0 when its key is missing from the JSON, and isNull depends on that.
     */
    @SerializedName(value = "id")
    private int leagueId;
    @SerializedName(value = "sportType")
    private KeyValueType sportType;
    @SerializedName(value = "title")
    private String title;
    @SerializedName(value = "enrollBeginTime")
    private String enrollBeginTime;
    @SerializedName(value = "enrollEndTime")
    private String enrollEndTime;
    @SerializedName(value = "comments")
    private String comments;
    @SerializedName(value = "instruction")
    private String instruction;
    @SerializedName(value = "insertTime")
    private String insertTime;
    @SerializedName(value = "startTime")
    private String startTime;
    /**
     * The JSON keys hjLiveId and hjSn map to liveId and sn, so renaming either field keeps the
     * wire format only while its annotation stays the same.
     */
    @SerializedName(value = "hjLiveId")
    private int liveId;
    @SerializedName(value = "hjSn")
    private String sn;
    @SerializedName(value = "entriesQuota")
    private int entriesQuota;
    @SerializedName(value = "leagueStatus")
    @Nullable
    private KeyValueType leagueStatus;
    @SerializedName(value = "thumbnail")
    private String thumbnail;
    @SerializedName(value = "player")
    @Nullable
    private Player player;

    public int getLeagueId() {
        return leagueId;
    }

    public void setLeagueId(int leagueId) {
        this.leagueId = leagueId;
    }

    public KeyValueType getSportType() {
        return sportType;
    }

    public void setSportType(KeyValueType sportType) {
        this.sportType = sportType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEnrollBeginTime() {
        return enrollBeginTime;
    }

    public void setEnrollBeginTime(String enrollBeginTime) {
        this.enrollBeginTime = enrollBeginTime;
    }

    public String getEnrollEndTime() {
        return enrollEndTime;
    }

    public void setEnrollEndTime(String enrollEndTime) {
        this.enrollEndTime = enrollEndTime;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public String getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(String insertTime) {
        this.insertTime = insertTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public int getLiveId() {
        return liveId;
    }

    public void setLiveId(int liveId) {
        this.liveId = liveId;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public int getEntriesQuota() {
        return entriesQuota;
    }

    public void setEntriesQuota(int entriesQuota) {
        this.entriesQuota = entriesQuota;
    }

    @NonNull
    public KeyValueType getLeagueStatus() {
        // Builds a new KeyValueType(0, "") on every call when the status is absent, so changes
        // made to that object are not kept; use setLeagueStatus to store a status.
        return leagueStatus == null? new KeyValueType(0, ""):leagueStatus;
    }

    public void setLeagueStatus(@Nullable KeyValueType leagueStatus) {
        this.leagueStatus = leagueStatus;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    @NonNull
    public Player getPlayer() {
        // A missing player yields a new Player on each call, and nothing is stored, so later calls
        // still see null in the field.
        return player == null ? new Player() : player;
    }

    public void setPlayer(@Nullable Player player) {
        this.player = player;
    }

    public int getPlayerStatus() {
        // Safe to call on a league with no player, because getPlayer supplies a default; the
        // result is then whatever status a new Player starts with.
        return getPlayer().getStatus();
    }

    @Override
    public String toString() {
        // Prints the raw fields, so an absent status or player shows as null here, not as the
        // defaults the getters return.
        return "League{" +
                "leagueId='" + leagueId + '\'' +
                ", sportType=" + sportType +
                ", title='" + title + '\'' +
                ", enrollBeginTime='" + enrollBeginTime + '\'' +
                ", enrollEndTime='" + enrollEndTime + '\'' +
                ", comments='" + comments + '\'' +
                ", instruction='" + instruction + '\'' +
                ", insertTime='" + insertTime + '\'' +
                ", startTime='" + startTime + '\'' +
                ", liveId=" + liveId +
                ", sn='" + sn + '\'' +
                ", entriesQuota=" + entriesQuota +
                ", leagueStatus=" + leagueStatus +
                ", thumbnail=" + thumbnail +
                ", player=" + player +
                '}';
    }

    public boolean isNull() {
        // A JSON object with no id key, or a League made by the no-arg constructor, both count as
        // null, since both leave leagueId at 0.
        return leagueId == 0;
    }
}
