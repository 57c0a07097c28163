/*
 * Extends the filter dialog with a date range and a CSV/Excel switch for exporting entries. The
 * dates default to one month back through today, survive recreation through the saved bundle, and
 * change through a LimitedDateDialog. That dialog reports back through updateInput with a dateFrom
 * or dateTo tag. When the filter is confirmed, returnNewFilterState builds a SQL condition from
 * the dates and the enabled types and reads the switch's tag. It passes both, with filterState, to
 * a SettingsPro host and then closes.
 */
package com.braneren.bloodpressure.version.pro.export.extras;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.braneren.bloodpressure.database.sub.DatabaseEntries;
import com.braneren.bloodpressure.dialogs.DateDialogInterface;
import com.braneren.bloodpressure.dialogs.LimitedDateDialog;
import com.braneren.bloodpressure.main.dialogs.FilterDialog;
import com.braneren.bloodpressure.main.entries.EntryTypeAdapter;
import com.braneren.bloodpressure.version.pro.SettingsPro;
import com.braneren.bloodpressurepro.R;
import com.braneren.toolkit.DateToolkit;
import com.braneren.toolkit.Toolkit;

public class ExportDialog extends FilterDialog implements DateDialogInterface
{
	public static final String TAG = "exportDialog";
	
	private static final int DEFAULT_MONTHS_BACK = 1;
	private static final int DEFAULT_DAYS_BACK = 0;
	
	private static final String TARGET_CSV = "csv";
	private static final String TARGET_EXCEL = "excel";
	
	public String dateFrom = "";
	public String dateTo = "";
	
	public static void newInstance(FragmentActivity parent)
	{ 
		ExportDialog exportDialog = new ExportDialog();
		exportDialog.filterState = null;
		exportDialog.filterMode = 0;
		exportDialog.show(parent);
	}
	
	@Override
	public void onSaveInstanceState(Bundle bundle)
	{
		// These keys match those read back in restoreFilterState.
		bundle.putString("dateFrom", dateFrom);
		bundle.putString("dateTo", dateTo);
		super.onSaveInstanceState(bundle);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Restoring comes before building the view, so the date buttons show the restored dates.
		restoreFilterState(savedInstanceState);
		
		View dialog = inflater.inflate(R.layout.export_dialog, container, false);
		
		initFilterDialog(dialog);
		initDateButtons(dialog);
		initExportTargetToggle(dialog);
		
		return dialog;
	}
	
	@Override
	protected void restoreFilterState(Bundle savedInstanceState)
	{
		super.restoreFilterState(savedInstanceState);
		
		if (savedInstanceState != null)
		{
			dateFrom = savedInstanceState.getString("dateFrom");
			dateTo = savedInstanceState.getString("dateTo");
		}
	}
	
	/**DATES**/
	
	private void initDateButtons(View dialog)
	{
		initDates();
		
		prepareDateButton(dialog, true);
		prepareDateButton(dialog, false);
	}
	
	private void initDates()
	{
		// Only empty fields get defaults, so restored or picked dates are kept.
		if (Toolkit.valueIsEmpty(dateFrom))
		{
			dateFrom = DateToolkit.getPastDatetime(DEFAULT_DAYS_BACK, DEFAULT_MONTHS_BACK);
		}
		
		if (Toolkit.valueIsEmpty(dateTo))
		{
			dateTo = DateToolkit.getCurrentDate();
		}
	}
	
	private void prepareDateButton(View dialog, boolean forDateTo)
	{
		Button dateButton = updateDateButtonDisplay(dialog, forDateTo);
		View.OnClickListener dateClickListener = getDateClickListener(forDateTo);
		dateButton.setOnClickListener(dateClickListener);
	}
	
	private Button updateDateButtonDisplay(View dialog, boolean forDateTo)
	{
		Activity parent = getActivity();
		
		int resId = (forDateTo) ? R.id.export_date_to : R.id.export_date_from;
		Button dateButton = (Button) dialog.findViewById(resId);
		// The button shows the stored date, formatted for the current activity.
		String formattedDate = DateToolkit.getFormattedDate((forDateTo) ? dateTo : dateFrom, parent);
		dateButton.setText(formattedDate);
		
		return dateButton;
	}
	
	/**LISTENERS**/
	
	private View.OnClickListener getDateClickListener(final boolean forDateTo)
	{			
		return new View.OnClickListener()
		{		
			@Override
			public void onClick(View view)
			{
				//forDateTo flag works as prefix
				LimitedDateDialog.showNewInstance((forDateTo ? "dateTo" : "dateFrom"), dateFrom, dateTo, ExportDialog.this);
			}
		};
	}	
	
	// DateDialogInterface
	    
	@Override
	public void updateInput(String tag, String value)
	{
		//tag arg functions as prefix (either "dateFrom" or "dateTo")
		boolean forDateTo = "dateTo".equalsIgnoreCase(tag);
		
		if (forDateTo)
		{
			dateTo = value;
		}
		else
		{
			dateFrom = value;
		}
		
		View dialog = getView();
		// Only the button for the changed bound is refreshed.
		updateDateButtonDisplay(dialog, forDateTo);
	}
	
	@Override
	protected void returnNewFilterState()
	{
		Activity parent = getActivity();
		
		// Export runs only under a SettingsPro host; otherwise the dialog just closes.
		if (parent instanceof SettingsPro)
		{
			SettingsPro settings = (SettingsPro) parent;
			
			String condition = getExportCondition();
			boolean exportToExcel = getExportToExcelValue();
			
			settings.exportDataWithConditions(condition, filterState, exportToExcel);
		}
		
		dismissDialog();
	}
	
	/**
	 * Produces date(date) >= date('<from>') AND date(date) <= date('<to>'), with both bounds
	 * inclusive, then AND and the type filter when that filter is not empty.
	 */
	private String getExportCondition()
	{
		StringBuffer condition = new StringBuffer();
		condition
		.append("date(date) >= date('").append(dateFrom).append("')")
		.append(" AND date(date) <= date('").append(dateTo).append("')");
		
		// The type clause is built from filterState, matched by index to the activity types.
		String filterCondition = DatabaseEntries.getFilterCondition("type", EntryTypeAdapter.getActivityTypes(), filterState);
		
		if (Toolkit.valueNotEmpty(filterCondition))
		{
			condition.append(" AND ").append(filterCondition);
		}
		
		return condition.toString();
	}
	
	private void initExportTargetToggle(View dialog)
	{
		View exportTargetToggle = dialog.findViewById(R.id.export_excel);
		exportTargetToggle.setOnClickListener(exportTargetToggleListener);
	}
	
	private boolean getExportToExcelValue()
	{
		// The toggle's tag holds the current target; any tag other than excel means CSV.
		View exportTargetToggle = getView().findViewById(R.id.export_excel);
		String tag = (String) exportTargetToggle.getTag();
		
		return TARGET_EXCEL.equalsIgnoreCase(tag);
	}
	
	/**
	 * Each click flips the tag between csv and excel, and sets the background and text to match
	 * the new target.
	 */
	private final View.OnClickListener exportTargetToggleListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			TextView exportTargetToggle = (TextView) v;
			String tag = (String) exportTargetToggle.getTag();
			boolean excelSelected = TARGET_EXCEL.equalsIgnoreCase(tag);
			
			exportTargetToggle.setBackgroundResource((excelSelected) ? R.drawable.button_kg : R.drawable.button_lb);
			exportTargetToggle.setText((excelSelected) ? R.string.export_target_csv : R.string.export_target_excel);
			exportTargetToggle.setTag((excelSelected) ? TARGET_CSV : TARGET_EXCEL);
		}
	};
}
