/*
 * Drives the splash activity BloodPressure through its first-launch dialogs in Robolectric.
 * Buttons are clicked on UnitsDialog and MedsDialog, or on TransferDialog when lite-edition data
 * is installed. Each test then checks which activity was started next and what user values were
 * stored. answer and waitForNextScreen combine real sleeps with main-looper idling, because the
 * splash shows its first dialog from its own thread. nextScreen takes the started intent off the
 * shadow's queue, so each call sees only activities not yet read.
 */
package com.braneren.bloodpressure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.braneren.bloodpressure.dialogs.MedsDialog;
import com.braneren.bloodpressure.dialogs.UnitsDialog;
import com.braneren.bloodpressure.main.MainActivity;
import com.braneren.bloodpressure.meds.MedsManager;
import com.braneren.bloodpressure.settings.SettingsTest;
import com.braneren.bloodpressure.user.UserManager;
import com.braneren.bloodpressure.user.UserValues;
import com.braneren.bloodpressure.version.pro.TransferDialog;
import com.braneren.bloodpressure.version.pro.TransferManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {

    @Test
    public void firstLaunchAsksUnitAndMedsThenLaterLaunchesGoStraightToMain() throws Exception {
        BloodPressure splash = Robolectric.buildActivity(BloodPressure.class).setup().get();
        answer(splash, UnitsDialog.class, R.id.button_yes); // kg
        answer(splash, MedsDialog.class, R.id.button_no);

        // Yes on units and no on meds leads straight to MainActivity, and the splash finishes
        // itself.
        assertEquals(MainActivity.class.getName(), nextScreen(splash));
        assertTrue(splash.isFinishing());
        // Reads the serialized preference itself rather than UserManager's in-memory values, so
        // this proves the answers were written to storage.
        UserValues saved = UserValues.deserialize(UserManager.getPreferences(splash).getString(UserManager.USER_PREFERENCE_KEY, null));
        assertTrue(saved.unitIsKg);
        assertFalse(saved.medsAreEnabled);

        // A second launch in the same test sees the stored values; it still waits, because the
        // splash delays its next step.
        BloodPressure second = Robolectric.buildActivity(BloodPressure.class).setup().get();
        assertEquals(MainActivity.class.getName(), waitForNextScreen(second));
        // No UnitsDialog on a later launch; the tag is the simple class name that FormDialog.show
        // uses.
        assertNull(second.getSupportFragmentManager().findFragmentByTag("UnitsDialog"));
    }

    @Test
    public void poundsAndKeepingMedsOpenTheMedicationsManager() throws Exception {
        BloodPressure splash = Robolectric.buildActivity(BloodPressure.class).setup().get();
        answer(splash, UnitsDialog.class, R.id.button_no); // lb
        answer(splash, MedsDialog.class, R.id.button_yes);

        // Keeping meds on sends the user to MedsManager instead of MainActivity.
        assertEquals(MedsManager.class.getName(), nextScreen(splash));
        // Reloads from preferences before the static getters are read.
        UserManager.loadValues(splash);
        assertFalse(UserManager.unitIsKg());
        assertTrue(UserManager.getUserValues().medsAreEnabled);
    }

    @Test
    public void liteEditionDataIsOfferedFirstAndMovedOnYes() throws Exception {
        SettingsTest.installLiteEdition(RuntimeEnvironment.getApplication());
        BloodPressure splash = Robolectric.buildActivity(BloodPressure.class).setup().get();
        answer(splash, TransferDialog.class, R.id.button_yes);

        assertEquals(MainActivity.class.getName(), waitForNextScreen(splash));
        // Waits longer than the splash delay so that a second start from the splash timer would be
        // seen; null means MainActivity was started only once.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("main screen opened twice", nextScreen(splash));
        // After a yes on the transfer, the unit is not kg and no lite data is left.
        assertFalse(UserManager.unitIsKg());
        assertFalse(TransferManager.liteDataPresent(splash));
    }

    @Test
    public void splashLeftWithBackBeforeItEndsShowsNothingMore() throws Exception {
        BloodPressure splash = Robolectric.buildActivity(BloodPressure.class).setup().get();
        // Back is pressed before the splash delay ends; after waiting past it, the first-launch
        // dialog must never have been added.
        splash.onBackPressed();
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(splash.getSupportFragmentManager().findFragmentByTag("UnitsDialog"));
    }

    /** Waits for the dialog (the splash shows the first one from its own thread) and clicks a button. */
    private static void answer(BloodPressure splash, Class<?> dialogClass, int buttonId) throws InterruptedException {
        Fragment dialog = null;
        // At most 100 tries of 100 ms, about 10 s, before the assertion reports the dialog as not
        // shown.
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = splash.getSupportFragmentManager().findFragmentByTag(dialogClass.getSimpleName());
        }
        assertNotNull(dialogClass.getSimpleName() + " not shown", dialog);
        dialog.getView().findViewById(buttonId).performClick();
        // Idles so that work the click posts, such as showing the next dialog or starting an
        // activity, runs before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String nextScreen(BloodPressure splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static String waitForNextScreen(BloodPressure splash) throws InterruptedException {
        String next = null;
        // Same 10 s bound; it returns null on timeout, which the caller's assertEquals then
        // reports.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = nextScreen(splash);
        }
        return next;
    }
}
