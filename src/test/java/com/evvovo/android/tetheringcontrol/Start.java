/*
 * Resolves the app's launcher activity from the package manager and runs it through create, start
 * and resume under Robolectric, then reads its window. The printer walks the view tree depth-first
 * and writes one line per visible text view, so the output follows the screen's text in tree
 * order. The same decor view is then drawn into a bitmap and saved as a PNG.
 */
package com.evvovo.android.tetheringcontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, run by mvn -q test -Dtest=Start: does the launcher's part under Robolectric,
 * with the tethering hardware stand-in, then prints what the screen shows and writes a
 * screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The class comes from the manifest's launcher entry, so whichever activity is declared
        // there is the one started.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs the main-looper tasks posted during setup, so the views show their results before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();

        View window = activity.getWindow().getDecorView();
        System.out.println(activity.getTitle());
        print(window);
        // The bitmap matches the decor view's size from the setup layout pass, at four bytes per
        // pixel.
        Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screenshot));
        // The target directory must already exist, because FileOutputStream does not create parent
        // directories.
        try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
    }

    /**
     * Children are visited in index order, so lines come out in tree order. A hidden group's
     * children are still visited, and isShown then drops them because it checks every ancestor.
     */
    private static void print(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        } else if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            // An empty text falls back to its hint in parentheses: an empty field with hint SSID
            // prints (SSID), and one with no hint prints (null).
            String line = text.getText().length() > 0 ? text.getText().toString()
                    : "(" + text.getHint() + ")";
            if (view instanceof CompoundButton) {
                // Check boxes and switches get a state prefix; a checked, disabled switch labelled
                // Wi-Fi prints [x] Wi-Fi (disabled).
                line = "[" + (((CompoundButton) view).isChecked() ? "x" : " ") + "] " + line
                        + (view.isEnabled() ? "" : " (disabled)");
            }
            System.out.println(line);
        }
    }
}
