/*
 * Maps a URI to its action by host. Only the custom scheme with host "topic" yields a
 * TopicSchemeHandler; any other scheme, a missing host or an unknown host gives null.
 */
package com.jalvenex.king.utils;

import android.net.Uri;
import android.support.annotation.Nullable;

public class SchemeHandlerFactory {

    @Nullable
    static SchemeAction createHandler(Uri uri) {
        SchemeAction handler = null;
        if (null != uri
                && SchemeHandler.isZhiMingScheme(uri)) {
            String host = uri.getHost();
            if (null != host) {
                switch (host) {
                    case SchemeHandler.HOST_TOPIC:
                        handler = new TopicSchemeHandler();
                        break;
                }
            }
        }
        return handler;
    }
}
