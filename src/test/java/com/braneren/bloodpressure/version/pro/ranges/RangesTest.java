/*
 * Tests of the pressure and time-of-day range editors and of the static PressureRanges and
 * TimeOfDayRanges they change. Each edit goes through the editor's dialog or update method, and a
 * save writes ';'-separated limits under "rangessystolic", "rangesdiastolic" and "timeofday". The
 * tests then check classification and SQL conditions that read the static state at once, with no
 * reload. Invalid pressure limits are refused with a toast, and time limits that overlap push
 * their neighbours aside.
 */
package com.braneren.bloodpressure.version.pro.ranges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.database.Database;
import com.braneren.bloodpressure.user.UserManager;
import com.braneren.bloodpressure.user.UserValues;
import com.braneren.bloodpressure.user.ranges.PressureRanges;
import com.braneren.bloodpressure.user.ranges.TimeOfDayRanges;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RangesTest {

    private Context context;
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        preferences = UserManager.getPreferences(context);
        // The ranges are static and outlive a test: start each one from the defaults.
        PressureRanges.deserializeRanges(preferences);
        TimeOfDayRanges.deserializeTimeOfDay(preferences);
    }

    @Test
    public void pressureEditorSavesShiftedLimitsThatClassifyAtOnce() {
        PressureRangeEditor editor = Robolectric.buildActivity(PressureRangeEditor.class).setup().get();
        // Before the edit, 122 over 70 falls in range 2; after the second systolic limit becomes
        // 125 it falls in range 1.
        assertEquals(2, PressureRanges.getRange(122, 70));

        View dialog = openDialog(editor, field(editor, R.id.pressure_range_rows, 1, R.id.editor_row_sys), PressureRangeEditorDialog.class);
        ((EditText) dialog.findViewById(com.braneren.bloodpressurepro.R.id.dialog_input)).setText("125");
        dialog.findViewById(R.id.button_yes).performClick();
        // Row 2 now shows 135, the value saved in third place below.
        assertEquals("135", text(field(editor, R.id.pressure_range_rows, 2, R.id.editor_row_sys)));
        // The footer saves the limits and finishes the editor.
        editor.findViewById(R.id.pressure_ranges_footer).performClick();

        assertTrue(editor.isFinishing());
        // Limits are stored with two decimals, in row order.
        assertEquals("90.00;125.00;135.00;145.00;165.00;185.00", preferences.getString("rangessystolic", null));
        assertEquals("60.00;80.00;85.00;90.00;100.00;110.00", preferences.getString("rangesdiastolic", null));
        assertEquals(1, PressureRanges.getRange(122, 70));
    }

    @Test
    public void timeOfDayEditorSavesLimitsThatFilterAtOnce() {
        TimeOfDayEditor editor = Robolectric.buildActivity(TimeOfDayEditor.class).setup().get();

        View dialog = openDialog(editor, field(editor, R.id.time_of_day_range_rows, 3, R.id.editor_row_time_of_day), TimeOfDayEditorDialog.class);
        TimePicker picker = (TimePicker) dialog.findViewById(R.id.dialog_time);
        // Row 3's limit is set to 23:00, replacing the fourth stored time.
        picker.setCurrentHour(23);
        picker.setCurrentMinute(0);
        dialog.findViewById(R.id.button_yes).performClick();
        editor.findViewById(R.id.time_of_day_footer).performClick();

        assertTrue(editor.isFinishing());
        assertEquals("06:00;12:00;18:00;23:00", preferences.getString("timeofday", null));
        assertEquals("(time >= '18:00' AND time < '23:00')", TimeOfDayRanges.getTimeOfDayCondition(2));
        // Adapter items run one ahead of range indices, as in the statistics spinner, so item 3
        // labels range 2.
        assertEquals("Evening (18:00 - 23:00)", TimeOfDayRanges.getTimeOfDayAdapter(editor).getItem(3));
    }

    @Test
    public void pressureLimitNotAboveThePreviousIsRefused() {
        PressureRangeEditor editor = Robolectric.buildActivity(PressureRangeEditor.class).setup().get();
        // Row 2's diastolic limit of 85 is set to 80, which is not above row 1's 80.
        View dialog = openDialog(editor, field(editor, R.id.pressure_range_rows, 2, R.id.editor_row_dia), PressureRangeEditorDialog.class);
        ((EditText) dialog.findViewById(com.braneren.bloodpressurepro.R.id.dialog_input)).setText("80");
        dialog.findViewById(R.id.button_yes).performClick();

        // The refusal toast names the rejected value; the field keeps 85 and the dialog stays
        // open.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("80"));
        assertEquals("85", text(field(editor, R.id.pressure_range_rows, 2, R.id.editor_row_dia)));
        assertTrue(editor.getSupportFragmentManager().findFragmentByTag("PressureRangeEditorDialog").isAdded());
    }

    @Test
    public void overlappingTimeLimitsAreMovedAside() {
        TimeOfDayEditor editor = Robolectric.buildActivity(TimeOfDayEditor.class).setup().get();
        // Into the next range: the next limit follows one minute later.
        editor.updateTimeRange(0, 13, 0);
        // 13:00 passes limit 1 at 12:00, so limit 1 becomes 13:01 while 18:00 and 22:00 stay.
        assertEquals("13:00;13:01;18:00;22:00", saved(editor));
        // Back into the previous range: the previous limit goes one minute earlier.
        editor.updateTimeRange(1, 5, 0);
        assertEquals("04:59;05:00;18:00;22:00", saved(editor));
        // Onto the limit two steps ahead: the two limits after it move one and two minutes on.
        editor.updateTimeRange(0, 18, 0);
        // From 04:59;05:00, limit 0 moves to 18:00, so 05:00 becomes 18:01 and the old 18:00
        // becomes 18:02.
        assertEquals("18:00;18:01;18:02;22:00", saved(editor));
    }

    @Test
    public void timeOfDayConditionsSelectTheirEntriesAlsoAcrossMidnight() {
        // A null path gives an in-memory database; one time column is enough for the WHERE
        // clauses.
        SQLiteDatabase database = SQLiteDatabase.create(null);
        database.execSQL("create table entries (time text)");
        for (String time : new String[] { "05:59", "06:00", "11:59", "21:59", "22:00", "23:30" })
            database.execSQL("insert into entries values (?)", new Object[] { time });

        // Range 0, 06:00 to 12:00, matches 06:00 and 11:59 but not 05:59.
        assertEquals(2, DatabaseUtils.queryNumEntries(database, "entries", TimeOfDayRanges.getTimeOfDayCondition(0)));
        // Range 3 runs from 22:00 past midnight with an OR, matching 22:00, 23:30 and 05:59.
        assertEquals(3, DatabaseUtils.queryNumEntries(database, "entries", TimeOfDayRanges.getTimeOfDayCondition(3)));
        database.close();
    }

    @Test
    public void savedLimitsAreLoadedAgainAtTheNextStart() {
        preferences.edit().putString("rangessystolic", "95.00;125.00;135.00;145.00;165.00;185.00")
                .putString("rangesdiastolic", "65.00;80.00;85.00;90.00;100.00;110.00")
                .putString("timeofday", "05:30;12:00;18:00;21:00").commit();
        // The database and a default set of user values exist before loading, as at an app start.
        Database.initializeDatabase(context);
        UserManager.saveUserValues(context, new UserValues());

        UserManager.loadValues(context);

        // 92 over 62 lies below the new first limits 95 and 65, so range 0.
        assertEquals(0, PressureRanges.getRange(92, 62));
        assertEquals(1, PressureRanges.getRange(122, 79));
        // The last range runs from its limit 21:00 round to the first limit 05:30.
        assertEquals("(time >= '21:00' OR time < '05:30')", TimeOfDayRanges.getTimeOfDayCondition(3));
    }

    private String saved(TimeOfDayEditor editor) {
        // Saving with a null view writes the editor's current limits to preferences, which are
        // read back as the result.
        editor.saveChanges(null);
        return preferences.getString("timeofday", null);
    }

    // Rows and separators alternate in the rows container.
    private View field(FragmentActivity activity, int rowsId, int index, int fieldId) {
        // Row index 2 is child 4, since a separator follows each row.
        View row = ((ViewGroup) activity.findViewById(rowsId)).getChildAt(2 * index);
        return row.findViewById(fieldId);
    }

    private String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private View openDialog(FragmentActivity activity, View field, Class<? extends DialogFragment> type) {
        field.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Each dialog is tagged with its class's simple name; idling lets it attach first.
        return activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName()).getView();
    }
}
