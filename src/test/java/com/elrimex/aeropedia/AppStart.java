/*
 * Loops from the launcher intent. Each pass builds and sets up the activity that the intent names,
 * idles the main looper so that posted work runs and may start another activity, and then takes
 * the next recorded start. The last activity built is the one that gets drawn and printed. The
 * server is started on its default port before the loop and stopped in finally, so it is released
 * even when a step throws.
 */
package com.elrimex.aeropedia;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host would: runs the manifest's launcher activity and each activity that
 * it starts, until the app rests, then writes the screen to target/start-screen.png and prints
 * the texts on it. Not a test: run it with `mvn test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(StandInServer.DEFAULT_PORT);
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The component of the launcher intent names the class that the first pass builds.
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = null;
            while (intent != null) {
                // asSubclass turns the recorded class name into an Activity class that Robolectric
                // can build, and throws ClassCastException if it is not one.
                activity = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                        .setup().get();
                // Idling runs posted tasks first, so any activity they start is recorded before
                // the next lookup.
                shadowOf(app.getMainLooper()).idle();
                intent = shadowOf(app).getNextStartedActivity();
            }
            View screen = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size. NATIVE graphics mode makes draw
            // render real pixels into it.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println(activity.getClass().getSimpleName() + " shows:");
            printTexts(screen);
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the tree depth first and prints only visible, non-empty TextViews; Buttons count,
     * since they extend TextView. isShown is false under a hidden parent, so hidden subtrees print
     * nothing even though they are still walked.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
