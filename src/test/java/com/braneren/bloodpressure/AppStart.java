/*
 * Builds the launcher activity, then polls in 100 ms steps, idling the main looper, for up to
 * about 10 s. Polling stops once the splash has either started an activity or shown a dialog. A
 * started intent is turned into a real activity; its visible, non-empty texts are printed,
 * followed by those of any dialog still showing. Nothing is asserted: a run only prints what the
 * user would see.
 */
package com.braneren.bloodpressure;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in Robolectric from its launcher activity, as a fresh install, lets the
 * splash pass and prints what the screen shows (the activity and any dialog, with their texts).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(BloodPressure.class).setup().get();
        Application application = RuntimeEnvironment.getApplication();
        // Stays null when the splash showed a dialog instead, or started nothing within the 100
        // tries.
        Intent next = null;
        // The splash shows the next screen or dialog from its own thread after 1.5 s.
        for (int i = 0; i < 100 && next == null && ShadowDialog.getLatestDialog() == null; i++) {
            // A real sleep gives the splash thread time to act; idle then runs whatever it posted
            // to the main looper, such as a dialog's show.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(application).getNextStartedActivity();
        }
        if (next != null) {
            // Only the class name is known from the intent; the activity is built with that intent
            // so its extras reach it.
            Class<? extends Activity> target = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(target, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }

        StringBuilder out = new StringBuilder("Screen: " + screen.getClass().getSimpleName() + "\n");
        printTexts(screen.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, so only one that is still showing is
        // printed.
        if (dialog != null && dialog.isShowing()) {
            out.append("Dialog:\n");
            printTexts(dialog.getWindow().getDecorView(), out);
        }
        System.out.println(out);
    }

    private static void printTexts(View view, StringBuilder out) {
        // Skips GONE and INVISIBLE views together with their whole subtree, so hidden rows such as
        // an empty title print nothing.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append("  ").append(view.getClass().getSimpleName()).append(": ").append(((TextView) view).getText()).append("\n");
        // Depth-first over the children, so the lines follow the order of the layout.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i), out);
    }
}
