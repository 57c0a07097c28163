/*
 * Medication entry whose only data is a string of selected medication ids, read from the E_MEDID
 * column and saved under "medids". For list rows, EntryMedsManager resolves the ids into
 * name/value pairs and one row is filled per pair. adjustDialogViews builds an EntryMedsManager
 * and stores it as the tag of the dialog_content layout. updateEntryValues and updateCheckboxes
 * later take it from that tag, so adjustDialogViews has to run before them.
 */
package com.braneren.bloodpressure.main.entries.templates;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.database.DbCol;
import com.braneren.bloodpressure.exceptions.EntryException;
import com.braneren.bloodpressure.main.entries.Entry;
import com.braneren.bloodpressure.main.entries.adapters.EntryMedsManager;
import com.braneren.bloodpressure.user.UserManager;
import com.braneren.toolkit.Toolkit;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class EntryMedication extends Entry {
	private static final long serialVersionUID = -5126066400356016674L;
	/**
	 * Empty means nothing is selected: setRowValues then fills no rows, and appendEntryCV refuses
	 * to save.
	 */
	private String selectedMedIds = "";
	
	public EntryMedication() { }
	public EntryMedication(Cursor cursor) {
		super(cursor);
		loadAdditionalValues(cursor);
	}
	
	/**
	 * Reads the base columns through the superclass, then the medication id string.
	 */
	private void loadAdditionalValues(Cursor cursor) {
		super.loadValuesFromCursor(cursor);
		selectedMedIds = cursor.getString(DbCol.E_MEDID);
	}
	
	@Override
	public int getEntryType() { return ID_MEDS; }
	@Override
	public int getDrawable(boolean icon) { return icon? R.drawable.act_pills_list : R.drawable.act_pills; }
	@Override
	public int getEntryNameRes(boolean shortName) { return R.string.entry_meds; }
	@Override
	public int getDialogLayoutResource() { return R.layout.entry_dialog_meds; }
	
	@Override
	protected void setRowValues(LinearLayout dataRows, Context context) {
		// The row count is set to the map size before filling, so there is exactly one row per
		// medication. The LinkedHashMap keeps the manager's order, so with two medications, the
		// first returned goes to row 0 and the second to row 1.
		if (Toolkit.valueNotEmpty(selectedMedIds)) {
			LinkedHashMap<String, String> meds = EntryMedsManager.getMedsAndValuesForIds(selectedMedIds);
			int index = 0;
			
			adjustEntryRowsCount(dataRows, context, meds.size());
			
			Set<Map.Entry<String, String>> medsSet = meds.entrySet();
			for (Map.Entry<String, String> medPair : medsSet) {
				String name = medPair.getKey();
				String value = medPair.getValue();
				fillRow(dataRows, index++, name, value);
			}
		}
	}
	
    @Override
    public void adjustDialogStub(View dialog, ViewStub stub) {
    	// Pads the icon 8 pixels at the top and removes the arrow view from the content row. The
    	// stub is then placed in column 1 spanning two columns at full width, so the medication
    	// list fills the rest of the row.
    	View iconView = dialog.findViewById(R.id.entry_image);
    	iconView.setPadding(0, 8, 0,0);
    	
    	TableRow contentRow = (TableRow) dialog.findViewById(R.id.entry_content_row);
    	View iconArrow = contentRow.findViewById(R.id.entry_image_arrow);
    	contentRow.removeView(iconArrow);
    	
    	TableRow.LayoutParams layout = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
    	layout.column = 1;
    	layout.span = 2;
    	stub.setLayoutParams(layout);
    }
    
    @Override
    public void adjustDialogViews(View dialog) {
    	// The manager is kept as the layout's tag so later calls reach the same instance and its
    	// selection state.
    	EntryMedsManager adapter = new EntryMedsManager(selectedMedIds, isTemplate);
    	LinearLayout stub = (LinearLayout) dialog.findViewById(R.id.dialog_content);
		adapter.initializeViews(dialog, stub);
		stub.setTag(adapter);
    }
    
    @Override
    public void updateEntryValues(View dialog) {
    	LinearLayout stub = (LinearLayout) dialog.findViewById(R.id.dialog_content);
		EntryMedsManager adapter = (EntryMedsManager) stub.getTag();
		// The current selection is copied back from the manager, replacing whatever ids the entry
		// held before.
		selectedMedIds = adapter.getSelectedMeds();
    }
    
    @Override
    protected void appendEntryCV(ContentValues values) throws EntryException {
    	// Throws before anything is put, so an empty selection never reaches the ContentValues.
    	if (Toolkit.valueIsEmpty(selectedMedIds)) throw new EntryException(R.string.entry_error_meds_empty);
    	values.put("medids", selectedMedIds);
    }
    
    @Override
    public void restoreCachedTemplate(Context context) {
    	// A template takes the default medication selection from UserManager rather than from
    	// SharedPreferences.
    	selectedMedIds = UserManager.getDefaultMedsSelection();
    }
    
    @Override
    public void updateCheckboxes(View dialog) {
    	try {
	    	LinearLayout stub = (LinearLayout) dialog.findViewById(R.id.dialog_content);
			EntryMedsManager adapter = (EntryMedsManager) stub.getTag();
			adapter.updateCheckboxes();
    	} catch(Exception exc) { }
    }
}
