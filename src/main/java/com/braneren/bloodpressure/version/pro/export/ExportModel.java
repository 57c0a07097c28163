/*
 * Turns an entry cursor into rows for an ExportWriter. The base class lays out the columns for the
 * enabled types. This class adds id-to-label maps for the pressure and exercise selection columns,
 * loaded only when those types are enabled. For each cursor row it writes date, time and type
 * label into columns 0 to 2, then the type's own values from that type's offset in typeOffset.
 * exportDataTo is called once after construction; it stores the writer, sizes its cache, writes
 * the header row and walks the cursor.
 */
package com.braneren.bloodpressure.version.pro.export;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.util.SparseArray;

import com.braneren.bloodpressure.database.DbCol;
import com.braneren.bloodpressure.main.entries.EntryToolkit;
import com.braneren.bloodpressure.main.entries.EntryTypeAdapter;
import com.braneren.bloodpressure.main.entries.adapters.EntryMedsManager;
import com.braneren.bloodpressure.user.ranges.PressureRanges;
import com.braneren.bloodpressure.version.pro.export.writer.ExportWriter;
import com.braneren.bloodpressurepro.R;

import java.util.HashMap;
import java.util.Vector;

public class ExportModel extends ExportModelCore
{	
	/**
	 * Read row by row but not closed here; the caller closes it.
	 */
	private Cursor cursor;
	
	private ExportWriter writer;
	
	/**ARRAYS**/
	
	private SparseArray<String> pressureLocation;
	private SparseArray<String> pressurePosition;
	private SparseArray<String> exerciseType;
	private SparseArray<String> exerciseIntensity;
	
	public ExportModel(Context context, Cursor cursor, boolean[] filterState)
	{
		super(context, filterState);
		this.cursor = cursor;
    	loadResources(filterState);
	}
	
	/**
	 * Maps for a disabled type are not loaded and stay null. context is already set because the
	 * base constructor runs before this call.
	 */
	private void loadResources(boolean[] filterState)
	{
		int pressureIdPosition = EntryTypeAdapter.getPositionFromId(EntryToolkit.ID_PRESSURE);
		
		if (filterState[pressureIdPosition])
		{
			pressureLocation = loadOptionLabels(R.array.measure_location_ids, R.array.measure_location);
			pressurePosition = loadOptionLabels(R.array.measure_position_ids, R.array.measure_position);
		}
		
		int exerciseIdPosition = EntryTypeAdapter.getPositionFromId(EntryToolkit.ID_EXERCISE);
		
		if (filterState[exerciseIdPosition])
		{
			exerciseType = loadOptionLabels(R.array.exercise_type_ids, R.array.exercise_type);
			exerciseIntensity = loadOptionLabels(R.array.exercise_intensity_ids, R.array.exercise_intensity);
		}
	}
	
	/**
	 * Pairs each id with the label at the same index; for example ids {3, 7} with labels {a, b}
	 * map 3 to a and 7 to b. The label array must be at least as long as the id array.
	 */
	private SparseArray<String> loadOptionLabels(int idsResource, int labelResource)
    {
    	Resources resources = context.getResources();
    	
		int[] ids = resources.getIntArray(idsResource);
		String[] labels = resources.getStringArray(labelResource);
		
		int count = ids.length;
		
		SparseArray<String> optionLabels = new SparseArray<String>(count);
		
		for (int i=0; i < count; i++)
		{
			int id = ids[i];
			String label = labels[i];
			
			optionLabels.put(id, label);
		}
		
		return optionLabels;
    }

	public void exportDataTo(ExportWriter writer)
	{
		this.writer = writer;
		
		writer.initCache(totalColumnCount);
		writer.writeLabels(columnLabels);
		
		while (cursor.moveToNext()) exportDataRow();
	}
	
