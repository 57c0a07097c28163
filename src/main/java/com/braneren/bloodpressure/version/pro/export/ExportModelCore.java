/*
 * Builds the export's column layout from a per-type flag array. It starts with three fixed columns
 * for date, time and type, then adds each enabled type's title block. typeOffset records the first
 * column of each block, and totalColumnCount keeps the running width. The constructor does all of
 * this, so subclasses can read these fields as soon as super returns.
 */
package com.braneren.bloodpressure.version.pro.export;

import android.content.Context;
import android.util.SparseIntArray;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.main.entries.EntryTypeAdapter;

import java.util.Vector;

public abstract class ExportModelCore
{
	private static final int[] DEFAULT_COLUMN_TITLES = new int[]
	{
		R.string.export_date,
		R.string.export_time,
		R.string.export_type
	};
	
	/**
	 * Groups are indexed by filter position in the order of getActivityTypes. Each group's length
	 * is the number of columns that type adds.
	 */
	private static final int[][] COLUMN_TITLES_PER_TYPE = new int[][]
    {
		//pressure:
		new int[]
		{
			R.string.export_pressure_sys,
			R.string.export_pressure_dia,
			R.string.export_pressure_pulse,
			R.string.export_pressure_range,
			R.string.export_pressure_location,
			R.string.export_pressure_position
		},
		//med:
		new int[]
		{
			R.string.export_med_name,
			R.string.export_med_value
		},
		//weight:
		new int[]
		{
			R.string.export_weight
		},
		//note:
		new int[]
		{
			R.string.export_note
		},
		//exercise:
		new int[]
		{
			R.string.export_exercise_type,
			R.string.export_exercise_duration,
			R.string.export_exercise_intensity
		}
    };
    
    protected Vector<String> columnLabels = new Vector<String>();
    
    /**
     * Maps an activity id to the first column of its block.
     */
    protected SparseIntArray typeOffset = new SparseIntArray();
    
    protected int totalColumnCount = 0;
    
    protected Context context;
    
    public ExportModelCore(Context context, boolean[] filterState)
    {
    	this.context = context;
    	
    	initModel(filterState);
	}
    
    private void initModel(boolean[] filterState)
    {  	    	
    	addLabels(DEFAULT_COLUMN_TITLES);
    	
    	int[] activityIds = EntryTypeAdapter.getActivityTypes();
    	int count = activityIds.length;
    	
    	// filterState needs an entry for each activity type, and index i must match row i of
    	// COLUMN_TITLES_PER_TYPE.
    	for (int i=0; i < count; i++)
    	{
    		boolean activityTypeEnabled = filterState[i];
    		
        	if (activityTypeEnabled)
        	{	
        		int activityId = activityIds[i];
        		
        		// The offset is taken before the block is added. With every type enabled, pressure
        		// starts at 3, med at 9, weight at 11, note at 12 and exercise at 13, for 16
        		// columns in all.
        		typeOffset.append(activityId, totalColumnCount);
        		addLabels(i);
        	}
    	}
    }
	
	private void addLabels(int position)
    {
		int[] titleLabels = COLUMN_TITLES_PER_TYPE[position];
		addLabels(titleLabels);
    }
	
	private void addLabels(int[] labelResources)
	{
		for (int labelRes : labelResources)
		{
			String label = context.getString(labelRes);
			columnLabels.add(label);
		}
		
		// The width grows by the number of titles, so each later offset starts where this block
		// ends.
		totalColumnCount += labelResources.length;
	}
}
