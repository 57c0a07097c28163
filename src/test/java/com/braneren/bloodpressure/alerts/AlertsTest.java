/*
 * Exercises the Alerts activity against a freshly initialized database that holds one seeded alert
 * of type 1 at 9:00. Scheduling is checked through Robolectric's ShadowAlarmManager, and firing
 * through a call to AlertBroadcastReceiver plus the notification shadow. List rows are built
 * straight from the adapter, and dialogs are found by their simple class name after idling.
 * idOfType, isEnabled and alarmsOf link database rows to alarms through the "id" extra in each
 * alarm's PendingIntent.
 */
package com.braneren.bloodpressure.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.alerts.elements.AlertEditDialog;
import com.braneren.bloodpressure.alerts.notifcations.AlertScheduler;
import com.braneren.bloodpressure.database.Database;
import com.braneren.bloodpressure.database.sub.DatabaseAlert;
import com.braneren.bloodpressure.main.MainActivity;
import com.braneren.ui.ConfirmationDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    private Context context;
    private Alerts alerts;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Database.initializeDatabase(context);
        AlertPreferences.resetInstance(context);
        // Built after the database and the preferences are reset, so the list shows only the
        // seeded state.
        alerts = Robolectric.buildActivity(Alerts.class).setup().get();
    }

    @Test
    public void seededAlertShowsAndNewAlertIsScheduledAndNotified() {
        ListView list = (ListView) alerts.findViewById(R.id.content_view);
        View seeded = row(list, 0);
        // The seeded alert is the first row: 9:00, with Monday labelled "Mo".
        assertTrue(text(seeded, R.id.alert_time).contains("9:00"));
        assertEquals("Mo", text(seeded, R.id.weekday_mon));

        // A weight alert for today and tomorrow at midnight: today's time has passed, so it rings next week.
        ViewGroup root = (ViewGroup) alerts.findViewById(R.id.content_view).getParent();
        // The add button is the last child of the list's parent view.
        root.getChildAt(root.getChildCount() - 1).performClick();
        View dialog = dialog(AlertEditDialog.class).getView();
        Calendar nextWeek = Calendar.getInstance();
        // Today at midnight with milliseconds cleared, so the expected trigger times match the
        // scheduled ones exactly.
        nextWeek.set(nextWeek.get(Calendar.YEAR), nextWeek.get(Calendar.MONTH), nextWeek.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        nextWeek.set(Calendar.MILLISECOND, 0);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); (d + 5) % 7 maps Monday to 0 and
        // Sunday to 6, e.g. Wednesday 4 gives 9 % 7 = 2, the index used for WEEKDAY_FIELDS.
        int todayIndex = (nextWeek.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        nextWeek.add(Calendar.DAY_OF_MONTH, 1);
        long tomorrow = nextWeek.getTimeInMillis();
        // Tomorrow plus 6 days is today's weekday one week ahead, the expected ring for the day
        // whose midnight has passed.
        nextWeek.add(Calendar.DAY_OF_MONTH, 6);
        for (int i = 0; i < 7; i++)
            ((CheckBox) dialog.findViewById(AlertEditDialog.WEEKDAY_FIELDS[i])).setChecked(i == todayIndex || i == (todayIndex + 1) % 7);
        TimePicker picker = (TimePicker) dialog.findViewById(R.id.dialog_time);
        picker.setCurrentHour(0);
        picker.setCurrentMinute(0);
        Spinner type = (Spinner) dialog.findViewById(R.id.alert_activity_type);
        // Spinner position 2 is stored as type 3, which idOfType(3) looks up below; position 3
        // later shows up as activitytype 4.
        type.setSelection(2);
        // Lets the spinner's selection callback run before the dialog is saved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dialog.findViewById(R.id.button_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The seeded alert plus the new one.
        assertEquals(2, list.getAdapter().getCount());
        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarmsOf(idOfType(3));
        assertEquals(2, alarms.size());
        // Compared as sets because the two alarms may be scheduled in either order.
        assertEquals(new HashSet<>(Arrays.asList(tomorrow, nextWeek.getTimeInMillis())),
                new HashSet<>(Arrays.asList(alarms.get(0).getTriggerAtMs(), alarms.get(1).getTriggerAtMs())));

        // The alarm fires: the notification opens the main screen for a weight entry.
        Intent fired = shadowOf(alarms.get(0).operation).getSavedIntent();
        new AlertBroadcastReceiver().onReceive(context, fired);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The notification's intent makes MainActivity open EntryDialog for a weight entry.
        View entryDialog = main.getSupportFragmentManager().findFragmentByTag("EntryDialog").getView();
        assertNotNull(entryDialog.findViewById(R.id.entry_weight));
        assertEquals(2, alarmsOf(idOfType(3)).size()); // set again after ringing
    }

    @Test
    public void checkboxEnablesAndDisablesTheAlarms() {
        ListView list = (ListView) alerts.findViewById(R.id.content_view);
        // The seeded alert is the only one of type 1.
        String seededId = idOfType(1);
        CheckBox enabled = (CheckBox) row(list, 0).findViewById(R.id.alert_enabled);
        // Scheduled here so that the seeded alert has alarms to lose.
        AlertScheduler.rescheduleAllAlerts(context);
        assertFalse(alarmsOf(seededId).isEmpty());

        // One click disables the alert in the database and cancels its alarms.
        enabled.performClick();
        assertFalse(isEnabled(seededId));
        assertTrue(alarmsOf(seededId).isEmpty());
        assertFalse(((CheckBox) row(list, 0).findViewById(R.id.alert_enabled)).isChecked()); // row shown again

        // A second click enables it again and schedules new alarms.
        enabled.performClick();
        assertTrue(isEnabled(seededId));
        assertFalse(alarmsOf(seededId).isEmpty());
    }

    @Test
    public void editingKeepsTheAlertAndLongPressRemovesItOnYesOnly() {
        ListView list = (ListView) alerts.findViewById(R.id.content_view);
        String seededId = idOfType(1);
        AlertScheduler.rescheduleAllAlerts(context);
        row(list, 0).performClick();
        View dialog = dialog(AlertEditDialog.class).getView();
        // Remembers the stored type so the cancelled change can be told apart below.
        int savedType = ((Spinner) dialog.findViewById(R.id.alert_activity_type)).getSelectedItemPosition();
        ((Spinner) dialog.findViewById(R.id.alert_activity_type)).setSelection(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dialog.findViewById(R.id.button_no).performClick();
        row(list, 0).performClick(); // a cancelled change is not kept
        dialog = dialog(AlertEditDialog.class).getView();
        // A fresh dialog reads the alert from the database and shows the old type.
        assertEquals(savedType, ((Spinner) dialog.findViewById(R.id.alert_activity_type)).getSelectedItemPosition());
        ((CheckBox) dialog.findViewById(R.id.weekday_sun)).setChecked(false);
        ((Spinner) dialog.findViewById(R.id.alert_activity_type)).setSelection(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Saves the edit with Sunday cleared and position 3 as the type.
        dialog.findViewById(R.id.button_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        // An unchecked weekday is shown with empty text.
        assertEquals("", text(row(list, 0), R.id.weekday_sun));
        // The edited alert stays enabled and is scheduled again with the new type.
        assertTrue(isEnabled(seededId));
        assertFalse(alarmsOf(seededId).isEmpty());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmsOf(seededId))
            assertEquals(4, shadowOf(alarm.operation).getSavedIntent().getIntExtra("activitytype", -1));

        // A long press asks through ConfirmationDialog; "no" leaves the alert in place.
        row(list, 0).performLongClick();
        dialog(ConfirmationDialog.class).getView().findViewById(R.id.button_no).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());

        row(list, 0).performLongClick();
        // "Yes" deletes the alert and cancels its alarms.
        dialog(ConfirmationDialog.class).getView().findViewById(R.id.button_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(alarmsOf(seededId).isEmpty());
    }

    @Test
    public void alertsOffCancelsAlarmsAndIsRemembered() {
        String seededId = idOfType(1);
        AlertScheduler.rescheduleAllAlerts(context);
        // The global switch cancels the alarms of every alert.
        AlertPreferences.setAlertsEnabled(context, false);
        assertTrue(alarmsOf(seededId).isEmpty());
        // Drops the cached preferences so the next read comes from storage; rescheduling still
        // sets nothing, proving "off" was stored.
        AlertPreferences.resetInstance(context);
        AlertScheduler.rescheduleAllAlerts(context);
        assertTrue(alarmsOf(seededId).isEmpty());

        // Turning alerts back on schedules again at once.
        AlertPreferences.setAlertsEnabled(context, true);
        assertFalse(alarmsOf(seededId).isEmpty());
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new row from its current data.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private DialogFragment dialog(Class<?> type) {
        shadowOf(Looper.getMainLooper()).idle();
        // Idles first so a dialog added through runOnUiThread is in the fragment manager before
        // the lookup by tag.
        return (DialogFragment) alerts.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
    }

    private static String idOfType(int type) {
        Cursor cursor = DatabaseAlert.getAlertsCursor();
        String id = null;
        while (cursor.moveToNext())
            if (cursor.getInt(cursor.getColumnIndex("type")) == type) id = cursor.getString(0);
        cursor.close();
        return id;
    }

    private static boolean isEnabled(String id) {
        Cursor cursor = DatabaseAlert.getEnabledAlertsCursor();
        boolean found = false;
        while (cursor.moveToNext()) found |= cursor.getString(0).equals(id);
        cursor.close();
        return found;
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarmsOf(String id) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> result = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms())
            if (shadowOf(alarm.operation).getSavedIntent().getStringExtra("id").equals(id)) result.add(alarm);
        return result;
    }
}
