package com.braneren.bloodpressure.main.entries.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.widget.ArrayAdapter;

import com.braneren.bloodpressure.R;

/**
 * Spinner adapter for a pair of label and id arrays. Item ids are the values of the ids array,
 * not the positions, so Spinner.getSelectedItemId gives the stored value.
 */
public class ModifierAdapter extends ArrayAdapter<String>
{
	private int[] ids;

	public ModifierAdapter(int labelsArrayRes, int idsArrayRes, Context context)
	{
		super(context, R.layout.spinner_element, context.getResources().getStringArray(labelsArrayRes));
		this.setDropDownViewResource(R.layout.spinner_choice);
		this.ids = context.getResources().getIntArray(idsArrayRes);
	}

	@Override
	public long getItemId(int position)
	{
		return ids[position];
	}

	/**
	 * An unknown id, such as UNDEFINED, maps to position 0, the first option.
	 */
	public int getPositionFromId(int id)
	{
		return Math.max(getPosition(ids, id), 0);
	}

	/**
	 * The label paired with id, or an empty string when the id is not in the array.
	 */
	public static String getStringLabel(Context context, int id, int labelsArrayRes, int idsArrayRes)
	{
		Resources resources = context.getResources();
		int position = getPosition(resources.getIntArray(idsArrayRes), id);
		return (position < 0) ? "" : resources.getStringArray(labelsArrayRes)[position];
	}

	private static int getPosition(int[] ids, int id)
	{
		for (int i = 0; i < ids.length; i++)
		{
			if (ids[i] == id) return i;
		}

		return -1;
	}
}
