/*
 * Splash screen that resets cached static data, opens the database, loads user values and
 * reschedules alerts, then picks the next screen after a delay. If the user preferences are
 * undefined, it runs the first-launch chain instead. The units dialog's confirmation opens the
 * meds dialog, and that dialog's confirmation leads to the meds screen for mode 1 or to the main
 * screen otherwise. Navigating through navigateTo marks the intent with "fromSplash" and finishes
 * the splash, so Back does not return to it.
 */
package com.braneren.bloodpressure;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.braneren.bloodpressure.alerts.notifcations.AlertScheduler;
import com.braneren.bloodpressure.database.Database;
import com.braneren.bloodpressure.dialogs.MedsDialog;
import com.braneren.bloodpressure.dialogs.UnitsDialog;
import com.braneren.bloodpressure.main.MainActivityCore;
import com.braneren.bloodpressure.meds.MedsManager;
import com.braneren.bloodpressure.user.UserManager;
import com.braneren.bloodpressure.user.UserManagerGetters;
import com.braneren.bloodpressure.user.ranges.PressureRangesResources;
import com.braneren.bloodpressure.user.ranges.TimeOfDayRanges;
import com.braneren.templates.DefaultActivity;

public class BloodPressureCore extends DefaultActivity {

    private static final long SPLASH_DURATION = 1500;

    @Override
    public int getContentViewId() { return R.layout.splash; }

    @Override
    protected void initializeApplication() {
        clearStaticData();
        Context context = getApplicationContext();
        // The database is initialised before user values are loaded and alerts are rescheduled.
        // The splash wait starts only after the base class has run its own initialisation.
        Database.initializeDatabase(context);
        loadUserData();
        AlertScheduler.rescheduleAllAlerts(context);

        super.initializeApplication();
        waitForSplash();
    }

    private void clearStaticData() {
        UserManagerGetters.clearLanguageData();
        PressureRangesResources.clearLanguageData();
        TimeOfDayRanges.clearLanguageData();
    }

    private void loadUserData() {
        UserManager.loadValues(this);
    }

    /**
     * The splash stays up for SPLASH_DURATION (1500 ms) on a separate thread. An interrupted sleep
     * is ignored and the next screen is still shown, on the UI thread, unless the splash was left
     * (Back) or recreated (rotation) meanwhile.
     */
    private void waitForSplash() {
        Runnable bootRunnable = new Runnable() {
            public void run() {
                try {
                    Thread.sleep(SPLASH_DURATION);
                } catch (Exception e) {
                }

                runOnUiThread(new Runnable() {
                    public void run() {
                        if (!isFinishing() && !isDestroyed()) displayNextScreen();
                    }
                });
            }
        };

        Thread bootThread = new Thread(bootRunnable);
        bootThread.start();
    }

    private void displayNextScreen() {
        SharedPreferences preferences = UserManager.getPreferences(this);
        // A first launch is recognised only by undefined preferences, not by a separate flag.
        boolean firstTimeLaunch = UserManager.preferencesAreUndefined(preferences);

        if (firstTimeLaunch)
            handleFirstTimeLaunch();

        else
            navigateToNextScreen(false);
    }

    /**
     * Protected so a subclass can put its own step before the launch dialogs and fall back to this
     * method.
     */
    protected void handleFirstTimeLaunch() {
        displayLaunchDialog();
    }

    private void displayLaunchDialog() {
        UnitsDialog.showNewInstance(this, false);
    }

    @Override
    public void confirmationReceived(String id) {

        // Only the units dialog's confirmation is handled here. Other ids are ignored, so
        // subclasses handle their own ids after calling super.
        if ( "unitsDialog".equalsIgnoreCase(id) ) {
            MedsDialog.showNewInstance(this, false);

        }
    }

    @Override
    public void confirmationReceived(int mode, String id) {

        // Mode 1 from the meds dialog opens the meds screen. Any other mode goes to the class
        // returned by MainActivityCore.getTargetClass().
        if ( "medsDialog".equalsIgnoreCase(id) )
            navigateToNextScreen(mode == 1);
    }
 
    private void navigateToNextScreen(boolean displayMedsSelection) {
    	navigateTo(displayMedsSelection ? MedsManager.class : MainActivityCore.getTargetClass());
    }

    protected void navigateTo(Class<?> targetClass) {
        Intent navigationIntent = new Intent(this, targetClass);
        // The target receives a "fromSplash" extra set to true. finish() then removes the splash,
        // so only the target stays.
        navigationIntent.putExtra("fromSplash", true);
        startActivity(navigationIntent);
        finish();
    }
    
}
