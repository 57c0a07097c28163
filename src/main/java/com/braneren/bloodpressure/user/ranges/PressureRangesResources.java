/*
 * Getters read static arrays that loadResources fills from the app resources once and keeps until
 * clearLanguageData. The label, long-label and colour getters throw a NullPointerException if
 * loadResources has not run yet. ICONS is fixed in code with seven entries, one for each of the
 * seven ranges that the six default limits of PressureRanges give.
 */
package com.braneren.bloodpressure.user.ranges;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.braneren.bloodpressure.R;

/**
 * Labels, icons and colours of the pressure ranges, indexed from the lowest range to the highest.
 */
public class PressureRangesResources
{
	private static final int[] ICONS =
	{
		R.drawable.pressure_icon_tl, R.drawable.pressure_icon_ln, R.drawable.pressure_icon_n, R.drawable.pressure_icon_ph,
		R.drawable.pressure_icon_h1, R.drawable.pressure_icon_h2, R.drawable.pressure_icon_h3
	};
	
	private static String[] LABELS = null, LONG_LABELS = null;
	private static int[] COLORS = null;
	
	public static void loadResources(Context context)
	{
		// LABELS serves as the loaded flag and is assigned last, so a load that fails partway is
		// attempted again on the next call.
		if (LABELS == null)
		{
			Resources resources = context.getResources();
			LONG_LABELS = resources.getStringArray(R.array.pressure_ranges_full);
			TypedArray colors = resources.obtainTypedArray(R.array.pressure_range_colors);
			COLORS = new int[colors.length()];
			for(int i = 0; i < COLORS.length; i++) COLORS[i] = colors.getColor(i, 0);
			// The TypedArray must be recycled once its colours are copied out.
			colors.recycle();
			LABELS = resources.getStringArray(R.array.pressure_ranges);
		}
	}
	
	/**
	 * Nulling the flag alone makes the next loadResources reread all three arrays, for example in
	 * a new language.
	 */
	public static void clearLanguageData() { LABELS = null; }
	
	public static String getLabelForRange(int range) { return LABELS[range]; }
	public static String getLongLabelForRange(int range) { return LONG_LABELS[range]; }
	public static int getIconForRange(int range) { return ICONS[range]; }
	public static int getColorForRange(int range) { return COLORS[range]; }
}
