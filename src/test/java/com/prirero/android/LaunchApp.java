/*
 * Starts PrireRoActivity with the package's launcher intent, waits for a fixed time, then prints
 * the visible view tree with ids and texts and renders the window's decor view into
 * target/launch.png. The wait defaults to 3000 ms and can be changed with the launch.wait system
 * property. keepAllPages runs before printing so that pager pages off screen are in the tree too.
 * Native graphics mode lets draw produce real pixels in the bitmap.
 */
package com.prirero.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app for a person, as the launcher does, against the backend stand-in: prints the
 * first screen's views and writes target/launch.png. Run: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    /** Before the app is created, so that its settings point at the backend. */
    @BeforeClass
    public static void startBackend() throws Exception {
        // Runs before the test class creates the application.
        TestApp.startBackend();
    }

    @Test
    public void launch() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(PrireRoActivity.class, launcher).setup().get();
        // Polls until the deadline has passed instead of waiting for any particular screen.
        long end = System.currentTimeMillis() + Long.getLong("launch.wait", 3000);
        TestApp.waitFor(() -> System.currentTimeMillis() > end);
        View root = activity.getWindow().getDecorView();
        keepAllPages(root);
        TestApp.waitFor(() -> true);
        print(root, "");
        // Each side is at least 1 because createBitmap rejects a zero width or height, as the root
        // has before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            // PNG is lossless, so the quality value of 100 doesn't change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/launch.png");
    }

    /**
     * Has each pager keep all its pages in its views, so that all of them are printed.
     */
    private static void keepAllPages(View view) {
        // Setting the offscreen limit to the page count, for example 3 for three pages, keeps
        // every page attached; the children of a pager are not visited, and a pager with no
        // adapter is skipped.
        if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null) {
            ((ViewPager) view).setOffscreenPageLimit(((ViewPager) view).getAdapter().getCount());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                keepAllPages(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void print(View view, String indent) {
        // A view that isn't VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id have a non-positive id and print no name; others print their
        // resource entry name.
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        // TextView subclasses such as buttons and edit fields also print their text.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
