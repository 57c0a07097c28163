package com.braneren.bloodpressure.alerts.elements;

import android.database.Cursor;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.main.entries.EntryTypeAdapter;

import java.io.Serializable;

/**
 * One row of table alerts. Weekdays run Monday first and are stored as seven flags, e.g. "1111111".
 */
public class Alert implements Serializable {

	private static final long serialVersionUID = 1L;

	public static int[] WEEKDAY_NAMES_SHORT = { R.string.weekday_short_mon, R.string.weekday_short_tue, R.string.weekday_short_wed, R.string.weekday_short_thu, R.string.weekday_short_fri, R.string.weekday_short_sat, R.string.weekday_short_sun };

	public String id;
	public String time;
	public int activityType;
	public boolean[] weekdays = new boolean[7];
	public boolean enabled;

	/**
	 * A new alert has no id yet: it is enabled, on every weekday, for the first entry type.
	 */
	public Alert() {
		activityType = EntryTypeAdapter.getActivityTypes()[0];
		enabled = true;
		for (int i = 0; i < 7; i++) weekdays[i] = true;
	}

	public Alert(Cursor cursor) {
		id = cursor.getString(0);
		time = cursor.getString(cursor.getColumnIndex("time"));
		enabled = cursor.getInt(cursor.getColumnIndex("enabled")) == 1;
		activityType = cursor.getInt(cursor.getColumnIndex("type"));

		String storedWeekdays = cursor.getString(cursor.getColumnIndex("weekdays"));
		for (int i = 0; i < 7; i++) weekdays[i] = storedWeekdays.charAt(i) == '1';
	}

}
