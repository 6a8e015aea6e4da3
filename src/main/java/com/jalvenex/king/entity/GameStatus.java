/*
 * Pairs each status with a numeric code and a string resource for its on-screen label. Codes 1001
 * to 1007 describe the stage of a whole competition, and codes 1201 to 1208 describe one player's
 * standing in it, so a lookup by code should stay within the matching range.
 */
package com.jalvenex.king.entity;

import android.support.annotation.StringRes;

import com.jalvenex.king.R;

public enum GameStatus {
    //////////////////////////////VS_GAME
    APPLYING(1001, R.string.apply), //报名中
    DRAWING(1002, R.string.drawing), //抽签中
    CONFIRMING(1003, R.string.confirming), //确认中
    ROUNDING(1004, R.string.rounding), //循环赛中
    MASTER (1005, R.string.master), //半主赛中
    FINAL_GAME (1006, R.string.final_game), //总决赛中
    FINISHED(1007, R.string.finished), //已结束
    //////////////////////////////PLAYER
    UN_REGISTERED(1201, R.string.un_registered), //未报名
    REGISTERED(1202, R.string.registered), //已报名
    CHOSEN (1203, R.string.chosen), //已抽中
    DIS_CHOSEN (1204, R.string.dis_chosen), //未抽中
    JOIN (1205, R.string.join), //确认参赛
    GIVE_UP (1206, R.string.give_up), //确认放弃
    PLAYER_GAMING (1207, R.string.gaming), //比赛中
    /**
     * Uses the same label resource as FINISHED, so only the code tells these two constants apart.
     */
    PLAYER_FINISHED(1208, R.string.finished); //比赛结束

    @StringRes
    private int description;
    private int code;

    GameStatus(int code, @StringRes int description) {
        this.code = code;
        this.description = description;
    }

    public int getDescription() {
        return description;
    }

    public int getCode() {
        return code;
    }
}
