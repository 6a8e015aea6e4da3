package com.jalvenex.king.entity;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A comment on a topic, optionally replying to another comment, with the asking user's like.
 */
public class TopicComment implements Serializable {
    @SerializedName(value = "id")
    private int commentId;
    @SerializedName(value = "content")
    private String content;
    @SerializedName(value = "topicId")
    private int topicId;
    @SerializedName(value = "userId")
    private int userId;
    /**
     * 0 for a top-level comment.
     */
    @SerializedName(value = "replyCommentId")
    private int replyCommentId;
    @SerializedName(value = "user")
    private User user;
    /**
     * A comment of the same type, so Serializable and Gson both follow it, and a chain of replies
     * is copied whole.
     */
    @SerializedName(value = "replyComment")
    private TopicComment replyComment;
    @SerializedName(value = "like")
    private Like like;
    @SerializedName(value = "likeCount")
    private int likeCount;

    public int getCommentId() {
        return commentId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setReplyCommentId(int replyCommentId) {
        this.replyCommentId = replyCommentId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Never null: a comment that replies to nothing gives an empty comment whose isNull() is true.
     */
    @NonNull
    public TopicComment getReplyComment() {
        // Each call builds a new empty comment when there is no reply, so setting fields on the
        // result leaves this comment unchanged.
        return replyComment == null ? new TopicComment() : replyComment;
    }

    public void setReplyComment(TopicComment replyComment) {
        this.replyComment = replyComment;
    }

    public Like getLike() {
        return like;
    }

    public void setLike(Like like) {
        this.like = like;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    /**
     * True while the user has never liked this comment, so a like creates a new Like.
     */
    public boolean isLikeEmpty() {
        // Checks for null first, so like.isNull() runs only when a Like is present. isLiked()
        // relies on this before it reads like.getStatus().
        return like == null || like.isNull();
    }

    /**
     * A Like with status 0 means not liked, yet isLikeEmpty() is false, so its record is updated
     * rather than created again.
     */
    public boolean isLiked() {
        return !isLikeEmpty() && like.getStatus() == 1;
    }

    public boolean isNull() {
        return commentId == 0;
    }
}
