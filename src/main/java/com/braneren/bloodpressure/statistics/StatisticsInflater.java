/*
 * Builds the rows of the statistics table and collects their value cells for Statistics to fill.
 * load adds three pressure rows and then one weight row. Each row is inflated from the same layout
 * with four value columns. The cells go into pressureFields or weightFields in row order, so a
 * cell's index is its row times four plus its column.
 */
package com.braneren.bloodpressure.statistics;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.user.UserManager;
import com.braneren.toolkit.UIToolkit;

import java.util.Vector;

public class StatisticsInflater {
	
	// Constants
	
	private static final int[] PRESSURE_ROW_NAMES = {
		R.string.stats_pressure_systolic,
		R.string.stats_pressure_diastolic,
		R.string.stats_pressure_pulse
	};
	
	private static final int[] ROW_COLUMNS = {
		R.id.stats_row_0,
		R.id.stats_row_1,
		R.id.stats_row_2,
		R.id.stats_row_3
	};
	
	// Variables
	
	private LayoutInflater layoutInflater;
	private TableLayout table;
	public Vector<TextView> pressureFields = new Vector<TextView>();
	public Vector<TextView> weightFields = new Vector<TextView>();
	private String weightLabel = "";
	
	/* Initialization */
	
	public StatisticsInflater(final Activity parent) {
		// The parent's layout must already contain stats_table, because the table is looked up
		// here only once.
		table = (TableLayout)parent.findViewById(R.id.stats_table);
		layoutInflater = parent.getLayoutInflater();
		loadWeightLabel(parent);
	}
	
	private void loadWeightLabel(final Activity parent) {
		// The row label is the weight string resource with the user's weight unit label inserted.
		weightLabel = parent.getString(R.string.stats_weight, UserManager.getWeightUnitLabel());
	}
	
	/* Inflating */
	
	public void load() {
		loadPressureRows();
		loadWeightRows();
	}
	
	private void loadPressureRows() {
		for(int name : PRESSURE_ROW_NAMES) {
			TableRow row = addStatsRow(pressureFields);
			UIToolkit.setTextRes(row, R.id.stats_row_name, name);
		}
	}
	
	private void loadWeightRows() {
		TableRow row = addStatsRow(weightFields);
		UIToolkit.setText(row, R.id.stats_row_name, weightLabel);
	}
	
	private TableRow addStatsRow(Vector<TextView> fieldContainer) {
		TableRow row = (TableRow)layoutInflater.inflate(R.layout.statistics_row, null);
		table.addView(row);
		// Cells are appended in ROW_COLUMNS order; for example, the pulse row's cells land at
		// indices 8 to 11 of pressureFields.
		for(int column : ROW_COLUMNS) {
			TextView field = (TextView)row.findViewById(column);
			fieldContainer.add(field);
		}
		return row;
	}
}
