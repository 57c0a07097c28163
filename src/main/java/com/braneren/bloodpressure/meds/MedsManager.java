/*
 * Lists the rows of the meds table and edits them in place: a checkbox toggles enabled, a name tap
 * opens an edit dialog, and a button adds a new one. Every change is written straight to the
 * database and followed by UserManager.updateUserMeds. Adding, renaming and removal also rebuild
 * the list. Removal takes two steps: the edit dialog's delete button opens a ConfirmationDialog
 * tagged with REMOVE_TAG plus the id, and confirmationReceived deletes the row when that tag comes
 * back.
 */
package com.braneren.bloodpressure.meds;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.database.Database;
import com.braneren.bloodpressure.main.MainActivityCore;
import com.braneren.bloodpressure.user.UserManager;
import com.braneren.templates.MenuActivity;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UIToolkit;
import com.braneren.ui.ConfirmationDialog;
import com.braneren.ui.Notifier;

/**
 * The medications of table meds: add, rename, enable or disable, and remove after a confirmation.
 * Opened from the splash (extra "fromSplash"), its back button leads on to the main screen.
 */
public class MedsManager extends MenuActivity {
	/**
	 * The prefix plus the med id form the confirmation id, for example "removeMed:3", which
	 * confirmationReceived splits again.
	 */
	private static final String REMOVE_TAG = "removeMed:";
	
	private LinearLayout medsList;
	
	@Override
	public int getContentViewId() { return R.layout.meds_manager; }
	
	@Override
	protected void initializeUI() {
		super.initializeUI();
		medsList = (LinearLayout) findViewById(android.R.id.list);
		boolean fromSplash = getIntent().getBooleanExtra("fromSplash", false);
		// The back button shows only when the activity is opened with fromSplash set.
		UIToolkit.setNotGone(this, R.id.button_back, fromSplash);
	}
	
	@Override
	protected void initializeApplication() {
		super.initializeApplication();
		loadMeds();
	}
	
	/** One row per medication: the checkbox enables it, the name opens the edit dialog. */
	private void loadMeds() {
		// Existing rows are cleared first, so reloading after a change does not add duplicates.
		medsList.removeAllViews();
		LayoutInflater inflater = getLayoutInflater();
		Cursor cursor = Database.getDatabase().query("meds", new String[] {"_id", "name", "enabled"}, null, null, null, null, "_id");
		
		while (cursor.moveToNext()) {
			final String id = cursor.getString(0);
			final String name = cursor.getString(1);
			View row = inflater.inflate(R.layout.medicine_row, medsList, false);
			
			TextView nameView = (TextView) row.findViewById(R.id.medicine_name);
			nameView.setText(name);
			nameView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { showMedDialog(id, name); }
			});
			
			CheckBox enabledBox = (CheckBox) row.findViewById(android.R.id.checkbox);
			enabledBox.setChecked(cursor.getInt(2) == 1);
			// The listener is attached after the initial setChecked, so filling the row does not
			// write to the database.
			enabledBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton button, boolean isChecked) {
					ContentValues values = new ContentValues();
					values.put("enabled", isChecked ? 1 : 0);
					updateMed(id, values);
					// Only the user meds are refreshed here. The list is not rebuilt, because this
					// row already shows the new state.
					UserManager.updateUserMeds();
				}
			});
			
			medsList.addView(row);
		}
		
		cursor.close();
	}
	
	/**
	 * A null id makes saveMed insert instead of update.
	 */
	public void addMedClicked(View view) { showMedDialog(null, ""); }
	
	public void backClicked(View view) {
		startActivity(new Intent(this, MainActivityCore.getTargetClass()));
		finish();
	}
	
	/**
	 * A null id adds a new medication; an existing one can also be removed. An empty name is
	 * refused with a toast and the dialog stays open.
	 */
	private void showMedDialog(final String id, String name) {
		View content = getLayoutInflater().inflate(R.layout.medicine_dialog, null);
		final EditText nameInput = (EditText) content.findViewById(R.id.meds_dialog_name);
		nameInput.setText(name);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
			.setTitle(R.string.meds_dialog_title)
			.setView(content)
			.setPositiveButton(R.string.button_save, null)
			.setNegativeButton(R.string.button_cancel, null);
		
		// The delete button appears only for an existing med. The confirmation text uses the name
		// currently typed in the field.
		if (id != null) builder.setNeutralButton(R.string.button_delete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) { confirmRemoval(id, nameInput.getText().toString()); }
		});
		
		final AlertDialog dialog = builder.create();
		dialog.show();
		// The save listener is replaced after show, because getButton returns the button only
		// then. A null listener on the builder would close the dialog on every click, even when
		// the name is refused.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name is trimmed first, so an input of only spaces counts as empty and is
				// refused.
				if (saveMed(id, nameInput.getText().toString().trim())) dialog.dismiss();
			}
		});
	}
	
	private boolean saveMed(String id, String name) {
		if (Toolkit.valueIsEmpty(name)) {
			Notifier.showToast(this, R.string.meds_empty_name_error);
			return false;
		}
		
		ContentValues values = new ContentValues();
		values.put("name", name);
		
		if (id == null) {
			// New meds start enabled, so they appear right away in the entry dialogs.
			values.put("enabled", 1);
			Database.getDatabase().insert("meds", null, values);
		}
		else updateMed(id, values);
		
		medsChanged();
		return true;
	}
	
	private void updateMed(String id, ContentValues values) {
		Database.getDatabase().update("meds", values, "_id = ?", new String[] {id});
	}
	
	private void confirmRemoval(String id, String name) {
		String text = getString(R.string.meds_dialog_removal, name);
		ConfirmationDialog.showNewInstance(this, R.string.meds_dialog_title, text, REMOVE_TAG + id);
	}
	
	@Override
	public void confirmationReceived(String id) {
		if (id != null && id.startsWith(REMOVE_TAG)) {
			// The prefix is cut off to get the id, for example "removeMed:3" gives "3".
			Database.getDatabase().delete("meds", "_id = ?", new String[] {id.substring(REMOVE_TAG.length())});
			medsChanged();
		}
		else super.confirmationReceived(id);
	}
	
	/** The entry dialogs read the medications through UserMeds, so it is reloaded with the list. */
	private void medsChanged() {
		// The user meds are reloaded before the list is rebuilt from the table.
		UserManager.updateUserMeds();
		loadMeds();
	}
}
