/*
 * Drives one launch, from the launcher intent to whatever activity the splash starts, printing the
 * visible texts and drawing the decor view into a PNG. It does not extend Host, so it has none of
 * Host's per-test singleton reset.
 */
package com.jaldara;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import localserver.LocalServers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric plays the device. It creates the manifest's Application, opens the
 * launcher activity, lets the splash timer fire, then prints the screen it landed on and writes
 * target/screenshot.png. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @BeforeClass
    public static void startServers() throws Exception {
        // Serves the pages under src/test/resources/sites; start() calls this again at its own
        // beginning.
        LocalServers.start(new File("src/test/resources/sites"));
    }

    @Test
    public void start() throws Exception {
        startServers();
        Context app = RuntimeEnvironment.getApplication();
        // The package manager's launch intent names the launcher activity, so no activity class is
        // hard-coded here.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = open(launch);
        Intent next = null;
        // Polls up to 50 times, 100 ms apart, about five seconds in all, idling the main looper so
        // the splash timer can fire. If nothing starts in that time, next stays null and open
        // fails on it.
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        Activity landed = open(next);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Landed on " + landed.getClass().getName());
        View root = landed.getWindow().getDecorView();
        printTexts(root);
        // The bitmap takes the decor view's laid-out size, and the native graphics mode is what
        // lets draw put real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }

    /**
     * Loads the activity class named by the intent's component and builds it through setup, which
     * takes it through create, start and resume so its views are laid out.
     */
    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Walks the view tree depth first and prints, in tree order, each TextView that has non-empty
     * text and a visible area on screen.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect()) && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
