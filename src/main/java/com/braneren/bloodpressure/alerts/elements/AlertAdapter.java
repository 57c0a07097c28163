/*
 * Binds rows of an alert cursor to list cells, turning each row into an Alert object cached by its
 * id so that getItem and bindView share one instance. Each cell shows the formatted time, an
 * activity icon, the selected weekdays and an enabled checkbox. A click opens AlertEditDialog on
 * the row's alert, and a long click shows a removal confirmation tagged with the alert id.
 * Toggling the checkbox writes the state to the database, updates the cached Alert and reschedules
 * alerts. notifyDataSetChanged empties the cache, so the rows are rebuilt from the current cursor.
 */
package com.braneren.bloodpressure.alerts.elements;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.alerts.notifcations.AlertScheduler;
import com.braneren.bloodpressure.database.sub.DatabaseAlert;
import com.braneren.bloodpressure.main.entries.EntryTypeAdapter;
import com.braneren.toolkit.DateToolkit;
import com.braneren.toolkit.UIToolkit;
import com.braneren.ui.ConfirmationDialog;

import java.util.HashMap;

public class AlertAdapter extends CursorAdapter {
	
	/**
	 * Keyed by the alert id read from cursor column 0. It holds one Alert per id until the next
	 * notifyDataSetChanged.
	 */
	private HashMap<String, Alert> alertCache = new HashMap<String, Alert>();
	
	private FragmentActivity parent;
	
	public AlertAdapter(FragmentActivity parent, Cursor c) {
		super(parent, c);
		this.parent = parent;
	}

	@Override
	public void notifyDataSetChanged() {
		// Cleared before super, so rows rebound by the refresh build new Alert objects instead of
		// reusing stale ones.
		alertCache.clear();
		super.notifyDataSetChanged();
	}
	
	@Override
	public Object getItem(int position) {
		Cursor cursor = (Cursor) super.getItem(position);
		return obtainAlertFromCursor(cursor);
	}
	
	@Override
	public void bindView(View cellView, Context context, Cursor cursor) {
		Alert alert = obtainAlertFromCursor(cursor);
		// The Alert is kept as the cell's tag, so the click listeners reach it without the cursor.
		cellView.setTag(alert);
		initTimeView(cellView, alert);
		initTypeView(cellView, alert);
		initWeekdays(cellView, alert);
		initCheckbox(cellView, alert);
		
		cellView.setOnClickListener(onClickRowListener);
		cellView.setOnLongClickListener(onLongClickRowListener);
	}

	private void initTimeView(View cellView, Alert alert) {
		String formattedTime = DateToolkit.getFormattedTime(alert.time, parent);
		UIToolkit.setText(cellView, R.id.alert_time, formattedTime);
	}

	private void initTypeView(View cellView, Alert alert) {
		int position = EntryTypeAdapter.getPositionFromId(alert.activityType);
		int imageResource = EntryTypeAdapter.ACTIVITY_ALERT_TYPE_ICONS[position];
		ImageView alertIcon = (ImageView) cellView.findViewById(R.id.alert_icon);
		alertIcon.setImageResource(imageResource);
	}

	private void initWeekdays(View cellView, Alert alert) {
		int[] weekdayIds = AlertEditDialog.WEEKDAY_FIELDS;		
		int[] weekdayLabels = Alert.WEEKDAY_NAMES_SHORT;

		// Index i pairs a weekday view with weekdays[i] and its short name. A selected day gets a
		// left margin of 1 only when the day before it is not selected. For example, with Mon and
		// Tue set and Wed unset, Mon gets margins (1,1,1,1), Tue gets (0,1,1,1) and Wed gets empty
		// text with zero margins.
		for (int i=0, count=weekdayIds.length; i<count; i++) {
			TextView weekdayView = (TextView) cellView.findViewById(weekdayIds[i]);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) weekdayView.getLayoutParams();

			if (alert.weekdays[i]) {
				weekdayView.setText(weekdayLabels[i]);
				layoutParams.setMargins(i==0 || !alert.weekdays[i-1] ? 1 : 0, 1, 1, 1);

			} else {
				weekdayView.setText("");
				layoutParams.setMargins(0, 0, 0, 0);
			}

			weekdayView.setLayoutParams(layoutParams);
		}
	}
	
	private void initCheckbox(View cellView, Alert alert) {
		CheckBox cellEnabled = (CheckBox) cellView.findViewById(R.id.alert_enabled);

		// The shared ENABLED_LISTENER reads the alert id from this tag.
		cellEnabled.setTag(alert.id);
		// The listener is detached while the stored state is set. Otherwise binding a recycled row
		// would fire toggleEnabled, writing to the database and rescheduling alerts just for
		// display.
		cellEnabled.setOnCheckedChangeListener(null);
		cellEnabled.setChecked(alert.enabled);
		cellEnabled.setOnCheckedChangeListener(ENABLED_LISTENER);
	}

	private void toggleEnabled(String id, boolean isEnabled) {
		DatabaseAlert.updateAlertState(id, isEnabled);
		// The cached Alert follows, so a rebound row shows the new state.
		alertCache.get(id).enabled = isEnabled;
		// The rescheduling below cancels enabled alerts only, so a disabled alert is cancelled here.
		if (!isEnabled) AlertScheduler.cancelAlert(parent, null, alertCache.get(id));
		AlertScheduler.rescheduleAllAlerts(parent);
	}

	
	private Alert obtainAlertFromCursor(Cursor cursor) {
		// Column 0 is taken as the alert id and used as the cache key.
		String alertId = cursor.getString(0);
		Alert alert;
		
		if (alertCache.containsKey(alertId))
			alert = alertCache.get(alertId);
		else {
			alert = new Alert(cursor);
			alertCache.put(alertId, alert);
		}
		
		return alert;
	}
		
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View result = layoutInflater.inflate(R.layout.alerts_row, null);
		UIToolkit.setFont(result, context);

		return result;
	}
	
	private final View.OnClickListener onClickRowListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Alert alert = (Alert) v.getTag();
			AlertEditDialog alertDialog = AlertEditDialog.newInstance(alert, parent);
			alertDialog.show(parent);
		}

	};
	
	private final View.OnLongClickListener onLongClickRowListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			Alert alert = (Alert) v.getTag();
			// The alert id is passed as the confirmation id, so the reply can be matched to this
			// alert.
			ConfirmationDialog.showNewInstance(parent, R.string.alert_remove_title, R.string.alert_remove_text, alert.id);
			// Returning true consumes the long click, so the normal click listener does not also
			// run.
			return true;
		}

	};


	private final CompoundButton.OnCheckedChangeListener ENABLED_LISTENER = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			String alertId = (String) buttonView.getTag();
			toggleEnabled(alertId, isChecked);
		}

	};

}
