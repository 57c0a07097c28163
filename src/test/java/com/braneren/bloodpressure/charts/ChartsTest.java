/*
 * Writes pressure and weight rows straight into the database with DatabaseEntries, then opens
 * Charts, or the chart panel in MainActivity. The achartengine series are read through reflection
 * on private fields. Spinner selections, filter updates and clicks are each followed by
 * main-looper idling, so the chart is rebuilt before series are counted. assertCounts checks the
 * number of series and the points in each.
 */
package com.braneren.bloodpressure.charts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.database.Database;
import com.braneren.bloodpressure.database.sub.DatabaseEntries;
import com.braneren.bloodpressure.main.MainActivity;
import com.braneren.bloodpressure.user.UserManager;
import com.braneren.bloodpressure.user.ranges.PressureRanges;
import com.braneren.toolkit.DateToolkit;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ChartsTest {

    /**
     * TODAY falls in the default date range; the OLD row is left out until dateFrom or the panel's
     * date is moved back to it.
     */
    private static final String TODAY = DateToolkit.getCurrentDate();
    private static final String OLD = DateToolkit.getPastDatetime(10, 1);

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        Database.initializeDatabase(context);
        UserManager.loadValues(context);
    }

    @Test
    public void chartTypesShowTheStoredEntries() throws Exception {
        pressure(TODAY, "08:00", 120, 80, 70, 1);
        pressure(TODAY, "20:00", 140, 90, -1, 2);
        weight(TODAY, 75);
        Charts charts = start();
        // Pressure is the default chart: two series of two readings each, and the weight row is
        // not counted.
        assertCounts(charts, 2, 2);
        assertEquals(View.GONE, charts.findViewById(R.id.graph_empty).getVisibility());

        // Chart type 1 holds one series per pressure range, with the readings as the last series.
        select(charts, 1);
        XYSeries[] zones = series(charts);
        assertEquals(PressureRanges.getRangeCount() + 1, zones.length);
        XYSeries readings = zones[zones.length - 1];
        assertEquals(2, readings.getItemCount());
        // X is the diastolic and Y the systolic value, here the 08:00 reading of 120/80.
        assertEquals(80, readings.getX(0), 0);
        assertEquals(120, readings.getY(0), 0);

        select(charts, 2);
        // The weight chart has one series with one point, and the pressure filters are hidden.
        assertCounts(charts, 1);
        assertEquals(View.GONE, charts.findViewById(R.id.chart_pressure_filters).getVisibility());
        // Pulse -1 is no reading.
        select(charts, 3);
        // The pulse chart keeps only the 70 reading.
        assertCounts(charts, 1);
    }

    @Test
    public void emptyViewShowsOnlyForAChartWithoutData() throws Exception {
        weight(TODAY, 75);
        Charts charts = start();
        // With only a weight row, the default pressure chart has no data, so the empty view shows.
        assertEquals(View.VISIBLE, charts.findViewById(R.id.graph_empty).getVisibility());
        select(charts, 2);
        assertEquals(View.GONE, charts.findViewById(R.id.graph_empty).getVisibility());
    }

    @Test
    public void dateTimeOfDayAndLocationFilterThePressureChart() throws Exception {
        pressure(TODAY, "08:00", 120, 80, 70, 1);
        pressure(TODAY, "20:00", 140, 90, 75, 2);
        pressure(OLD, "09:00", 130, 85, 72, 1);
        Charts charts = start();
        assertCounts(charts, 2, 2);

        // Item 1 is the first range, 06:00 - 12:00.
        ((Spinner) charts.findViewById(R.id.chart_time_of_day)).setSelection(1);
        idle();
        // Only the 08:00 reading is inside 06:00 - 12:00.
        assertCounts(charts, 1, 1);
        // Moving dateFrom back to OLD adds the 09:00 reading, which also falls in the chosen
        // range.
        charts.updateInput("dateFrom", OLD);
        assertCounts(charts, 2, 2);

        // Filter 2 is the location: the first location is off, so the 08:00 location-1 reading
        // drops out, and the 20:00 one is already outside the time range.
        charts.updateFilterState(2, new boolean[] { false, true, true, true });
        assertCounts(charts, 0, 0);
        assertEquals("Right arm, Left wrist, Right wrist", text(charts, R.id.chart_location));
        assertEquals(View.VISIBLE, charts.findViewById(R.id.graph_empty).getVisibility());
        // The other filter, never touched, still reads as "all".
        assertEquals(charts.getString(R.string.chart_filter_all), text(charts, R.id.chart_position));
    }

    @Test
    public void mainScreenPanelDrawsPressureFromTheDatePickedInItsDialog() throws Exception {
        pressure(TODAY, "08:00", 120, 80, 70, 1);
        pressure(OLD, "08:00", 130, 85, 72, 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        Fragment panel = main.getSupportFragmentManager().findFragmentByTag("ChartFragment");
        View root = (View) field(panel, "panel");
        // The panel stays GONE until switchToCharts shows it.
        assertEquals(View.GONE, root.getVisibility());
        main.switchToCharts(null);
        assertEquals(View.VISIBLE, root.getVisibility());
        XYSeries[] series = (XYSeries[]) field(field(panel, "chart"), "series");
        // At first only today's reading is drawn.
        assertEquals(1, series[0].getItemCount());

        root.findViewById(R.id.graph_filter_selection).performClick();
        idle();
        Fragment dialog = main.getSupportFragmentManager().findFragmentByTag("LimitedDateDialog");
        DatePicker picker = (DatePicker) dialog.getView().findViewById(R.id.dialog_date);
        String[] old = OLD.split("-");
        // DatePicker months start at 0, hence the -1 on the month of OLD.
        picker.updateDate(Integer.parseInt(old[0]), Integer.parseInt(old[1]) - 1, Integer.parseInt(old[2]));
        dialog.getView().findViewById(R.id.button_yes).performClick();
        idle();
        // After the date dialog's yes, both readings are in each of the two series.
        assertEquals(2, series[0].getItemCount());
        assertEquals(2, series[1].getItemCount());
    }

    /**
     * Pressure is type 1: parameter2 is diastolic, parameter3 pulse (-1 for none), modifier1 the
     * location and modifier2 always 1.
     */
    public static void pressure(String date, String time, float systolic, float diastolic, float pulse, int location) {
        ContentValues values = entry(date, time, 1, systolic);
        values.put("parameter2", diastolic);
        values.put("parameter3", pulse);
        values.put("modifier1", location);
        values.put("modifier2", 1);
        DatabaseEntries.insertEntry(values);
    }

    public static void weight(String date, float weight) {
        // Weight rows are type 3 at a fixed 12:00.
        DatabaseEntries.insertEntry(entry(date, "12:00", 3, weight));
    }

    private static ContentValues entry(String date, String time, int type, float value) {
        ContentValues values = new ContentValues();
        values.put("date", date);
        values.put("time", time);
        values.put("type", type);
        values.put("parameter1", value);
        return values;
    }

    public static Object field(Object owner, String name) throws Exception {
        Class<?> type = owner.getClass();
        // Climbs the class chain until the field is found, rethrowing NoSuchFieldException once
        // Object has been searched.
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
                if (type == null) throw e;
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Charts start() {
        Charts charts = Robolectric.buildActivity(Charts.class).setup().get();
        // Idles so the chart work posted during setup is done before the first check.
        idle();
        return charts;
    }

    private static void select(Charts charts, int type) {
        ((Spinner) charts.findViewById(R.id.graph_selection)).setSelection(type);
        idle();
    }

    private static XYSeries[] series(Charts charts) throws Exception {
        return ((XYMultipleSeriesDataset) field(charts, "dataset")).getSeries();
    }

    private static void assertCounts(Charts charts, int... counts) throws Exception {
        XYSeries[] series = series(charts);
        // The number of values given must equal the number of series.
        assertEquals(counts.length, series.length);
        for (int i = 0; i < counts.length; i++) assertEquals(counts[i], series[i].getItemCount());
    }

    private static String text(Charts charts, int id) {
        return ((TextView) charts.findViewById(id)).getText().toString();
    }
}
