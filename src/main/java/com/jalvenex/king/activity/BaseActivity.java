/*
 * Every shared field is set in onCreate before init() is called, so a subclass's init() can
 * already use the cached user, the action bar and the image options. goLogin() is the shared way
 * to send a logged-out user to LoginActivity.
 */
package com.jalvenex.king.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.jalvenex.king.R;
import com.jalvenex.king.entity.User;
import com.jalvenex.king.utils.AnimateFirstDisplayListener;
import com.jalvenex.king.utils.KingUtils;

/**
 * Common base of the app's screens: the cached user, the action bar, image options, and init()
 * run from onCreate, where each screen sets its content.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Context mContext;
    /**
     * Null when nothing is stored under "USER". It is read only once, in onCreate, and this class
     * never refreshes it afterwards.
     */
    @Nullable
    protected User user;
    /**
     * Null when the activity's theme supplies no action bar, so check before using it.
     */
    @Nullable
    protected ActionBar actionBar;
    /**
     * Shows profile_default_head while loading, for an empty address and on failure, and caches
     * results in memory and on disk.
     */
    protected DisplayImageOptions options;
    /**
     * Fades an image in only the first time its address is shown anywhere in the app.
     */
    protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        user = KingUtils.getCachedUser();
        actionBar = getSupportActionBar();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.profile_default_head)
                .showImageForEmptyUri(R.drawable.profile_default_head)
                .showImageOnFail(R.drawable.profile_default_head)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // Called last so that init() sees every field above already set.
        init();
    }

    protected abstract void init();

    /**
     * Asks the user to log in, then opens LoginActivity.
     */
    protected void goLogin() {
        // Only the positive button opens LoginActivity; cancel just dismisses the dialog.
        new MaterialDialog.Builder(this)
                .title(R.string.login_dialog_title)
                .negativeText(R.string.cancel)
                .positiveText(R.string.confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        startActivity(new Intent(BaseActivity.this, LoginActivity.class));
                    }
                })
                .show();
    }
}
