/*
 * Weight entry with a single float, read from E_PARAM1 and saved as parameter1 together with the
 * user's current weight unit id. Row 0 shows the weight with its unit, or "-" when it is unset.
 * The dialog shows the unit label and, if set, the value; updateEntryValues reads the value back
 * before appendEntryCV writes it.
 */
package com.braneren.bloodpressure.main.entries.templates;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.LinearLayout;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.database.DbCol;
import com.braneren.bloodpressure.main.entries.Entry;
import com.braneren.bloodpressure.user.UserManager;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UIToolkit;

public class EntryWeight extends Entry {
	private static final long serialVersionUID = -5126066400356016674L;
	private float weight = UNDEFINED;
	
	public EntryWeight() { }
	public EntryWeight(Cursor cursor) {
		super(cursor);
		loadAdditionalValues(cursor);
	}
	
	private void loadAdditionalValues(Cursor cursor) {
		super.loadValuesFromCursor(cursor);
		weight = getCursorFloat(cursor, DbCol.E_PARAM1);
	}
	
	@Override
	public int getEntryType() { return ID_WEIGHT; }
	@Override
	public int getDrawable(boolean icon) { return icon? R.drawable.act_weight_list : R.drawable.act_weight; }
	@Override
	public int getEntryNameRes(boolean shortName) { return R.string.entry_weight; }
	@Override
	public int getDialogLayoutResource() { return R.layout.entry_dialog_weight; }
	
	@Override
	protected void setRowValues(LinearLayout dataRows, Context context) {
		super.setRowValues(dataRows, context);
		String weightPreview = "-";
		
		if (weight != UNDEFINED) {
			weightPreview = Toolkit.getFormattedWeightWithUnit(weight);
		}
		
		fillRow(dataRows, 0, weightPreview);
	}
    
    @Override
    public void adjustDialogViews(View dialog) {
    	// The unit label is set every time, but the value only when one exists, so a new entry
    	// opens with the field as laid out.
    	String unitPreview = UserManager.getWeightUnitLabel();
    	UIToolkit.setText(dialog, R.id.entry_weight_unit, unitPreview);
    	
    	if (weight != UNDEFINED)
    		UIToolkit.setText(dialog, R.id.entry_weight, weight);
    }
    
    @Override
    public void updateEntryValues(View dialog) {
    	weight = UIToolkit.getFloat(dialog, R.id.entry_weight);
    }
    
    @Override
    protected void appendEntryCV(ContentValues values) {
    	// Values above 300 are capped both in the saved data and in the field, so 350 becomes 300.
    	// No lower bound is checked here.
    	weight = Math.min(weight, 300.0f);
    	putFloat(values, "parameter1", weight);
    	// The unit id is stored with each value, so the number stays tied to the unit in effect
    	// when it was saved.
    	values.put("weightunit", UserManager.getWeightUnitID());
    }
}
