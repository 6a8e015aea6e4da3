/*
 * Holds one user profile as Gson reads it from JSON, with every field bound to its JSON key by
 * @SerializedName and exposed by a plain getter and setter. It adds only toString and isNull,
 * which reports a user as absent when the id is 0. Missing numeric keys become 0 and missing
 * string keys stay null, so an explicit 0 from the server looks the same as a missing value.
 */
package com.jalvenex.king.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Every field has a Serializable type (String, int or long), so instances can go into a Bundle or
 * Intent as a Serializable.
 */
public class User implements Serializable {
    @SerializedName(value = "favoriteStar")
    private String favoriteStar;
    @SerializedName(value = "weight")
    private int weight;
    @SerializedName(value = "height")
    private int height;
    @SerializedName(value = "idNo")
    private String idNo;
    @SerializedName(value = "portrait")
    private String portrait;
    @SerializedName(value = "cellNo")
    private String cellNo;
    /**
     * ageSection, district, handedness and gender arrive as bare ints; this class keeps them as
     * received and maps none of them to a label.
     */
    @SerializedName(value = "ageSection")
    private int ageSection;
    /**
     * The JSON key id lands in userId, and isNull relies on its default of 0.
     */
    @SerializedName(value = "id")
    private int userId;
    @SerializedName(value = "district")
    private int district;
    @SerializedName(value = "handedness")
    private int handedness;
    @SerializedName(value = "starModel")
    private String starModel;
    /**
     * Kept as a single string exactly as the server sends it; this class does not split it into
     * separate matches.
     */
    @SerializedName(value = "attendedMatches")
    private String attendedMatches;
    @SerializedName(value = "clanId")
    private int clanId;
    @SerializedName(value = "job")
    private String job;
    /**
     * Declared long, so a value beyond the int range still parses; a JSON string that is not a
     * number makes Gson fail the whole parse.
     */
    @SerializedName(value = "qq")
    private long qq;
    @SerializedName(value = "school")
    private String school;
    @SerializedName(value = "nickName")
    private String nickName;
    @SerializedName(value = "gender")
    private int gender;
    @SerializedName(value = "realName")
    private String realName;
    /**
     * Stored like any other field and kept when the object is serialized; nothing in this class
     * sets or checks it.
     */
    @SerializedName(value = "token")
    private String token;
    @SerializedName(value = "weiboAccount")
    private String weiboAccount;
    @SerializedName(value = "signature")
    private String signature;
    @SerializedName(value = "playYears")
    private int playYears;
    /**
     * Read from a JSON key separate from portrait; this class does not derive either one from the
     * other.
     */
    @SerializedName(value = "portraitImg")
    private String portraitImg;

    public String getFavoriteStar() {
        return favoriteStar;
    }

    public void setFavoriteStar(String favoriteStar) {
        this.favoriteStar = favoriteStar;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getCellNo() {
        return cellNo;
    }

    public void setCellNo(String cellNo) {
        this.cellNo = cellNo;
    }

    public int getAgeSection() {
        return ageSection;
    }

    public void setAgeSection(int ageSection) {
        this.ageSection = ageSection;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getDistrict() {
        return district;
    }

    public void setDistrict(int district) {
        this.district = district;
    }

    public int getHandedness() {
        return handedness;
    }

    public void setHandedness(int handedness) {
        this.handedness = handedness;
    }

    public String getStarModel() {
        return starModel;
    }

    public void setStarModel(String starModel) {
        this.starModel = starModel;
    }

    public String getAttendedMatches() {
        return attendedMatches;
    }

    public void setAttendedMatches(String attendedMatches) {
        this.attendedMatches = attendedMatches;
    }

    public int getClanId() {
        return clanId;
    }

    public void setClanId(int clanId) {
        this.clanId = clanId;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public long getQq() {
        return qq;
    }

    public void setQq(long qq) {
        this.qq = qq;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getWeiboAccount() {
        return weiboAccount;
    }

    public void setWeiboAccount(String weiboAccount) {
        this.weiboAccount = weiboAccount;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getPlayYears() {
        return playYears;
    }

    public void setPlayYears(int playYears) {
        this.playYears = playYears;
    }

    public String getPortraitImg() {
        return portraitImg;
    }

    public void setPortraitImg(String portraitImg) {
        this.portraitImg = portraitImg;
    }

    @Override
    public String toString() {
        // Numeric fields other than userId are wrapped in quotes here, so weight 70 prints as
        // weight='70'. The output holds every field, including token, idNo, cellNo and realName.
        return "User{" +
                "favoriteStar='" + favoriteStar + '\'' +
                ", weight='" + weight + '\'' +
                ", height='" + height + '\'' +
                ", idNo='" + idNo + '\'' +
                ", portrait='" + portrait + '\'' +
                ", cellNo='" + cellNo + '\'' +
                ", ageSection='" + ageSection + '\'' +
                ", userId=" + userId +
                ", district='" + district + '\'' +
                ", handedness='" + handedness + '\'' +
                ", starModel='" + starModel + '\'' +
                ", attendedMatches='" + attendedMatches + '\'' +
                ", clanId='" + clanId + '\'' +
                ", job='" + job + '\'' +
                ", qq='" + qq + '\'' +
                ", school='" + school + '\'' +
                ", nickName='" + nickName + '\'' +
                ", gender='" + gender + '\'' +
                ", realName='" + realName + '\'' +
                ", token='" + token + '\'' +
                ", weiboAccount='" + weiboAccount + '\'' +
                ", signature='" + signature + '\'' +
                ", playYears='" + playYears + '\'' +
                ", portraitImg='" + portraitImg + '\'' +
                '}';
    }

    public boolean isNull() {
        // Goes through getUserId, not the field, so a subclass that overrides that getter also
        // changes what counts as a null user.
        return getUserId() == 0;
    }
}
