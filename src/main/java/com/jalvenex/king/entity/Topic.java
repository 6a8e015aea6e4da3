package com.jalvenex.king.entity;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A topic with its markdown content; passed whole to TopicDetailActivity.
 */
public class Topic implements Serializable {
    /**
     * Serializable so the whole topic can go into an Intent extra; every field's class must be
     * Serializable too.
     */
    @SerializedName(value = "id")
    private int topicId;
    @SerializedName(value = "title")
    private String title;
    @SerializedName(value = "topicType")
    private KeyValueType topicType;
    /**
     * Kept as the server's text; TimeUtil parses it only for display and shows text it cannot
     * parse as given.
     */
    @SerializedName(value = "pubTime")
    private String pubTime;
    @SerializedName(value = "viewCount")
    private int viewCount;
    @SerializedName(value = "replyCount")
    private int replyCount;
    @SerializedName(value = "owner")
    private User owner;
    @SerializedName(value = "content")
    private String content;
    @SerializedName(value = "topicPic")
    private String topicPic;

    public int getTopicId() {
        return topicId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Never null: a missing type gives a placeholder whose isNull() is true.
     */
    @NonNull
    public KeyValueType getTopicType() {
        // Each call builds a new placeholder, so changes to it are not kept and results must not
        // be compared by identity.
        return topicType == null ? new KeyValueType(0, "") : topicType;
    }

    public String getPubTime() {
        return pubTime;
    }

    public int getViewCount() {
        return viewCount;
    }

    public int getReplyCount() {
        return replyCount;
    }

    /**
     * Never null: a missing owner gives an empty User whose isNull() is true.
     */
    @NonNull
    public User getOwner() {
        return owner == null ? new User() : owner;
    }

    public String getContent() {
        return content;
    }

    public String getTopicPic() {
        return topicPic;
    }
}
