/*
 * Base for a logged record with id, type, date and time, built either blank as a template or from
 * a database cursor row. Subclasses supply their type, resources and extra columns through the
 * abstract methods of EntryToolkit, and getEntryCV merges those columns with the common ones. For
 * a list row, fillEntryRow resolves text styling first, then sets image and time and hands the
 * subrow container to setRowValues, which subclasses override to size it with adjustEntryRowsCount
 * and fill it with fillRow.
 */
package com.braneren.bloodpressure.main.entries;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.database.DbCol;
import com.braneren.bloodpressure.exceptions.EntryException;
import com.braneren.toolkit.DateToolkit;
import com.braneren.toolkit.UIToolkit;

import java.io.Serializable;

public abstract class Entry extends EntryToolkit implements Serializable, Cloneable
{
	private static final long serialVersionUID = -5618339389439640511L;
	
	/**
	 * Indexed as read by updateRowTextStyle: 0 is the primary row text size dimension, 1 the
	 * secondary size, 2 the secondary text color; overrides of getEntryRowTextStyleRes must keep
	 * this order.
	 */
	private static final int[] TEXT_STYLE_RES = new int[]{ R.dimen.entry_row_normal, R.dimen.entry_row_normal, R.color.gray_dark };
	private static final int[] SPINNER_IDS = new int[0];
	
	public int entryId = UNDEFINED;
	public int type = ID_NOTE;
	public String date = "";
	public String time = "";
	
	/**
	 * Pixel sizes and a color resolved by fillEntryRow; while still UNDEFINED, adjustLabelTextSize
	 * leaves the layout's own styling.
	 */
	public float rowTextSize = UNDEFINED;
	public float rowSecondaryTextSize = UNDEFINED;
	public int rowSecondaryTextColor = UNDEFINED;
	
	public boolean isTemplate = true;
	
	public Entry()
	{
		super();
		this.type = getEntryType();
	}
	
	public Entry(Cursor cursor)
	{
		super();
		loadValuesFromCursor(cursor);
		this.isTemplate = false;
	}
	
	protected void loadValuesFromCursor(Cursor cursor)
	{
		this.entryId = cursor.getInt(DbCol.E_ID);
		this.date = cursor.getString(DbCol.E_DATE);
		this.time = cursor.getString(DbCol.E_TIME);
		this.type = cursor.getInt(DbCol.E_TYPE);
	}

	public int getId()
	{
		return this.entryId;
	}
	
	public ContentValues getEntryCV() throws EntryException
	{
		ContentValues entryValues = new ContentValues();
		// Templates carry no _id, so their values hold only type, date, time and the subclass
		// columns.
		if (!this.isTemplate) entryValues.put("_id", this.entryId);
		entryValues.put("type", this.type);
		entryValues.put("date", this.date);
		entryValues.put("time", this.time);
		
		// Subclass columns are added after the common ones; an EntryException from the subclass
		// propagates and no values are returned.
		appendEntryCV(entryValues);
		
		return entryValues;
	}
	
	public void fillNewEntryView(View cellView)
	{
		setImage(cellView, false);
		setTemplateTitle(cellView);
	}
	
	public void fillEntryRow(View cellView, Context context)
	{
		// Must run before setRowValues, because fillRow's label sizing reads the fields set here.
		updateRowTextStyle(context);
		
		setImage(cellView, true);
		setRowTime(cellView, context);
		
		LinearLayout entryRows = (LinearLayout)cellView.findViewById(R.id.entry_subrows);
		setRowValues(entryRows, context);
	}
	
	private void updateRowTextStyle(Context context)
	{
		Resources resources = context.getResources();
		
		int[] textStyleRes = getEntryRowTextStyleRes();
		this.rowTextSize = resources.getDimension(textStyleRes[0]);
		this.rowSecondaryTextSize = resources.getDimension(textStyleRes[1]);
		this.rowSecondaryTextColor = resources.getColor(textStyleRes[2]);
	}
	
	protected int[] getEntryRowTextStyleRes()
	{
		return TEXT_STYLE_RES;
	}
	
	public void setImage(View cellView, boolean forList)
	{
		ImageView cellImageView = (ImageView)cellView.findViewById(R.id.entry_image);
		
		int cellImageId = getDrawable(forList);
		cellImageView.setImageResource(cellImageId);
	}
	
