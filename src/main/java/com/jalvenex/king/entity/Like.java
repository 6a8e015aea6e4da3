/*
 * A Like is filled by setters when it is sent, and by Gson when it is read back. Its id stays 0
 * until one is read, so isNull() tells an unsaved like from a stored one.
 */
package com.jalvenex.king.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A user's like of a comment; status 1 is liked, 0 not liked.
 */
public class Like implements Serializable {
    /**
     * Read from the JSON "id"; it is 0 when the field is absent.
     */
    @SerializedName(value = "id")
    private int likeId;
    @SerializedName(value = "commentId")
    private int commentId;
    @SerializedName(value = "userId")
    private int userId;
    @SerializedName(value = "topicId")
    private int topicId;
    @SerializedName(value = "status")
    private int status;

    public int getLikeId() {
        return likeId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * True for an id of 0, meaning no like record exists yet.
     */
    public boolean isNull() {
        return likeId == 0;
    }
}
