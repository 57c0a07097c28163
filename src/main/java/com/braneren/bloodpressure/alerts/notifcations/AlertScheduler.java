/*
 * Schedules and cancels the system alarms that fire reminder broadcasts for stored alerts. It
 * reads the enabled alerts from the database and the global on/off preference. For each alert it
 * first cancels all its alarms, then, unless cancelling was asked for or alerts are switched off,
 * sets one alarm per selected weekday within the coming week. Each alarm is a PendingIntent for
 * AlertBroadcastReceiver whose action combines the alert id and a day slot, so one alert can hold
 * up to seven separate alarms.
 */
package com.braneren.bloodpressure.alerts.notifcations;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.braneren.bloodpressure.alerts.AlertBroadcastReceiver;
import com.braneren.bloodpressure.alerts.AlertPreferences;
import com.braneren.bloodpressure.alerts.elements.Alert;
import com.braneren.bloodpressure.database.sub.DatabaseAlert;
import com.braneren.toolkit.DateToolkit;
import com.braneren.toolkit.Toolkit;

import java.util.Calendar;
import java.util.Vector;

public class AlertScheduler
{
    public static void rescheduleAllAlerts(Context context)
    {
        updateAllAlerts(context, false);
    }

    public static void cancelAllAlerts(Context context)
    {
        updateAllAlerts(context, true);
    }

     /**
      * Cancelling before scheduling stops a rescheduled alert from keeping stale alarms. Only
      * alerts returned by the enabled-alerts cursor are touched, and an empty result does nothing.
      */
     private static void updateAllAlerts(Context context, boolean forceCancel)
    {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Vector<Alert> alertVector = getAlertsVector();
        boolean alertsEnabled = getAlertsEnabled(context);

        for(Alert alert : alertVector)
        {
            cancelAlert(context, alarmManager, alert);
            if(!forceCancel && alertsEnabled) scheduleAlerts(context, alarmManager, alert);
        }
    }

    private static boolean getAlertsEnabled(Context context)
    {
        AlertPreferences alertPreferences = AlertPreferences.getInstance(context);
        return alertPreferences.alertsEnabled;
    }

    /**
     * Loads every row of the enabled-alerts cursor into an Alert and closes the cursor once all
     * rows are read.
     */
    private static Vector<Alert> getAlertsVector()
    {
        Vector<Alert> alertVector = new Vector<>();
        Cursor alertCursor = DatabaseAlert.getEnabledAlertsCursor();
        while(alertCursor.moveToNext())
        {
            Alert alert = new Alert(alertCursor);
            alertVector.add(alert);
        }
        alertCursor.close();
        return alertVector;
    }

    /**
     * A null alarmManager is looked up from the context, so outside callers may pass null. All
     * seven day slots are cancelled whichever weekdays the alert uses, since cancel matches on the
     * same action string that getAlarmIntent builds.
     */
    public static void cancelAlert(Context context, AlarmManager alarmManager, Alert alert)
    {
        if(alarmManager == null) alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for(int i = 0; i < 7; i++)
        {
            PendingIntent alarmIntent = getAlarmIntent(context, alert, i);
            alarmManager.cancel(alarmIntent);
        }
    }

    /**
     * Walks seven consecutive days starting from the alert's calendar day, checking each against
     * the alert's weekday flags.
     */
    private static void scheduleAlerts(Context context, AlarmManager alarmManager, Alert alert)
    {
        Calendar calendar = DateToolkit.getAlertCalendar(alert.time);
        // weekday index with Monday as 0
        int currentDayOfTheWeek = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        boolean[] weekdays = alert.weekdays;
        for(int i = 0; i < 7; i++)
        {
            // For example, a Wednesday start (index 2) with i=3 checks index 5, Saturday, while
            // the calendar has been moved on by 3 days.
            int weekday = (currentDayOfTheWeek + i) % 7;
            if(weekdays[weekday])
            {
                long alarmTime = calendar.getTimeInMillis();
                // A time already past, such as today's time once it has gone by, is set for the
                // same weekday next week.
                if(alarmTime <= System.currentTimeMillis())
                {
                    Calendar nextWeek = (Calendar) calendar.clone();
                    nextWeek.add(Calendar.DAY_OF_MONTH, 7);
                    alarmTime = nextWeek.getTimeInMillis();
                }
                // The slot is the offset i from the start day, not the weekday index, and it is
                // the same slot number that cancelAlert clears.
                PendingIntent alarmIntent = getAlarmIntent(context, alert, i);
                alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, alarmIntent);
            }

            // The calendar moves forward even on unselected days so it stays in step with i.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /**
     * Falls back to the given context when there is no application context.
     */
    private static PendingIntent getAlarmIntent(Context context, Alert alert, int weekday)
    {
        Context applicationContext = context.getApplicationContext();
        if(applicationContext == null) applicationContext = context;
        Intent alertNotificationIntent = new Intent(applicationContext, AlertBroadcastReceiver.class);
        // The action "<id>_<slot>" keeps the seven PendingIntents of an alert separate, because
        // all of them share request code 0.
        String properId = String.format(Toolkit.getLocale(), "%s_%d", alert.id, weekday);
        alertNotificationIntent.setAction(properId);
        alertNotificationIntent.putExtra("id", alert.id);
        alertNotificationIntent.putExtra("activitytype", alert.activityType);
        // The existing PendingIntent of the action takes the alert's current extras.
        return PendingIntent.getBroadcast(context, 0, alertNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