	private void exportDataRow()
	{
		// The type is read first because it selects both the type label and the column block to
		// fill.
		int type = cursor.getInt(DbCol.E_TYPE);
		
		initExportRow(type);
		fillExportRow(type);
		
		// writeLine ends the row after the fixed and type-specific cells are written.
		writer.writeLine();
	}
	
	private void initExportRow(int type)
	{
		writer.writeText(0, cursor.getString(DbCol.E_DATE));
		writer.writeText(1, cursor.getString(DbCol.E_TIME));
		writer.writeText(2, EntryTypeAdapter.getResourceForId(type, context));
	}
	
	private void fillExportRow(int type)
	{
		// The offset is the first column of this type's block; with only pressure and weight
		// enabled, pressure starts at 3 and weight at 9.
		int position = typeOffset.get(type);
		
		// A type outside these five cases gets nothing past column 2.
		switch (type)
		{
			case EntryToolkit.ID_PRESSURE :
				fillPressureRow(position);
				break;
				
			case EntryToolkit.ID_MEDS :
				fillMedsRow(position);
				break;
			
			case EntryToolkit.ID_WEIGHT :
				fillWeightRow(position);
				break;
			
			case EntryToolkit.ID_NOTE :
				fillNoteRow(position);
				break;
			
			case EntryToolkit.ID_EXERCISE :
				fillExerciseRow(position);
				break;
		}
	}
	
	/**
	 * Six cells in the header order: systolic, diastolic, pulse, range label, location, position.
	 */
	private void fillPressureRow(int position)
	{
		writer.writeFloat(position++, cursor, DbCol.E_PARAM1);
		writer.writeFloat(position++, cursor, DbCol.E_PARAM2);
		writer.writeFloat(position++, cursor, DbCol.E_PARAM3);
		writer.writeText(position++, getPressureRangeLabel());
		writer.writeSelection(position++, cursor, DbCol.E_MOD1, pressureLocation);
		writer.writeSelection(position++, cursor, DbCol.E_MOD2, pressurePosition);
	}
	
	/**
	 * The range comes from the systolic and diastolic pair of the current row.
	 */
	private String getPressureRangeLabel()
	{
		float systolic = cursor.getFloat(DbCol.E_PARAM1);
		float diastolic = cursor.getFloat(DbCol.E_PARAM2);
		
		int range = PressureRanges.getRange(systolic, diastolic);
		return PressureRanges.getLongLabelForRange(range);
	}
	
	private void fillMedsRow(int position)
	{
		String medIds = cursor.getString(DbCol.E_MEDID);
		
		Vector<String> selectedMeds = new Vector<String>();
		HashMap<String, String> medValues = new HashMap<String, String>();
		
		EntryMedsManager.parseSelectedMeds(medIds, selectedMeds, medValues);
		
		// Names are read by index, so they line up with the order of selectedMeds.
		Vector<String> medNames = EntryMedsManager.getMedNames(selectedMeds, null);
		
		int count = selectedMeds.size();
		
		for (int i=0; i < count; i++)
		{
			String id = selectedMeds.get(i);
			String name = medNames.get(i);
			String value = medValues.get(id);
			boolean lastMed = (i==(count-1));
			
			// Every med is written from the same starting column; lastMed is true only for the
			// final index.
			writer.writeMedRow(position, name, value, lastMed);
		}
		
		position+=2;
	}
	
	private void fillWeightRow(int position)
	{
		writer.writeFloat(position, cursor, DbCol.E_PARAM1);
	}

	private void fillNoteRow(int position)
	{
		writer.writeCleanText(position, cursor, DbCol.E_NOTE);
	}
	
	/**
	 * Column order follows the titles: type from E_MOD2, duration from E_PARAM1, intensity from
	 * E_MOD1.
	 */
	private void fillExerciseRow(int position)
	{
		writer.writeSelection(position++, cursor, DbCol.E_MOD2, exerciseType);
		writer.writeFloat(position++, cursor, DbCol.E_PARAM1);
		writer.writeSelection(position++, cursor, DbCol.E_MOD1, exerciseIntensity);
	}
}
