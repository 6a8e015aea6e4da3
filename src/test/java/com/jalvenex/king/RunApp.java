/*
 * Launches whichever activity the package manager names as the launcher for com.jalvenex.king
 * under Robolectric with native graphics, waits until its list has rows, then prints the visible
 * text and writes a PNG of the whole window. The server rule gives the app something to load from.
 * The test polls through KingServerRule.await, lays the decor view out at its current size, walks
 * the view tree with print, and draws the tree into a bitmap.
 */
package com.jalvenex.king;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The README's run command: starts the stub server, launches the manifest's launcher activity,
 * waits for the first page of leagues, prints what the screen shows and saves a screenshot.
 * Not part of the default test run (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Rule
    public KingServerRule server = new KingServerRule();

    @Test
    public void run() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.jalvenex.king");
        // The activity class is resolved by reflection from the launch intent, so the test follows
        // the manifest instead of a fixed class; setup() drives it through create, start and
        // resume.
        final Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        KingServerRule.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = activity.findViewById(R.id.recycler_view);
                // The adapter can still be null before the first response arrives, so it is
                // checked before its item count.
                return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
            }
        });
        View root = activity.getWindow().getDecorView();
        // Measuring and laying out again with EXACTLY specs at the window's existing size gives
        // rows added by the asynchronous load real bounds before they are printed and drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        System.out.println("== " + launch.getComponent().getClassName() + " shows:");
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshot-main.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file.getAbsolutePath());
    }

    /**
     * Depth-first walk that prints each non-empty TextView's text on its own indented line.
     * Returning on !isShown skips a hidden view's whole subtree, because its children are never
     * visited.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
