/*
 * Plain stand-in for the live-video SDK, which is not rebuilt here: watchLive shows which live
 * stream the app asked for instead of playing it.
 */
package com.huajiao.sdk.shell;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

public class HJSDK {

    public static class LivePlay {

        public static void watchLive(Activity activity, Bundle bundle) {
            String text = "live type=" + bundle.getInt("type") + " sn=" + bundle.getString("sn")
                    + " liveId=" + bundle.getString("liveId") + " background=" + bundle.getString("background");
            Log.i("HJSDK", text);
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
        }
    }
}