	public void setTitle(View view)
	{
		int titleRes = getEntryNameRes(false);
		UIToolkit.setTextRes(view, R.id.entry_title, titleRes);
	}
	
	private void setTemplateTitle(View cellView)
	{
		int titleRes = getEntryNameRes(true);
		UIToolkit.setTextRes(cellView, R.id.entry_title, titleRes);
	}
	
	private void setRowTime(View cellView, Context context)
	{
		String formattedTime = DateToolkit.getFormattedTime(this.time, context);
		UIToolkit.setText(cellView, R.id.entry_time, formattedTime);
	}
	
	protected void setRowValues(LinearLayout entryRows, Context context)
	{
		// Default only sizes the container to one subrow and fills nothing.
		adjustEntryRowsCount(entryRows, context, 1);
	}
	
	/**
	 * Reuses the subrows already present and only inflates or trims the difference: with 1
	 * existing and 3 required it inflates 2 subrows attached to entryRows, with 4 existing and 1
	 * required it removes the 3 views from index 1 on; equal counts change nothing.
	 */
	protected void adjustEntryRowsCount(LinearLayout entryRows, Context context, int requiredRows)
	{
		int availableRows = entryRows.getChildCount();
		
		if (availableRows < requiredRows)
		{
			int missingRowCount = requiredRows - availableRows;
			
			for (int i = 0; i < missingRowCount; i++)
			{
				LayoutInflater layoutInflater = LayoutInflater.from(context);
				layoutInflater.inflate(R.layout.main_entry_subrow, entryRows);
			}
		}
		else
		{
			if (availableRows > requiredRows)
			{
				int excessiveRowCount = availableRows - requiredRows;
				entryRows.removeViews(requiredRows, excessiveRowCount);
			}
		}
	}
	
	/**
	 * Overloads fill in an empty value or no drawable; the row must already exist, so
	 * adjustEntryRowsCount has to be called first.
	 */
	protected void fillRow(LinearLayout entryRows, int row, String label)
	{
		fillRow(entryRows, row, label, "", null);
	}
	
	protected void fillRow(LinearLayout entryRows, int row, String label, Drawable drawable)
	{
		fillRow(entryRows, row, label, "", drawable);
	}
	
	protected void fillRow(LinearLayout entryRows, int row, String label, String value)
	{
		fillRow(entryRows, row, label, value, null);
	}
	
	private void fillRow(LinearLayout entryRows, int row, String label, String value, Drawable drawable)
	{
		View rowView = entryRows.getChildAt(row);
		UIToolkit.setText(rowView, R.id.entry_label, label);
		UIToolkit.setText(rowView, R.id.entry_value, value);
		
		TextView valueView = (TextView)rowView.findViewById(R.id.entry_value);
		// A null drawable clears any right-side icon left from an earlier fill of a reused row
		// view.
		valueView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
		
		adjustLabelTextSize(rowView, row);
	}
	
	private void adjustLabelTextSize(View rowView, int row)
	{
		TextView labelView = (TextView)rowView.findViewById(R.id.entry_label);
		
		// Only the first two subrows are restyled; later rows keep the layout's sizes and color.
		if (row == 0)
		{
			if (this.rowTextSize != UNDEFINED) labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.rowTextSize);
		}
		else if (row == 1)
		{
			if (this.rowSecondaryTextSize != UNDEFINED) labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.rowSecondaryTextSize);
			if (this.rowSecondaryTextColor != UNDEFINED) labelView.setTextColor(this.rowSecondaryTextColor);
		}
	}
	
	/**
	 * Returns the spinner's selected item id, which for an EntryTypeAdapter is the entry type id
	 * rather than the position; any failure, such as a missing view or one that is not a Spinner,
	 * yields UNDEFINED.
	 */
	public int getSelection(View dialog, int id)
	{
		int i = UNDEFINED;
		try
		{
			Spinner spinner = (Spinner)dialog.findViewById(id);
			i = (int)spinner.getSelectedItemId();
		}
		catch (Exception e) { }
		
		return i;
	}
	
	/**
	 * No-op hooks for subclasses to override; the base entry does nothing here.
	 */
	public void storeCachedTemplate(Context context) { }
	public void restoreCachedTemplate(Context context) { }
	public void updateCheckboxes(View dialog) { }
	public void adjustDialogStub(View dialog, ViewStub dialogStub) { }
	
	public int[] getSpinnerIds()
	{
		return SPINNER_IDS;
	}
}
