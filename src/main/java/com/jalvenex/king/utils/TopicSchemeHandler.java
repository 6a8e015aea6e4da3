package com.jalvenex.king.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.jalvenex.king.activity.TopicDetailActivity;

public class TopicSchemeHandler extends SchemeAction {

    private int topicId;
    private String title;

    public TopicSchemeHandler() {
    }


    @Override
    protected void getParameters(Uri uri) {
        //获取topicId
        try {
            // A missing topicId makes Integer.valueOf throw on null, and non-numeric text throws
            // too; both fall back to 0. For example, ?topicId=abc gives 0, and nothing opens.
            topicId = Integer.valueOf(uri.getQueryParameter("topicId"));
        } catch (Exception ignored) {
            topicId = 0;
        }
        title = StringUtil.checkEmpty(uri.getQueryParameter("title"));
    }

    @Override
    protected void handleUrl(@NonNull Context context) {
        // Only positive ids start the activity; otherwise the method returns silently, yet
        // SchemeHandler still reports the URI as handled.
        if (topicId > 0) {
            Intent intent = new Intent(context, TopicDetailActivity.class);
            intent.putExtra("topicId", topicId);
            intent.putExtra("title", title);

            context.startActivity(intent);
        }
    }

}
