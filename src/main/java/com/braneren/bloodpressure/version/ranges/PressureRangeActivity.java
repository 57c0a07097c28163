package com.braneren.bloodpressure.version.ranges;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.user.ranges.PressureRanges;
import com.braneren.templates.DefaultActivity;
import com.braneren.toolkit.UIToolkit;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen of the pressure range limits: one row per limit, with its systolic and diastolic value.
 */

public abstract class PressureRangeActivity extends DefaultActivity
{
    // Limit fields, in the order of the values.
    protected List<TextView> sysFields = new ArrayList<TextView>(), diaFields = new ArrayList<TextView>();

    // Copies of the current limits: without a save the classification stays as it is.
    protected float[] systolic, diastolic;
    protected int rangeCount;

    @Override
    public int getContentViewId()
    {
        return R.layout.pressure_range;
    }

    @Override
    protected void initializeUI()
    {
        super.initializeUI();
        PressureRanges.loadResources(this);
        systolic = PressureRanges.getSystolicLimits();
        diastolic = PressureRanges.getDiastolicLimits();
        rangeCount = systolic.length;

        createRows();
        updatePressureFieldsDisplay();
    }

    private void createRows()
    {
        ViewGroup rows = (ViewGroup) findViewById(R.id.pressure_range_rows);
        LayoutInflater inflater = getLayoutInflater();

        for (int i = 0; i < rangeCount; i++)
        {
            if (i > 0) inflater.inflate(R.layout.pressure_range_row_separator, rows);

            // Limit i is the upper bound of range i, whose icon and label the row shows.
            View row = inflater.inflate(R.layout.pressure_range_row, rows, false);
            ((ImageView) row.findViewById(R.id.editor_row_image)).setImageResource(PressureRanges.getIconForRange(i));
            UIToolkit.setText(row, R.id.editor_row_label, PressureRanges.getLabelForRange(i));
            sysFields.add((TextView) row.findViewById(R.id.editor_row_sys));
            diaFields.add((TextView) row.findViewById(R.id.editor_row_dia));
            rows.addView(row);
        }
    }

    protected void updatePressureFieldsDisplay()
    {
        for (int i = 0; i < rangeCount; i++)
        {
            sysFields.get(i).setText(UIToolkit.getShortFormattedDecimal(systolic[i]));
            diaFields.get(i).setText(UIToolkit.getShortFormattedDecimal(diastolic[i]));
        }
    }

    public abstract void displaySystolicDialog(View view);

    public abstract void displayDiastolicDialog(View view);
}
