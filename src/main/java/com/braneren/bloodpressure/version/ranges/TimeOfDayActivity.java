/*
 * Builds the editor rows for the time-of-day limits from the values TimeOfDayRanges holds when the
 * screen is created. initializeUI runs after setContentView in DefaultActivity.onCreate. It copies
 * the limit minutes, turns each into a Date, inflates one row per limit and fills in the texts.
 * Subclasses open the time dialog and work on times and timeMinutes, then call
 * updateTimeFieldsDisplay to refresh the rows.
 */
package com.braneren.bloodpressure.version.ranges;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.user.ranges.TimeOfDayRanges;
import com.braneren.templates.DefaultActivity;
import com.braneren.toolkit.DateToolkit;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Screen of the time-of-day limits: one row for the start time of each range.
 */

public abstract class TimeOfDayActivity extends DefaultActivity
{
    // Time fields, in the order of the limits.
    protected List<TextView> timeFields = new ArrayList<TextView>();

    // Copies of the current limits, as times and as minutes since midnight.
    protected Date[] times;
    protected int[] timeMinutes;
    protected int rangeCount;

    @Override
    public int getContentViewId()
    {
        return R.layout.time_of_day;
    }

    @Override
    protected void initializeUI()
    {
        super.initializeUI();
        // Labels must be loaded before updateTimeFieldsDisplay calls getLabelForRange.
        TimeOfDayRanges.loadResources(this);
        timeMinutes = TimeOfDayRanges.getLimitMinutes();
        rangeCount = timeMinutes.length;
        times = new Date[rangeCount];

        for (int i = 0; i < rangeCount; i++)
        {
            // The date and seconds come from the current moment and only hour and minute are set,
            // e.g. 1320 minutes gives 22:00.
            times[i] = new Date();
            times[i].setHours(timeMinutes[i] / 60);
            times[i].setMinutes(timeMinutes[i] % 60);
        }

        createRows();
        updateTimeFieldsDisplay();
    }

    private void createRows()
    {
        ViewGroup rows = (ViewGroup) findViewById(R.id.time_of_day_range_rows);
        LayoutInflater inflater = getLayoutInflater();

        for (int i = 0; i < rangeCount; i++)
        {
            // Separators go between rows only, never before the first one.
            if (i > 0) inflater.inflate(R.layout.time_of_day_separator, rows);

            // With attachToRoot false the row itself is returned, so its field can be found before
            // addView.
            View row = inflater.inflate(R.layout.time_of_day_row, rows, false);
            timeFields.add((TextView) row.findViewById(R.id.editor_row_time_of_day));
            rows.addView(row);
        }
    }

    protected void updateTimeFieldsDisplay()
    {
        for (int i = 0; i < rangeCount; i++)
        {
            String label = TimeOfDayRanges.getLabelForRange(i, false);
            // The Date goes to "HH:mm" and then to the device's 12- or 24-hour format.
            String time = DateToolkit.getFormattedTime(DateToolkit.getTimeStringFromDate(times[i]), this);
            timeFields.get(i).setText(getString(R.string.settings_time_of_day_label, label, time));
        }
    }

    public abstract void displayTimeOfDayDialog(View view);
}
