/*
 * Base for handlers of app URIs. processUrl first lets the subclass copy what it needs from the
 * URI into fields, then calls handleUrl, which can therefore rely on getParameters having already
 * run.
 */
package com.jalvenex.king.utils;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

/**
 * 1. 从URL中获取需要的参数
 * 2. 对参数进行处理/或者跳转对应的页面
 */
public abstract class SchemeAction {

    void processUrl(Context context, Uri uri) {
        //简单参数获取
        getParameters(uri);

        //解析
        handleUrl(context);
    }

    /**
     * 从URL中获取参数
     *
     * @param uri
     */
    protected abstract void getParameters(Uri uri);

    /**
     * 处理Uri逻辑，具体跳转逻辑交给handler
     *
     * @param context
     */
    protected abstract void handleUrl(@NonNull Context context);

}
