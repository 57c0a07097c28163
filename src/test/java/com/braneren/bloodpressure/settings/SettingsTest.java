/*
 * Robolectric tests that drive the settings screen through its rows. They check the effects in
 * stored user values, the alarm manager, the entries table, toasts and started activities. Each
 * test starts from the state EntriesTest.finishedFirstLaunch leaves, with external storage mounted
 * and alert preferences reset. start() builds a fresh activity each time, because row visibility
 * is decided when the activity is created. Confirmation dialogs are answered through answer(), and
 * installLiteEdition fakes a second package holding data for the transfer test.
 */
package com.braneren.bloodpressure.settings;

import com.braneren.bloodpressure.main.EntriesTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.braneren.bloodpressure.BloodPressure;
import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.alerts.AlertPreferences;
import com.braneren.bloodpressure.alerts.notifcations.AlertScheduler;
import com.braneren.bloodpressure.database.DatabaseCore;
import com.braneren.bloodpressure.database.sub.DatabaseEntries;
import com.braneren.bloodpressure.dialogs.UnitsDialog;
import com.braneren.bloodpressure.user.UserManager;
import com.braneren.bloodpressure.user.UserValues;
import com.braneren.bloodpressure.version.pro.TransferManager;
import com.braneren.bloodpressure.version.pro.ranges.PressureRangeEditor;
import com.braneren.bloodpressure.version.pro.ranges.TimeOfDayEditor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;

    @Before
    public void setUp() {
        // Tests below read user preferences and insert entries straight away, relying on the state
        // this shared helper sets up.
        app = (Application) EntriesTest.finishedFirstLaunch();
        // The backup, export and transfer rows depend on this state; the storage-less test
        // overrides it before building its activity.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The alert preferences are held in a shared instance, so it is rebuilt here to keep a
        // toggle from an earlier test from leaking into the alertsEnabled check.
        AlertPreferences.resetInstance(app);
    }

    @Test
    public void rowsChangeUnitMedsAndAlertsAndOpenTheEditors() throws Exception {
        Settings settings = start();
        // The storage warning stays hidden until the package is flagged as installed on external
        // storage at the end of this test.
        assertEquals(View.GONE, settings.findViewById(R.id.sd_warning).getVisibility());
        TextView unit = (TextView) settings.findViewById(R.id.settings_main_units);
        assertEquals(settings.getString(R.string.wizard_unit_weight_kg), unit.getText().toString());

        ((View) unit.getParent()).performClick();
        assertEquals(View.GONE, settings.findViewById(R.id.menu_meds).getVisibility());
        // The meds switch is found by its tag anywhere in the window, not by id; enabling it
        // reveals the meds menu entry.
        settings.getWindow().getDecorView().findViewWithTag("meds").performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.menu_meds).getVisibility());
        // Both changes must already be persisted: the serialized user values are read back from
        // preferences rather than from the activity.
        UserValues saved = UserValues.deserialize(UserManager.getPreferences(app).getString(UserManager.USER_PREFERENCE_KEY, null));
        assertFalse(saved.unitIsKg);
        assertTrue(saved.medsAreEnabled);
        assertEquals(settings.getString(R.string.wizard_unit_weight_pound), unit.getText().toString());

        AlertScheduler.rescheduleAllAlerts(app); // the alert every new database holds
        // The shadow alarm manager lists what is scheduled, so alerts off must leave it empty and
        // alerts on must fill it again.
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        View alertsToggle = settings.findViewById(R.id.settings_alerts_toggle);
        alertsToggle.performClick();
        assertFalse(AlertPreferences.getInstance(app).alertsEnabled);
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        alertsToggle.performClick();
        assertFalse(shadowOf(alarms).getScheduledAlarms().isEmpty());

        // The editors are opened through their click handlers with a null view; nextScreen reads
        // the intent each one started.
        settings.pressureRangeClicked(null);
        assertEquals(PressureRangeEditor.class.getName(), nextScreen(settings));
        settings.timeOfDayClicked(null);
        assertEquals(TimeOfDayEditor.class.getName(), nextScreen(settings));

        // The flag is set on the shadow's package info, and a new activity is built because the
        // warning's visibility is only computed at creation.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.flags |= ApplicationInfo.FLAG_EXTERNAL_STORAGE;
        assertEquals(View.VISIBLE, start().findViewById(R.id.sd_warning).getVisibility());
    }

    @Test
    public void removingAllDataAfterConfirmationLeavesAFirstLaunch() throws Exception {
        DatabaseEntries.insertEntry(weightEntry(70));
        Settings settings = start();
        // The logout row only asks first: the entry is still there until the confirmation is
        // answered yes.
        settings.findViewById(R.id.settings_logout).performClick();
        assertEquals(1, entryCount());
        answer(settings, R.id.button_yes);

        assertEquals(0, entryCount());
        assertTrue(UserManager.preferencesAreUndefined(UserManager.getPreferences(app)));
        // After the wipe the activity restarts the splash screen, which on a first launch asks for
        // units.
        assertEquals(BloodPressure.class.getName(), nextScreen(settings));
        BloodPressure splash = Robolectric.buildActivity(BloodPressure.class).setup().get();
        Fragment unitsDialog = null;
        // The splash adds the units dialog later, so this polls up to 50 times at 100 ms, idling
        // the main looper each round and stopping once the fragment is found.
        for (int i = 0; i < 50 && unitsDialog == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            unitsDialog = splash.getSupportFragmentManager().findFragmentByTag(UnitsDialog.class.getSimpleName());
        }
        assertNotNull(unitsDialog);
    }

    @Test
    public void backupAndRestoreRoundTripWithConfirmations() throws Exception {
        DatabaseEntries.insertEntry(weightEntry(70));
        Settings settings = start();
        View restore = settings.findViewById(R.id.settings_backup_restore);
        // Restore is hidden while no backup exists; the first store shows it.
        assertEquals(View.GONE, restore.getVisibility());

        // With no earlier backup the store completes at once with a toast, without a confirmation
        // dialog.
        settings.findViewById(R.id.settings_backup_store).performClick();
        assertEquals(settings.getString(R.string.settings_backup_complete), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, restore.getVisibility());

        // Data changes after the backup: a second entry and the pound unit, so a restore can be
        // told apart from the current state.
        DatabaseEntries.insertEntry(weightEntry(80));
        UserValues pounds = new UserValues();
        pounds.unitIsKg = false;
        UserManager.saveUserValues(app, pounds);
        settings.findViewById(R.id.settings_backup_store).performClick(); // a backup exists: asks first
        // Declining the overwrite keeps the first backup, so the restore brings back one entry and
        // kg.
        answer(settings, R.id.button_no);
        restore.performClick();
        answer(settings, R.id.button_yes);

        assertEquals(settings.getString(R.string.settings_restore_complete), ShadowToast.getTextOfLatestToast());
        assertEquals(1, entryCount());
        assertTrue(UserManager.unitIsKg());
    }

    @Test
    public void withoutExternalStorageOnlyTheErrorRowShows() {
        // Set before the activity is built, since the rows' visibility follows the storage state
        // at creation.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Settings settings = start();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_backup_error).getVisibility());
        for (int id : new int[] { R.id.settings_export, R.id.settings_backup_store, R.id.settings_backup_restore, R.id.settings_backup_transfer })
            assertEquals(View.GONE, settings.findViewById(id).getVisibility());
    }

    @Test
    public void transferMovesTheLiteEditionsEntriesAndSettings() throws Exception {
        // Without a lite package installed the transfer row stays hidden.
        assertEquals(View.GONE, start().findViewById(R.id.settings_backup_transfer).getVisibility());
        installLiteEdition(app);
        Settings settings = start();
        View transfer = settings.findViewById(R.id.settings_backup_transfer);
        assertEquals(View.VISIBLE, transfer.getVisibility());
        transfer.performClick();
        answer(settings, R.id.button_yes);

        assertEquals(settings.getString(R.string.settings_transfer_complete), ShadowToast.getTextOfLatestToast());
        // The entry written into the lite database now appears for its date in this app's
        // database.
        assertEquals(1, DatabaseEntries.getEntriesForDate("2024-01-02", "", false).length);
        assertFalse(UserManager.unitIsKg());
        // After the transfer the lite data is gone, and the same activity hides the row without
        // being rebuilt.
        assertFalse(TransferManager.liteDataPresent(app));
        assertEquals(View.GONE, transfer.getVisibility());
    }

    /** The lite edition: another package under the app's shared user id, with its database and preferences. */
    public static void installLiteEdition(Application app) throws Exception {
        PackageManager packageManager = app.getPackageManager();
        PackageInfo own = packageManager.getPackageInfo(app.getPackageName(), 0);
        PackageInfo lite = new PackageInfo();
        // A package name other than the running app's, sharing its shared user id so a context for
        // it can be created below.
        lite.packageName = "com.braneren.bloodpressure";
        lite.sharedUserId = own.sharedUserId;
        lite.applicationInfo = new ApplicationInfo();
        lite.applicationInfo.packageName = lite.packageName;
        // A sibling folder of the app's data dir, so the lite database and preferences land in
        // files apart from the app's own.
        lite.applicationInfo.dataDir = new File(app.getDataDir().getParentFile(), "lite").getPath();
        shadowOf(packageManager).installPackage(lite);

        Context liteContext = app.createPackageContext(lite.packageName, 0);
        // A DatabaseCore opened on the lite context holds the lite edition's table, which gets one
        // weight entry of 90.
        DatabaseCore liteDatabase = new DatabaseCore(liteContext);
        liteDatabase.getWritableDatabase().insert("entries", null, weightEntry(90));
        liteDatabase.close();
        UserValues pounds = new UserValues();
        pounds.unitIsKg = false;
        // Pound units are stored under the same key and preference file name that TransferManager
        // reads.
        liteContext.getSharedPreferences(TransferManager.SHARED_PREFERENCE_FILE, 0).edit()
            .putString(UserManager.USER_PREFERENCE_KEY, pounds.serialize()).commit();
    }

    private Settings start() {
        // setup() runs the activity through create, start and resume, so its views are laid out
        // when this returns.
        return Robolectric.buildActivity(Settings.class).setup().get();
    }

    /**
     * A weight entry: type 3 with the weight in parameter1, on a fixed date and time so the
     * transfer test can find it by date.
     */
    private static ContentValues weightEntry(float weight) {
        ContentValues values = new ContentValues();
        values.put("date", "2024-01-02");
        values.put("time", "08:00");
        values.put("type", 3);
        values.put("parameter1", weight);
        values.put("weightunit", 1);
        return values;
    }

    private static int entryCount() {
        // A null condition selects every entry, so the cursor's row count is the total; the cursor
        // is closed before returning.
        Cursor cursor = DatabaseEntries.getEntryExportCursor(null, false);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /** Clicks a button of the confirmation dialog the activity shows. */
    static void answer(FragmentActivity activity, int buttonId) {
        // Idling first lets the dialog shown by the previous click attach and build its view;
        // idling after runs the work the answer starts before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
        activity.getSupportFragmentManager().findFragmentByTag("ConfirmationDialog").getView().findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String nextScreen(FragmentActivity activity) {
        // Each call takes the next intent Robolectric recorded as started from this activity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next.getComponent().getClassName();
    }
}
