package com.braneren.bloodpressure.main.entries.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.database.Database;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UIToolkit;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * Medication rows of the medication entry dialog, and the selection string kept in the medids
 * column: "id:value" pairs joined by ";", for example "3:1;7:0.5". A pair without ":" has an empty
 * value, so a plain "3;7" selects two meds.
 */
public class EntryMedsManager {
	private static final String PAIR_SEPARATOR = ";";
	private static final String VALUE_SEPARATOR = ":";
	
	/**
	 * Selected med id to its value; checkbox changes keep it current.
	 */
	private LinkedHashMap<String, String> selection = new LinkedHashMap<String, String>();
	private boolean isTemplate;
	private LinearLayout container;
	
	public EntryMedsManager(String selectedMedIds, boolean isTemplate) {
		parseSelectedMeds(selectedMedIds, new Vector<String>(), selection);
		this.isTemplate = isTemplate;
	}
	
	/**
	 * Adds one row per med to container. The row tag is the med id.
	 */
	public void initializeViews(View dialog, LinearLayout container) {
		this.container = container;
		LayoutInflater layoutInflater = LayoutInflater.from(dialog.getContext());
		Cursor cursor = getMedsCursor();
		
		while (cursor.moveToNext()) {
			final View row = layoutInflater.inflate(R.layout.entry_dialog_meds_row, container, false);
			final String id = cursor.getString(0);
			row.setTag(id);
			UIToolkit.setText(row, R.id.entry_med_name, cursor.getString(1));
			
			CheckBox checkBox = (CheckBox) row.findViewById(R.id.entry_med_checkbox);
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) selection.put(id, UIToolkit.getText(row, R.id.entry_med_value));
					else selection.remove(id);
				}
			});
			container.addView(row);
		}
		
		cursor.close();
		updateCheckboxes();
	}
	
	/**
	 * A template lists the active meds. A stored entry also lists the meds it holds, even ones
	 * disabled since.
	 */
	private Cursor getMedsCursor() {
		String condition = "enabled = 1";
		String[] ids = selection.keySet().toArray(new String[0]);
		
		if (isTemplate || ids.length == 0) ids = null;
		else condition += " OR _id IN (" + TextUtils.join(",", Collections.nCopies(ids.length, "?")) + ")";
		
		return Database.getDatabase().query("meds", new String[]{ "_id", "name" }, condition, ids, null, null, "_id");
	}
	
	/**
	 * The checked rows with their values, as a selection string; empty when none is checked.
	 */
	public String getSelectedMeds() {
		Vector<String> pairs = new Vector<String>();
		selection.clear();
		
		for (int i = 0; i < container.getChildCount(); i++) {
			View row = container.getChildAt(i);
			CheckBox checkBox = (CheckBox) row.findViewById(R.id.entry_med_checkbox);
			
			if (checkBox.isChecked()) {
				String id = (String) row.getTag();
				String value = UIToolkit.getText(row, R.id.entry_med_value);
				selection.put(id, value);
				pairs.add(id + VALUE_SEPARATOR + value);
			}
		}
		
		return TextUtils.join(PAIR_SEPARATOR, pairs);
	}
	
	/**
	 * Sets every row from the held selection. The value is written before the check, so the
	 * checkbox listener keeps it.
	 */
	public void updateCheckboxes() {
		for (int i = 0; i < container.getChildCount(); i++) {
			View row = container.getChildAt(i);
			String id = (String) row.getTag();
			boolean selected = selection.containsKey(id);
			
			if (selected) UIToolkit.setText(row, R.id.entry_med_value, selection.get(id));
			CheckBox checkBox = (CheckBox) row.findViewById(R.id.entry_med_checkbox);
			checkBox.setChecked(selected);
		}
	}
	
	/**
	 * Med name to value, in the order of the selection.
	 */
	public static LinkedHashMap<String, String> getMedsAndValuesForIds(String selectedMedIds) {
		Vector<String> ids = new Vector<String>();
		HashMap<String, String> values = new HashMap<String, String>();
		parseSelectedMeds(selectedMedIds, ids, values);
		Vector<String> names = getMedNames(ids, null);
		
		LinkedHashMap<String, String> meds = new LinkedHashMap<String, String>();
		for (int i = 0; i < ids.size(); i++) meds.put(names.get(i), values.get(ids.get(i)));
		return meds;
	}
	
	public static void parseSelectedMeds(String medIds, Vector<String> outIds, HashMap<String, String> outValues) {
		if (Toolkit.valueIsEmpty(medIds)) return;
		
		for (String pair : medIds.split(PAIR_SEPARATOR)) {
			String[] idAndValue = pair.split(VALUE_SEPARATOR, 2);
			outIds.add(idAndValue[0]);
			outValues.put(idAndValue[0], (idAndValue.length > 1) ? idAndValue[1] : "");
		}
	}
	
	/**
	 * Names in the order of ids; a med no longer in the table gives an empty name. A null database
	 * means the app's own.
	 */
	public static Vector<String> getMedNames(Vector<String> ids, SQLiteDatabase database) {
		if (database == null) database = Database.getDatabase();
		Vector<String> names = new Vector<String>(ids.size());
		
		for (String id : ids) {
			Cursor cursor = database.query("meds", new String[]{ "name" }, "_id = ?", new String[]{ id }, null, null, null);
			names.add(cursor.moveToFirst() ? cursor.getString(0) : "");
			cursor.close();
		}
		
		return names;
	}
}
