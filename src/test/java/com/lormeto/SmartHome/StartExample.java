/*
 * Runs the app's launcher screen under Robolectric while the push and OTA servers listen on
 * loopback. If the launcher hands over to another screen, the test follows that single step. It
 * then prints every visible text and saves a 480×800 PNG of the screen. Both server addresses are
 * set as system properties before any activity is built.
 */
package com.lormeto.SmartHome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormeto.SmartHome.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import ota.OtaServer;
import pushserver.PushServer;

/**
 * The host's part of a start: starts the push and firmware (OTA) stand-ins of stubs/ on loopback and points the app at
 * them, launches the launcher screen, follows where it leads, prints its texts, saves a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    @Test
    public void start() throws Exception {
        PushServer push = new PushServer();
        // Set before MainActivity is built, so the address is already in place when any screen
        // runs.
        System.setProperty("tpns.url", push.url());
        OtaServer.start(); // sets "ota.url"
        Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(a).getNextStartedActivity();
        // Only a launcher that finishes and starts another screen is followed, and only once; the
        // next screen is built with the very intent that started it.
        if (a.isFinishing() && next != null) {
            System.out.println(a.getClass().getSimpleName() + " opened " + next.getComponent().getShortClassName());
            a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        // The condition is already true, so this only runs one idle pass of the main looper for
        // work posted during setup.
        Waits.until(() -> true);
        View root = a.getWindow().getDecorView();
        System.out.println("Screen " + a.getClass().getSimpleName() + " shows:");
        print(root);
        // The decor view is measured and laid out at exactly 480×800, the bitmap's size, so draw
        // fills the whole picture.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        // The path is relative to the working directory, and FileOutputStream throws if target/
        // does not exist.
        File f = new File("target/start-screen.png");
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("Picture: " + f.getAbsolutePath());
    }

    /**
     * Walks the tree depth-first; a hidden view skips its whole subtree, and empty texts are not
     * printed.
     */
    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("  " + ((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }
}
