/*
 * A Robolectric harness that walks the app from its launcher activity. It builds each activity,
 * advances the main looper until that activity starts another, prints the screen's title and
 * visible texts, and follows the next intent for up to ten screens. A dialog is printed once, when
 * a new latest dialog first appears.
 */
package com.selbevio.grooveip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app under Robolectric (see README): launches the manifest's launcher activity, lets the
 * main looper run, and prints each screen it reaches. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Dialog shown = null;
        // The walk ends when there is no launcher intent, when a screen starts nothing within the
        // wait, or after ten screens.
        for (int screens = 0; intent != null && screens < 10; screens++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            intent = null;
            // Waits at most 30 rounds of 100 ms of looper time, 3 s in all. The 20 ms real sleep
            // gives background threads time to post their work.
            for (int waited = 0; intent == null && waited < 30; waited++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                intent = shadowOf(app).getNextStartedActivity();
                Thread.sleep(intent == null ? 20 : 0);
            }
            System.out.println("Screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\""
                    + texts(activity.getWindow().getDecorView()));
            if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != shown) {
                shown = ShadowDialog.getLatestDialog();
                System.out.println("Dialog:" + texts(shown.getWindow().getDecorView()));
            }
        }
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // Only TextViews that are shown and have text are printed; anything else is searched
        // depth-first. A screen with a label "Hi" and a button "OK" gives " [Hi] [OK]".
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
