package com.jalvenex.king;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Initialises the image loader and gives the static helpers (cached user, server setting,
 * default error toast) the application context.
 */
public class KingApplication extends Application {

    /**
     * The application context rather than an activity; it stays null until onCreate has run.
     */
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because the image loader and every static helper read this context.
        context = getApplicationContext();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static Context getContext() {
        return context;
    }
}
