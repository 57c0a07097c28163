/*
 * Blood pressure entry holding systolic, diastolic and pulse as floats, plus measurement location
 * and position ids, stored as parameter1–3 and modifier1–2. setRowValues shows the reading and
 * pulse in row 0 with a range icon from PressureRanges, and the location and position labels in
 * row 1. The dialog is filled from the fields, and each spinner gets a ModifierAdapter whose
 * listener writes the chosen id back. updateEntryValues then rereads every input before
 * appendEntryCV checks and clamps the values. Location and position are also kept in
 * SharedPreferences as defaults for new entries.
 */
package com.braneren.bloodpressure.main.entries.templates;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.database.DbCol;
import com.braneren.bloodpressure.exceptions.EntryException;
import com.braneren.bloodpressure.main.entries.Entry;
import com.braneren.bloodpressure.main.entries.adapters.ModifierAdapter;
import com.braneren.bloodpressure.user.UserManager;
import com.braneren.bloodpressure.user.ranges.PressureRanges;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UIToolkit;

public class EntryPressure extends Entry {
	private static final long serialVersionUID = -5126066400356016674L;
	
	/**
	 * UNDEFINED (-1) marks a value that is unset. Every check below compares exactly against it.
	 */
	private float systolic = UNDEFINED;
	private float diastolic = UNDEFINED;
	private float pulse = UNDEFINED;
	private int measureLocation = UNDEFINED;
	private int measurePosition = UNDEFINED;
    
    private static final String KEY_MEASURE_LOCATION = "defaultMeasureLocation";
    private static final String KEY_MEASURE_POSITION = "defaultMeasurePosition";
	/**
	 * Returned from getEntryRowTextStyleRes, replacing the base class's style resources for this
	 * entry's rows.
	 */
	private static final int[] PRESSURE_TEXT_STYLE_RES = {R.dimen.entry_row_big, R.dimen.entry_row_small, R.color.gray_medium};
	/**
	 * Exposed through getSpinnerIds so the base class can reach both modifier spinners.
	 */
	private static final int[] SPINNER_IDS = { R.id.entry_location, R.id.entry_position };
	@Override
	public int[] getSpinnerIds() { return SPINNER_IDS; }
	
	public EntryPressure() { }
	public EntryPressure(Cursor cursor) {
		super(cursor);
		loadAdditionalValues(cursor);
	}
	
	private void loadAdditionalValues(Cursor cursor) {
		super.loadValuesFromCursor(cursor);
		systolic = getCursorFloat(cursor, DbCol.E_PARAM1);
		diastolic = getCursorFloat(cursor, DbCol.E_PARAM2);
		pulse = getCursorFloat(cursor, DbCol.E_PARAM3);
		measureLocation = getCursorInt(cursor, DbCol.E_MOD1);
		measurePosition = getCursorInt(cursor, DbCol.E_MOD2);
	}
	
	@Override
	public int getEntryType() { return ID_PRESSURE; }
	@Override
	public int getDrawable(boolean icon) { return icon? R.drawable.act_blood_list : R.drawable.act_blood; }
	@Override
	public int getEntryNameRes(boolean shortName) { return R.string.entry_pressure; }
	@Override
	public int getDialogLayoutResource() { return R.layout.entry_dialog_pressure; }
	@Override
	protected int[] getEntryRowTextStyleRes() { return PRESSURE_TEXT_STYLE_RES; }
	
	@Override
	protected void setRowValues(LinearLayout dataRows, Context context) {
		// There are always two rows: the reading, then the modifier labels; row 1 may hold an
		// empty string.
		adjustEntryRowsCount(dataRows, context, 2);
		
		String primary = getPressureValue();
		// The pulse is appended only when set, giving "<systolic>/<diastolic> P <pulse>";
		// otherwise the row holds only the pressure pair.
		if (pulse != UNDEFINED) {
			String pulsePreview = UIToolkit.getShortFormattedDecimal(pulse);
			primary = String.format(Toolkit.getLocale(), "%s P %s", primary, pulsePreview);
		}
		Drawable icon = getPressureDrawable(context);
		fillRow(dataRows, 0, primary, icon);
		
		String primaryModifier = "";
		
		// Both set gives "location, position". Only one set gives that label alone, and neither
		// gives an empty row.
		if (measureLocation != UNDEFINED) {
			primaryModifier = getMeasureLocation(context);
		}
		
		if (measurePosition != UNDEFINED) {
			if (Toolkit.valueNotEmpty(primaryModifier))
				primaryModifier += ", ";
			
			primaryModifier += getMeasurePosition(context);
		}
		
		fillRow(dataRows, 1, primaryModifier, "");
	}
	
	private String getMeasureLocation(Context context) {
		// The stored id is mapped to a label through the parallel ids and labels arrays, so ids
		// need not equal array positions.
		return ModifierAdapter.getStringLabel(context, measureLocation, R.array.measure_location, R.array.measure_location_ids);
	}
	
	private String getMeasurePosition(Context context) {
		return ModifierAdapter.getStringLabel(context, measurePosition, R.array.measure_position, R.array.measure_position_ids);
	}
	
