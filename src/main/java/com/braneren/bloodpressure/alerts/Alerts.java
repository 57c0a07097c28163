package com.braneren.bloodpressure.alerts;

import android.view.View;
import android.widget.ListView;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.alerts.elements.Alert;
import com.braneren.bloodpressure.alerts.elements.AlertAdapter;
import com.braneren.bloodpressure.alerts.elements.AlertEditDialog;
import com.braneren.bloodpressure.alerts.notifcations.AlertScheduler;
import com.braneren.bloodpressure.database.Database;
import com.braneren.bloodpressure.database.sub.DatabaseAlert;
import com.braneren.templates.MenuActivity;

/**
 * Lists the alerts. It hosts AlertEditDialog, whose saved alert arrives in updateElementViaDialog,
 * and the removal confirmation, which arrives keyed by the alert id.
 */
public class Alerts extends MenuActivity {

	private AlertAdapter alertAdapter;

	@Override
	public int getContentViewId() {
		return R.layout.alerts;
	}

	@Override
	protected void initializeUI() {
		super.initializeUI();
		// The screen may be restored without the splash having opened the database.
		Database.openDatabase(this);
		alertAdapter = new AlertAdapter(this, DatabaseAlert.getAlertsCursor());
		ListView alertList = (ListView) findViewById(R.id.content_view);
		alertList.setAdapter(alertAdapter);
	}

	public void addNewAlert(View view) {
		AlertEditDialog alertDialog = AlertEditDialog.newInstance(null, this);
		alertDialog.show(this);
	}

	@Override
	public void updateElementViaDialog(Object element) {
		Alert alert = (Alert) element;
		if (alert.id == null)
			DatabaseAlert.insertAlert(alert);
		else
			DatabaseAlert.updateAlert(alert);

		refreshAlerts();
	}

	@Override
	public void confirmationReceived(String alertId) {
		// The alarms are found by the alert id alone.
		Alert alert = new Alert();
		alert.id = alertId;
		AlertScheduler.cancelAlert(this, null, alert);

		DatabaseAlert.deleteAlert(alertId);
		refreshAlerts();
	}

	private void refreshAlerts() {
		alertAdapter.changeCursor(DatabaseAlert.getAlertsCursor());
		AlertScheduler.rescheduleAllAlerts(this);
	}

	@Override
	protected void onDestroy() {
		alertAdapter.changeCursor(null);
		super.onDestroy();
	}
}
