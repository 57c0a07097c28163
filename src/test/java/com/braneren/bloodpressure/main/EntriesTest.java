/*
 * Robolectric tests that drive MainActivity's entry flow through its real views. A test opens a
 * new entry from the template bar, fills and saves the entry dialog, then checks the rows the
 * expandable list shows and what the database stored. Each test starts from the state setUp
 * rebuilds through finishedFirstLaunch, launches the activity with start, and works through small
 * helpers that find views by id. Clicks and fragment lookups idle the main looper, because dialog
 * fragments and list refreshes are posted rather than run at once, and asserts would otherwise see
 * the old screen. Rows are read by group and child position from the list as laid out on screen,
 * not from the adapter.
 */
package com.braneren.bloodpressure.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.database.Database;
import com.braneren.bloodpressure.database.sub.DatabaseEntries;
import com.braneren.bloodpressure.meds.MedsManager;
import com.braneren.bloodpressure.user.UserManager;
import com.braneren.bloodpressure.user.UserValues;
import com.braneren.toolkit.DateToolkit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class EntriesTest {

    /**
     * Indexes of templates in the new-entry bar, which openNewEntry doubles to skip the
     * separators; EXERCISE 4 therefore clicks child 8.
     */
    private static final int PRESSURE = 0, MEDS = 1, WEIGHT = 2, EXERCISE = 4;
    private Context context;

    @Before
    public void setUp() {
        context = finishedFirstLaunch();
    }

    /** The state a finished first launch leaves: database, kg chosen, no meds. */
    public static Context finishedFirstLaunch() {
        Context context = RuntimeEnvironment.getApplication();
        // The database is initialised before any user values are saved, and the saved defaults are
        // then loaded back so code reading the loaded values sees them.
        Database.initializeDatabase(context);
        UserManager.saveUserValues(context, new UserValues());
        UserManager.loadValues(context);
        return context;
    }

    @Test
    public void newPressureEntryIsSavedAndListedAtOnce() {
        MainActivity main = start(new Intent());
        View dialog = openNewEntry(main, PRESSURE);
        type(dialog, R.id.entry_systolic, "120");
        type(dialog, R.id.entry_diastolic, "80");
        type(dialog, R.id.entry_pulse, "70");
        ((Spinner) dialog.findViewById(R.id.entry_position)).setSelection(1);
        fragment(main, "EntryDialog").onSaveInstanceState(new Bundle()); // the app goes to the background and back
        // Checks that the dialog still holds the position spinner after its state is saved, so the
        // save below still reads the chosen position.
        assertNotNull(dialog.findViewById(R.id.entry_position));
        click(dialog, R.id.button_save);

        // A valid save dismisses the dialog, and the new entry appears as the first child of the
        // first day group without restarting the activity.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("EntryDialog"));
        View row = row(main, 0, 0);
        assertEquals("120/80 P 70", subrow(row, 0, R.id.entry_label));
        // Index 2 of getCompoundDrawables is the right-hand drawable; the test only requires that
        // one is set on this reading's value view.
        assertNotNull(((TextView) row.findViewById(R.id.entry_value)).getCompoundDrawables()[2]);
        // The second subrow carries the measurement details that the position spinner selection is
        // expected to produce.
        assertEquals("Left arm, Standing", subrow(row, 1, R.id.entry_label));
    }

    @Test
    public void pressureChecksToastAndKeepTheDialogOpen() {
        MainActivity main = start(new Intent());
        View dialog = openNewEntry(main, PRESSURE);
        // Saving with every field empty gives the empty-pressure toast.
        click(dialog, R.id.button_save);
        assertEquals(context.getString(R.string.entry_error_pressure_empty), ShadowToast.getTextOfLatestToast());

        // Systolic 80 under diastolic 120 is a reversed pair that the check refuses, with a
        // different toast from the empty case.
        type(dialog, R.id.entry_systolic, "80");
        type(dialog, R.id.entry_diastolic, "120");
        click(dialog, R.id.button_save);
        assertEquals(context.getString(R.string.entry_error_pressure_incorrect), ShadowToast.getTextOfLatestToast());
        // Neither refusal dismisses the dialog or writes an entry, so the list still has no day
        // groups.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("EntryDialog"));
        assertEquals(0, adapter(main).getGroupCount());
    }

    @Test
    public void medicationEntryNeedsActiveMedsAndAChoice() {
        MainActivity main = start(new Intent());
        ((ViewGroup) main.findViewById(R.id.new_entries)).getChildAt(MEDS * 2).performClick();
        // With no enabled medication yet, the meds template starts MedsManager instead of opening
        // an entry dialog.
        assertEquals(MedsManager.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        ContentValues med = new ContentValues();
        med.put("name", "Aspirin");
        med.put("enabled", 1);
        // The row goes straight into the meds table, so updateUserMeds must run before the
        // template can offer it.
        Database.getDatabase().insert("meds", null, med);
        UserManager.updateUserMeds();
        View dialog = openNewEntry(main, MEDS);
        // The first child of the dialog content is the row for the single enabled medication.
        View medRow = ((ViewGroup) dialog.findViewById(R.id.dialog_content)).getChildAt(0);
        ((CheckBox) medRow.findViewById(R.id.entry_med_checkbox)).setChecked(false);
        // With the only medication unchecked nothing is chosen, so saving is refused with the
        // empty-meds toast.
        click(dialog, R.id.button_save);
        assertEquals(context.getString(R.string.entry_error_meds_empty), ShadowToast.getTextOfLatestToast());

        ((CheckBox) medRow.findViewById(R.id.entry_med_checkbox)).setChecked(true);
        // The typed 2 becomes the value shown next to the medication name in the listed row.
        type(medRow, R.id.entry_med_value, "2");
        click(dialog, R.id.button_save);
        View row = row(main, 0, 0);
        assertEquals("Aspirin", subrow(row, 0, R.id.entry_label));
        assertEquals("2", subrow(row, 0, R.id.entry_value));
    }

    @Test
    public void exerciseIsStoredInTheColumnsTheExportReads() {
        MainActivity main = start(new Intent());
        View dialog = openNewEntry(main, EXERCISE);
        ((Spinner) dialog.findViewById(R.id.entry_type)).setSelection(1);
        ((Spinner) dialog.findViewById(R.id.entry_intensity)).setSelection(2);
        type(dialog, R.id.entry_duration, "45");
        click(dialog, R.id.button_save);

        // Reads the first exported row by column index: column 4 must hold the 45 minutes, and
        // columns 7 and 8 the values 3 and 2 that the two spinner selections are expected to
        // store.
        Cursor cursor = DatabaseEntries.getEntryExportCursor(null, false);
        cursor.moveToFirst();
        assertEquals(45f, cursor.getFloat(4), 0f);
        assertEquals(3, cursor.getInt(7));
        assertEquals(2, cursor.getInt(8));
        cursor.close();
        // The list shows the type name from the chosen type and the duration with a minute suffix.
        assertEquals("Running", subrow(row(main, 0, 0), 0, R.id.entry_label));
        assertEquals("45 min", subrow(row(main, 0, 0), 0, R.id.entry_value));
    }

    @Test
    public void scrollingToTheListEndAddsEachDateOnce() {
        // Ten entries on ten consecutive past days, weighing 70 to 79, give ten distinct day
        // groups in the database.
        for (int day = 0; day < 10; day++) insertWeight(DateToolkit.getPastDatetime(day, 0), 70 + day);
        MainActivity main = start(new Intent());
        ExpandableListView list = list(main);
        // Only seven of the ten days are loaded when the activity opens.
        assertEquals(7, list.getExpandableListAdapter().getGroupCount());

        // Selecting the last flat position reaches the end of the list, which should load the
        // remaining days; idle lets that posted load finish.
        list.setSelection(list.getCount() - 1);
        idle();
        // Group titles collected into a set expose any date listed twice: ten groups but fewer
        // than ten distinct titles would fail the second assert.
        HashSet<CharSequence> titles = new HashSet<CharSequence>();
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++)
            titles.add(((TextView) list.getExpandableListAdapter().getGroupView(i, true, null, null)).getText());
        assertEquals(10, list.getExpandableListAdapter().getGroupCount());
        assertEquals(10, titles.size());
    }

    @Test
    public void tappedEntryIsEditedMovedToAnotherDayAndDeleted() {
        // One entry of 72.5 for today, which the dialog shows again when its row is tapped.
        insertWeight(DateToolkit.getCurrentDate(), 72.5f);
        MainActivity main = start(new Intent());
        View dialog = openListedEntry(main);
        assertEquals("72.5", ((EditText) dialog.findViewById(R.id.entry_weight)).getText().toString());
        assertEquals("kg", ((TextView) dialog.findViewById(R.id.entry_weight_unit)).getText().toString());

        type(dialog, R.id.entry_weight, "80");
        // Tapping the date field opens a separate DateTimeDialog fragment on top of the entry
        // dialog.
        click(dialog, R.id.entry_datetime);
        View datetime = ((DialogFragment) fragment(main, "DateTimeDialog")).getView();
        String yesterday = DateToolkit.getPastDatetime(1, 0);
        // The date string splits on hyphens into year, month and day; DatePicker months are
        // zero-based, so a month part of 03 becomes index 2.
        String[] parts = yesterday.split("-");
        ((DatePicker) datetime.findViewById(R.id.dialog_date)).updateDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
        click(datetime, R.id.button_yes);
        // Saving after changing the date moves the existing entry rather than adding one: today
        // ends with none and yesterday with exactly one.
        click(dialog, R.id.button_save);

        assertEquals(0, DatabaseEntries.getEntriesForDate(DateToolkit.getCurrentDate(), "", true).length);
        assertEquals(1, DatabaseEntries.getEntriesForDate(yesterday, "", true).length);
        // The moved entry is still the first row shown, now with the new weight formatted to one
        // decimal.
        assertEquals("80.0 kg", subrow(row(main, 0, 0), 0, R.id.entry_label));

        // Deleting the only entry leaves no groups, so the list view is hidden and the empty view
        // is shown instead.
        click(openListedEntry(main), R.id.button_delete);
        assertEquals(View.GONE, list(main).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.list_view_empty).getVisibility());
        assertEquals(0, DatabaseEntries.getEntriesForDate(yesterday, "", true).length);
    }

    @Test
    public void alertNotificationOpensANewEntryOfItsType() {
        // An intent carrying activitytype 3 opens the entry dialog on launch without a tap, here
        // for the weight template.
        MainActivity main = start(new Intent().putExtra("activitytype", 3));
        View dialog = ((DialogFragment) fragment(main, "EntryDialog")).getView();
        assertEquals(context.getString(R.string.entry_weight), ((TextView) dialog.findViewById(R.id.entry_title)).getText().toString());
    }

    private MainActivity start(Intent intent) {
        // setClass points the caller's intent at MainActivity, so tests can pass an intent holding
        // only extras.
        intent.setClass(context, MainActivity.class);
        // setup drives the activity through create, start and resume; idle then runs work posted
        // during launch.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    /**
     * Inserts a type 3 entry straight through DatabaseEntries with a fixed time, so only the date
     * separates entries; the tests read these back as weights in kg.
     */
    private void insertWeight(String date, float weight) {
        ContentValues values = new ContentValues();
        values.put("date", date);
        values.put("time", "08:00");
        values.put("type", 3);
        values.put("parameter1", weight);
        values.put("weightunit", 1);
        DatabaseEntries.insertEntry(values);
    }

    private View openNewEntry(MainActivity main, int template) {
        // Templates and separators alternate in the bar.
        ((ViewGroup) main.findViewById(R.id.new_entries)).getChildAt(template * 2).performClick();
        // The dialog is found by its tag only after fragment idles, since showing it is a posted
        // fragment transaction.
        return ((DialogFragment) fragment(main, "EntryDialog")).getView();
    }

    private View openListedEntry(MainActivity main) {
        // Flat position 1 is the first child of group 0, right under its header, so this taps the
        // first listed entry.
        list(main).performItemClick(row(main, 0, 0), 1, 0);
        return ((DialogFragment) fragment(main, "EntryDialog")).getView();
    }

    private Fragment fragment(MainActivity main, String tag) {
        // Idles first because fragment transactions are committed asynchronously; the assert
        // message names the missing tag.
        idle();
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        return fragment;
    }

    private static ExpandableListView list(MainActivity main) {
        return (ExpandableListView) main.findViewById(android.R.id.list);
    }

    private static ExpandableListAdapter adapter(MainActivity main) {
        return list(main).getExpandableListAdapter();
    }

    /** The row the list shows for an entry, as laid out on the screen. */
    private static View row(MainActivity main, int group, int child) {
        ExpandableListView list = list(main);
        // A hidden list means the empty view is showing, so reading a row fails here first.
        assertEquals(View.VISIBLE, list.getVisibility());
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // getChildAt counts only attached views, so the flat position is shifted by the first
        // visible one; a row scrolled out of view gives null and fails the next assert.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull(row);
        return row;
    }

    private static String subrow(View row, int index, int viewId) {
        // Subrows are the children of entry_subrows in order; in these tests index 0 is the main
        // line and 1 the detail line.
        View subrow = ((ViewGroup) row.findViewById(R.id.entry_subrows)).getChildAt(index);
        return ((TextView) subrow.findViewById(viewId)).getText().toString();
    }

    private static void type(View parent, int viewId, String text) {
        ((EditText) parent.findViewById(viewId)).setText(text);
    }

    private static void click(View parent, int viewId) {
        parent.findViewById(viewId).performClick();
        // Idling after every click lets dialogs close and the list refresh before the caller
        // asserts.
        idle();
    }

    private static void idle() {
        // Runs every task queued on the paused main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