	private Drawable getPressureDrawable(Context context) {
		// The icon depends only on the range that PressureRanges picks from systolic and
		// diastolic.
		int range = PressureRanges.getRange(systolic, diastolic);
		int drawable = PressureRanges.getIconForRange(range);
		Resources resources = context.getResources();
		return resources.getDrawable(drawable);
	}
	
	private String getPressureValue() {
		// Unset values show as "-", so with only systolic set the text is "<systolic>/-".
		String systolicPreview = "-";
		if (systolic != UNDEFINED) systolicPreview = UIToolkit.getShortFormattedDecimal(systolic);
		
		String diastolicPreview = "-";
		if (diastolic != UNDEFINED) diastolicPreview = UIToolkit.getShortFormattedDecimal(diastolic);
		
		return String.format(Toolkit.getLocale(), "%s/%s", systolicPreview, diastolicPreview);
	}
    
    @Override
    public void adjustDialogViews(View dialog) {
    	if (systolic != UNDEFINED)
    		UIToolkit.setText(dialog, R.id.entry_systolic, systolic);
    	
    	if (diastolic != UNDEFINED)
    		UIToolkit.setText(dialog, R.id.entry_diastolic, diastolic);
    	
    	if (pulse != UNDEFINED)
    		UIToolkit.setText(dialog, R.id.entry_pulse, pulse);
    	
    	initializeModifierSelection(dialog, true);
    	initializeModifierSelection(dialog, false);
    }
    
    private void initializeModifierSelection(View dialog, boolean location) {
    	// One method serves both spinners; the flag picks the view, the arrays and the field that
    	// is read and written.
    	Spinner spinner = (Spinner) dialog.findViewById(location? R.id.entry_location : R.id.entry_position);
    	ModifierAdapter adapter = getModifierAdapter(dialog, location);
    	spinner.setAdapter(adapter);
    	setSpinnerSelection(spinner, adapter, location);
    	setOnClickUpdate(spinner, location);
    }
    
    private ModifierAdapter getModifierAdapter(View dialog, boolean location) {
    	Context context = dialog.getContext();
		int labels = location? R.array.measure_location : R.array.measure_position;
		int ids = location? R.array.measure_location_ids : R.array.measure_position_ids;
		
		return new ModifierAdapter(labels, ids, context);
    }
    
    private void setSpinnerSelection(Spinner spinner, ModifierAdapter adapter, boolean location) {
    	int id = location? measureLocation : measurePosition;
    	// The stored value is an id, not a position, so the adapter translates it before
    	// selecting.
    	int selectionPosition = adapter.getPositionFromId(id);
    	
    	spinner.setSelection(selectionPosition);
    }
    
    private void setOnClickUpdate(Spinner spinner, final boolean location) {
    	spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The listener stores the adapter's item id, the same kind of value
				// getPositionFromId expects when the dialog reopens.
				if (location) measureLocation = (int) id;
				else measurePosition = (int) id;
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) { }
    	});
    }
    
    @Override
    public void updateEntryValues(View dialog) {
    	systolic = UIToolkit.getFloat(dialog, R.id.entry_systolic);
    	diastolic = UIToolkit.getFloat(dialog, R.id.entry_diastolic);
    	pulse = UIToolkit.getFloat(dialog, R.id.entry_pulse);
    	// The modifiers are read from the spinners again here, so the saved values match what is
    	// on screen.
    	measureLocation = getSelection(dialog, R.id.entry_location);
    	measurePosition = getSelection(dialog, R.id.entry_position);
    }
    
    @Override
    protected void appendEntryCV(ContentValues values) throws EntryException {
    	// Both pressures must be positive, so an unset or zero value fails. Diastolic above
    	// systolic is rejected, while equal values pass.
    	boolean valueNotEmpty = systolic > 0 && diastolic > 0;
    	if (!valueNotEmpty) throw new EntryException(R.string.entry_error_pressure_empty);
    	
    	if (diastolic > systolic) throw new EntryException(R.string.entry_error_pressure_incorrect);
    	
    	// Clamping runs after validation and also overwrites the fields, so systolic 620 is saved
    	// and kept as 500. An unset pulse stays at its smaller unset value because min keeps it.
    	systolic = Math.min(systolic, 500.0f);
    	diastolic = Math.min(diastolic, 500.0f);
    	pulse = Math.min(pulse, 400.0f);
    	
    	putFloat(values, "parameter1", systolic);
    	putFloat(values, "parameter2", diastolic);
    	putFloat(values, "parameter3", pulse);
    	putFloat(values, "modifier1", measureLocation);
    	putFloat(values, "modifier2", measurePosition);
    }
    
    @Override
    public void storeCachedTemplate(Context context) {
    	// commit writes the two defaults synchronously before returning.
    	SharedPreferences prefs = UserManager.getPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(KEY_MEASURE_LOCATION, measureLocation);
		editor.putInt(KEY_MEASURE_POSITION, measurePosition);
		editor.commit();
    }
    
    @Override
    public void restoreCachedTemplate(Context context) {
    	SharedPreferences prefs = UserManager.getPreferences(context);
		
		// If no default was ever stored, the fields fall back to UNDEFINED and stay unset.
		measureLocation = prefs.getInt(KEY_MEASURE_LOCATION, UNDEFINED);
		measurePosition = prefs.getInt(KEY_MEASURE_POSITION, UNDEFINED);
    }
}
