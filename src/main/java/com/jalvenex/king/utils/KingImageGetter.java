/*
 * Supplies images to Html.fromHtml for a TextView. For each img source it returns a placeholder at
 * once, sized to the launcher icon, and Universal Image Loader fetches the real bitmap in the
 * background. When loading completes, the listener adds the bitmap as a second level of that same
 * LevelListDrawable, switches to it and resets the TextView's text so the span is laid out again.
 * ImageLoader has to be initialized before getDrawable runs, since getInstance().loadImage is
 * called directly.
 */
package com.jalvenex.king.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.jalvenex.king.R;

public class KingImageGetter implements Html.ImageGetter {

    @NonNull
    private Context mContext;

    @NonNull
    private TextView container;

    public KingImageGetter(@NonNull Context context, @NonNull TextView target) {
        mContext = context;
        container = target;
    }

    @Override
    public Drawable getDrawable(String source) {
        // Level 0 holds the placeholder and level 1 will hold the bitmap. The bounds are set now
        // because Html sizes the image span from the bounds the returned drawable has at return
        // time.
        Drawable drawable = mContext.getResources().getDrawable(R.mipmap.ic_launcher);
        LevelListDrawable d = new LevelListDrawable();
        d.addLevel(0, 0, drawable);
        d.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        ImageLoader.getInstance().loadImage(source, new SimpleListener(d));
        return d;
    }

    private class SimpleListener extends SimpleImageLoadingListener {

        LevelListDrawable levelListDrawable;

        SimpleListener(LevelListDrawable levelListDrawable) {
            this.levelListDrawable = levelListDrawable;
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A failed or empty load leaves the placeholder showing at level 0.
            if (null != loadedImage) {
                BitmapDrawable d = new BitmapDrawable(loadedImage);
                levelListDrawable.addLevel(1, 1, d);
                levelListDrawable.setBounds(0, 0, loadedImage.getWidth(), loadedImage.getHeight());
                levelListDrawable.setLevel(1);
                // Setting the same text again makes the TextView measure and draw the span anew;
                // changing the drawable's bounds alone does not resize the space it already
                // occupies.
                container.setText(container.getText());
            }
        }
    }
}
