/*
 * Entry point for custom-scheme URIs. parseUrl asks SchemeHandlerFactory for an action matching
 * the URI and runs it. The result is true only when an action was found and processUrl returned
 * without throwing; every exception is swallowed, so callers just see false.
 */
package com.jalvenex.king.utils;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;

public class SchemeHandler {

    public static final String SCHEME = "zhiming";
    public static final String HOST_TOPIC = "topic";

    /**
     * A null url makes Uri.parse throw, and the catch turns that into false.
     */
    public static boolean parseUrl(Context context, String url) {
        boolean handle = false;
        try {
            handle = parseUrl(context, Uri.parse(url));
        } catch (Exception ignored) {
            //ignored
        }
        return handle;
    }

    public static boolean parseUrl(Context context, Uri uri) {
        boolean handle = false;

        try {
            SchemeAction handler = SchemeHandlerFactory.createHandler(uri);
            if (null != handler) {
                handler.processUrl(context, uri);
                // True only means an action ran; an action may still decide to do nothing with the
                // URI.
                handle = true;
            }
        } catch (Exception ignored) {
            //ignored
        }

        return handle;
    }

    /**
     * The scheme must match exactly, so a URI whose scheme is null or differs in case returns
     * false.
     */
    public static boolean isZhiMingScheme(@Nullable Uri uri) {
        return null != uri
                && SCHEME.equals(uri.getScheme());
    }

    public static boolean isZhiMingScheme(String url) {
        return StringUtil.isNotEmpty(url)
                && isZhiMingScheme(Uri.parse(url));
    }

}
