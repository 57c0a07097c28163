package com.braneren.bloodpressure.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.braneren.bloodpressure.BloodPressure;
import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.alerts.AlertPreferences;
import com.braneren.bloodpressure.alerts.notifcations.AlertScheduler;
import com.braneren.bloodpressure.database.Database;
import com.braneren.bloodpressure.user.UserManager;
import com.braneren.bloodpressure.user.UserValues;
import com.braneren.bloodpressure.user.ranges.PressureRanges;
import com.braneren.bloodpressure.user.ranges.TimeOfDayRanges;
import com.braneren.templates.MenuActivity;
import com.braneren.ui.ConfirmationDialog;

/**
 * The settings rows shared by the editions: weight unit, meds on/off, alerts on/off and the
 * removal of all data. The edition adds the SD warning and the backup rows.
 */
public abstract class SettingsCore extends MenuActivity {
	private static final String REMOVE_DATA = "REMOVE_DATA";
	private static final String MEDS_ROW_TAG = "meds";
	
	@Override
	public int getContentViewId() { return R.layout.settings; }
	
	@Override
	protected void initializeApplication() {
		super.initializeApplication();
		updateSDWarning();
		updateBackupButtons();
		updateUserValuesRows();
		CheckBox alertsToggle = (CheckBox) findViewById(R.id.settings_alerts_toggle);
		alertsToggle.setChecked(AlertPreferences.getInstance(this).alertsEnabled);
	}
	
	protected abstract void updateSDWarning();
	
	protected abstract void updateBackupButtons();
	
	private void updateUserValuesRows() {
		UserValues userValues = UserManager.getUserValues();
		TextView unitsToggle = (TextView) findViewById(R.id.settings_main_units);
		unitsToggle.setText(userValues.unitIsKg ? R.string.wizard_unit_weight_kg : R.string.wizard_unit_weight_pound);
		unitsToggle.setBackgroundResource(userValues.unitIsKg ? R.drawable.button_kg : R.drawable.button_lb);
		TextView medsRow = (TextView) getWindow().getDecorView().findViewWithTag(MEDS_ROW_TAG);
		medsRow.setText(userValues.medsAreEnabled ? R.string.settings_main_meds_active : R.string.settings_main_meds_passive);
	}
	
	public void unitsClicked(View view) {
		UserValues userValues = UserManager.getUserValues();
		userValues.unitIsKg = !userValues.unitIsKg;
		UserManager.saveUserValues(this, userValues);
		updateUserValuesRows();
	}
	
	public void medsClicked(View view) {
		UserValues userValues = UserManager.getUserValues();
		userValues.medsAreEnabled = !userValues.medsAreEnabled;
		UserManager.saveUserValues(this, userValues);
		updateUserValuesRows();
		updateMedsButton();
	}
	
	/** AlertPreferences reschedules the alarms when alerts are switched on and cancels them when off. */
	public void alertsClicked(View view) {
		AlertPreferences.setAlertsEnabled(this, ((CheckBox) view).isChecked());
	}
	
	public void removeDataClicked(View view) {
		ConfirmationDialog.showNewInstance(this, R.string.settings_logout, R.string.settings_logout_text, REMOVE_DATA);
	}
	
	@Override
	public void confirmationReceived(String id) {
		if (REMOVE_DATA.equalsIgnoreCase(id)) removeAllData();
		else super.confirmationReceived(id);
	}
	
	/**
	 * The alarms go first, while their table still exists. The splash reloads no medications or
	 * ranges when there are no user values, so they are reset here; then the app starts over at the
	 * splash as on a fresh install.
	 */
	private void removeAllData() {
		AlertScheduler.cancelAllAlerts(this);
		UserManager.removeAllData(this);
		Database.initializeDatabase(this);
		UserManager.updateUserMeds();
		SharedPreferences preferences = UserManager.getPreferences(this);
		PressureRanges.deserializeRanges(preferences);
		TimeOfDayRanges.deserializeTimeOfDay(preferences);
		AlertPreferences.resetInstance(this);
		Intent restartIntent = new Intent(this, BloodPressure.class);
		restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(restartIntent);
		finish();
	}
}
