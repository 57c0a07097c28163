package com.braneren.bloodpressure;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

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
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();

        Application application = RuntimeEnvironment.getApplication();
        Intent next = shadowOf(application).getNextStartedActivity();
        if (next != null) {
            screen = (Activity) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()), next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }

        StringBuilder out = new StringBuilder("Screen: " + screen.getClass().getSimpleName() + "\n");
        printTexts(screen.getWindow().getDecorView(), out);
        if (screen instanceof FragmentActivity) {
            List<Fragment> fragments = ((FragmentActivity) screen).getSupportFragmentManager().getFragments();
            if (fragments != null) for (Fragment fragment : fragments) {
                if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                    out.append("Dialog: ").append(fragment.getClass().getSimpleName()).append("\n");
                    printTexts(((DialogFragment) fragment).getDialog().getWindow().getDecorView(), out);
                }
            }
        }
        System.out.println(out);
    }

    private static void printTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append("  ").append(view.getClass().getSimpleName()).append(": ").append(((TextView) view).getText()).append("\n");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i), out);
    }
}
