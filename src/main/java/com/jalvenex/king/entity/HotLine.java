package com.jalvenex.king.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A message to the hotline, sent with the user and the device it came from.
 */
public class HotLine {
    /**
     * There are setters only; Gson reads the fields directly when it serialises, so no getters are
     * needed.
     */
    @SerializedName(value = "content")
    private String content;
    @SerializedName(value = "userId")
    private int userId;
    @SerializedName(value = "deviceId")
    private int deviceId;

    public void setContent(String content) {
        this.content = content;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }
}
