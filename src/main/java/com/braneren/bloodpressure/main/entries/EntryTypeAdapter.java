/*
 * Spinner adapter listing the five entry types by localized label, where each item's id is the
 * type id rather than its position. The static arrays are parallel by position, and lazily built
 * static caches give label lookups and a map from type id back to position without needing an
 * adapter instance.
 */
package com.braneren.bloodpressure.main.entries;

import android.content.Context;
import android.util.SparseIntArray;
import android.widget.ArrayAdapter;

import com.braneren.bloodpressure.R;

public class EntryTypeAdapter extends ArrayAdapter<String>
{
	private static final int[] ACTIVITY_TYPE_IDS = { EntryToolkit.ID_PRESSURE, EntryToolkit.ID_MEDS, EntryToolkit.ID_WEIGHT, EntryToolkit.ID_NOTE, EntryToolkit.ID_EXERCISE };
	private static final int[] ACTIVITY_TYPE_LABELS = { R.string.entry_pressure, R.string.entry_meds, R.string.entry_weight, R.string.entry_note, R.string.entry_exercise };

	/**
	 * Public icon arrays follow the same order, so index them with getPositionFromId.
	 */
	public static final int[] ACTIVITY_TYPE_ICONS = { R.drawable.act_blood, R.drawable.act_pills, R.drawable.act_weight, R.drawable.act_note, R.drawable.act_phy_act };
	public static final int[] ACTIVITY_ALERT_TYPE_ICONS = { R.drawable.act_blood_alarms, R.drawable.act_pills_alarms, R.drawable.act_weight_alarms, R.drawable.act_note_alarms, R.drawable.act_phy_act_alarms };
	
	/**
	 * Filled on first use and kept for the process; labels come from whichever context first asks.
	 */
	private static String[] LOADED_LABELS = null;
	private static SparseIntArray ACTIVITY_ID_TO_POSITION = null;

	public EntryTypeAdapter(Context context)
	{
		super(context, R.layout.spinner_element);
		this.setDropDownViewResource(R.layout.spinner_choice);
		// Labels are added in ACTIVITY_TYPE_LABELS order, which keeps position i aligned with
		// ACTIVITY_TYPE_IDS[i] for getItemId.
		loadValues(context);
	}
	
	private void loadValues(Context context)
	{
		for (int labelId : ACTIVITY_TYPE_LABELS)
		{
			String label = context.getString(labelId);
			this.add(label);
		}
	}
	
	@Override
	public long getItemId(int position)
	{
		// Example: position 2 gives ID_WEIGHT (3).
		return ACTIVITY_TYPE_IDS[position];
	}
	
	public static int getPositionFromId(int selectionId)
	{
		SparseIntArray positionMap = getActivityToIdPositionMap();
		// Unknown ids fall back to position 0, the pressure type; ID_NOTE (4) gives 3.
		return positionMap.get(selectionId, 0);
	}
	
	public static String getResourceForId(int id, Context context)
	{
		String resource = "";

		// UNDEFINED and any lookup failure both give an empty string.
		if (id != EntryToolkit.UNDEFINED)
		{
			try
			{
				String[] labels = getLoadedLabels(context);
				int position = getPositionFromId(id);
				resource = labels[position];
			}
			catch (Exception e) { }
		}

		return resource;
	}
	
	public static String[] getLoadedLabels(Context context)
	{
		if (LOADED_LABELS == null)
		{
			int count = ACTIVITY_TYPE_LABELS.length;
			LOADED_LABELS = new String[count];
			
			for (int i = 0; i < count; i++)
			{
				int resource = ACTIVITY_TYPE_LABELS[i];
				LOADED_LABELS[i] = context.getString(resource);
			}
		}
		
		return LOADED_LABELS;
	}
	
	public static int[] getActivityTypes()
	{
		return ACTIVITY_TYPE_IDS;
	}
	
	public static int getActivityTypeCount()
	{
		return ACTIVITY_TYPE_IDS.length;
	}
	
	private static SparseIntArray getActivityToIdPositionMap()
	{
		if (ACTIVITY_ID_TO_POSITION == null)
		{
			ACTIVITY_ID_TO_POSITION = new SparseIntArray();
			int count = ACTIVITY_TYPE_IDS.length;
			
			for (int i = 0; i < count; i++)
			{
				int activityId = ACTIVITY_TYPE_IDS[i];
				ACTIVITY_ID_TO_POSITION.put(activityId, i);
			}
		}
		
		return ACTIVITY_ID_TO_POSITION;
	}
}
