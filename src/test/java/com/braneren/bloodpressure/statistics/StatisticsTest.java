/*
 * Robolectric tests of the statistics screen, with entries stored through the chart tests'
 * helpers. After each activity is built and the looper idled, table rows are read cell by cell as
 * text: name, minimum, maximum, average and count. The second test changes the time-of-day spinner
 * and the date inputs. It checks that the figures and the chart's first series follow the same
 * filter.
 */
package com.braneren.bloodpressure.statistics;

import static com.braneren.bloodpressure.charts.ChartsTest.field;
import static com.braneren.bloodpressure.charts.ChartsTest.idle;
import static com.braneren.bloodpressure.charts.ChartsTest.pressure;
import static com.braneren.bloodpressure.charts.ChartsTest.weight;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.database.Database;
import com.braneren.bloodpressure.user.UserManager;
import com.braneren.toolkit.DateToolkit;

import org.achartengine.model.XYSeries;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    private static final String TODAY = DateToolkit.getCurrentDate();
    /**
     * One month and ten days before today, outside the range the screen shows by default, as the
     * first figures of the second test show.
     */
    private static final String OLD = DateToolkit.getPastDatetime(10, 1);
    /**
     * Column order of a row: name, minimum, maximum, average, count.
     */
    private static final int[] COLUMNS = { R.id.stats_row_name, R.id.stats_row_0, R.id.stats_row_1, R.id.stats_row_2, R.id.stats_row_3 };

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        Database.initializeDatabase(context);
        // The activity reads both the database and the loaded user values, so they are set up
        // before each test.
        UserManager.loadValues(context);
    }

    @Test
    public void figuresOfTheStoredEntriesShowPerRow() {
        pressure(TODAY, "08:00", 120, 80, 70, 1);
        pressure(TODAY, "20:00", 141, 91, -1, 1);
        weight(TODAY, 75);
        weight(TODAY, 76);
        Statistics statistics = start();
        // 120 and 141 give an average of (120 + 141) / 2 = 130.5 over 2 readings.
        assertRow(statistics, 1, "Systolic", "120", "141", "130.5", "2");
        assertRow(statistics, 2, "Diastolic", "80", "91", "85.5", "2");
        // Pulse -1 is no reading.
        assertRow(statistics, 3, "Pulse", "70", "70", "70", "1");
        assertRow(statistics, 4, "Weight (kg)", "75", "76", "75.5", "2");
    }

    @Test
    public void dateAndTimeOfDayChoicesReloadFiguresAndChart() throws Exception {
        pressure(TODAY, "08:00", 120, 80, 70, 1);
        pressure(TODAY, "20:00", 140, 90, 75, 1);
        pressure(OLD, "09:00", 100, 70, 65, 1);
        Statistics statistics = start();
        // Only today's two readings count at first: 120 and 140 average 130.
        assertRow(statistics, 1, "Systolic", "120", "140", "130", "2");

        // Item 1 is the first range, 06:00 - 12:00.
        ((Spinner) statistics.findViewById(R.id.stats_time_of_day)).setSelection(1);
        idle();
        // Only the 08:00 reading falls in the morning range.
        assertRow(statistics, 1, "Systolic", "120", "120", "120", "1");
        // Moving the start date back takes in the 09:00 reading from OLD, which is also in the
        // morning: 100 and 120 average 110.
        statistics.updateInput("dateFrom", OLD);
        assertRow(statistics, 1, "Systolic", "100", "120", "110", "2");
        // Ending the range at OLD as well leaves the single reading of 100.
        statistics.updateInput("dateTo", OLD);
        assertRow(statistics, 1, "Systolic", "100", "100", "100", "1");

        // The chart's private series are read by reflection; its first series holds the same
        // single filtered reading.
        XYSeries[] series = (XYSeries[]) field(field(statistics, "chart"), "series");
        assertEquals(1, series[0].getItemCount());
        assertEquals(100, series[0].getY(0), 0);
    }

    private static Statistics start() {
        Statistics statistics = Robolectric.buildActivity(Statistics.class).setup().get();
        // Idled because the figures are only in place once the looper has run after setup.
        idle();
        return statistics;
    }

    private static void assertRow(Statistics statistics, int row, String... texts) {
        ViewGroup tableRow = (ViewGroup) ((TableLayout) statistics.findViewById(R.id.stats_table)).getChildAt(row);
        for (int i = 0; i < texts.length; i++)
            assertEquals(texts[i], ((TextView) tableRow.findViewById(COLUMNS[i])).getText().toString());
    }
}
