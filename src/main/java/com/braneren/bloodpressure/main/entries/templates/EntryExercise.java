/*
 * Holds one exercise entry: a duration and two ids, for intensity and exercise type. It is loaded
 * from a cursor, shown as two list rows, edited in a dialog with two spinners, and written back to
 * the parameter and modifier columns. The ids are values from the exercise id arrays, not spinner
 * positions, and ModifierAdapter translates between them in both directions.
 */
package com.braneren.bloodpressure.main.entries.templates;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.database.DbCol;
import com.braneren.bloodpressure.main.entries.Entry;
import com.braneren.bloodpressure.main.entries.adapters.ModifierAdapter;
import com.braneren.toolkit.UIToolkit;

/**
 * Exercise entry: type, duration in minutes and intensity. Stored as parameter1 = duration,
 * modifier1 = intensity id, modifier2 = type id, the columns the export reads.
 */
public class EntryExercise extends Entry {
	private static final long serialVersionUID = -5126066400356016674L;
	
	/**
	 * UNDEFINED (-1) marks a value that is unset.
	 */
	private float duration = UNDEFINED;
	/**
	 * Intensity and type hold values from R.array.exercise_intensity_ids and
	 * R.array.exercise_type_ids.
	 */
	private int intensity = UNDEFINED;
	private int exerciseType = UNDEFINED;
	
	private static final int[] SPINNER_IDS = { R.id.entry_type, R.id.entry_intensity };
	@Override
	public int[] getSpinnerIds() { return SPINNER_IDS; }
	
	public EntryExercise() { }
	/**
	 * The base constructor reads the common columns first, and then the exercise columns are
	 * added.
	 */
	public EntryExercise(Cursor cursor) {
		super(cursor);
		loadAdditionalValues(cursor);
	}
	
	private void loadAdditionalValues(Cursor cursor) {
		// Column 4 holds the duration, 7 the intensity and 8 the type.
		duration = getCursorFloat(cursor, DbCol.E_PARAM1);
		intensity = getCursorInt(cursor, DbCol.E_MOD1);
		exerciseType = getCursorInt(cursor, DbCol.E_MOD2);
	}
	
	@Override
	public int getEntryType() { return ID_EXERCISE; }
	@Override
	public int getDrawable(boolean icon) { return icon? R.drawable.act_phy_act_list : R.drawable.act_phy_act; }
	@Override
	public int getEntryNameRes(boolean shortName) { return shortName? R.string.entry_exercise_short : R.string.entry_exercise; }
	@Override
	public int getDialogLayoutResource() { return R.layout.entry_dialog_exercise; }
	
	@Override
	protected void setRowValues(LinearLayout dataRows, Context context) {
		// Asks for exactly two rows, one for type with duration and one for intensity.
		adjustEntryRowsCount(dataRows, context, 2);
		
		// Row 0 shows the type with the duration, for example "Walking  30 min"; row 1 the
		// intensity.
		String durationPreview = "";
		if (duration != UNDEFINED)
			durationPreview = UIToolkit.getShortFormattedDecimal(duration) + " " + context.getString(R.string.entry_physical_duration_unit);
		
		// An id missing from the array, such as UNDEFINED, gives an empty label rather than an
		// exception.
		String type = ModifierAdapter.getStringLabel(context, exerciseType, R.array.exercise_type, R.array.exercise_type_ids);
		fillRow(dataRows, 0, type, durationPreview);
		
		String intensityLabel = ModifierAdapter.getStringLabel(context, intensity, R.array.exercise_intensity, R.array.exercise_intensity_ids);
		fillRow(dataRows, 1, intensityLabel);
	}
	
	@Override
	public void adjustDialogViews(View dialog) {
		// An unset duration leaves the field empty, so the dialog does not show -1.
		if (duration != UNDEFINED)
			UIToolkit.setText(dialog, R.id.entry_duration, duration);
		
		initializeSelection(dialog, R.id.entry_type, R.array.exercise_type, R.array.exercise_type_ids, exerciseType);
		initializeSelection(dialog, R.id.entry_intensity, R.array.exercise_intensity, R.array.exercise_intensity_ids, intensity);
	}
	
	private void initializeSelection(View dialog, int spinnerId, int labels, int ids, int selectedId) {
		Spinner spinner = (Spinner) dialog.findViewById(spinnerId);
		// The adapter reports id values as item ids, so the selection maps back to stored values.
		ModifierAdapter adapter = new ModifierAdapter(labels, ids, dialog.getContext());
		spinner.setAdapter(adapter);
		// For an unset id of -1, getPositionFromId falls back to position 0, so a new entry starts
		// on the first option.
		spinner.setSelection(adapter.getPositionFromId(selectedId));
	}
	
	@Override
	public void updateEntryValues(View dialog) {
		// Values are read from the dialog into the fields, which appendEntryCV then writes out.
		duration = UIToolkit.getFloat(dialog, R.id.entry_duration);
		intensity = getSelection(dialog, R.id.entry_intensity);
		exerciseType = getSelection(dialog, R.id.entry_type);
	}
	
	@Override
	protected void appendEntryCV(ContentValues values) {
		putFloat(values, "parameter1", duration);
		// The modifier columns are the ones loadAdditionalValues reads back with getCursorInt.
		putFloat(values, "modifier1", intensity);
		putFloat(values, "modifier2", exerciseType);
	}
}
