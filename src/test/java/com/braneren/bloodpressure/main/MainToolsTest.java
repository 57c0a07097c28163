/*
 * Robolectric tests for the tools MainActivity offers around its entry list. These cover picking
 * and leaving a day, the type filter dialog and its toolbar icon, the chart panel in the footer,
 * the menu that starts other screens, the alert intent, and the position filter of the Charts
 * screen. setUp reuses EntriesTest.finishedFirstLaunch and inserts three entries: two today, of
 * types 1 and 3, and one of type 3 on an earlier day. An unfiltered list therefore has two day
 * groups, with two children today, and every count asserted below follows from that data. Helpers
 * idle the main looper after clicks and before dialog lookups, because dialogs and list reloads
 * are posted.
 */
package com.braneren.bloodpressure.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.alerts.Alerts;
import com.braneren.bloodpressure.charts.Charts;
import com.braneren.bloodpressure.database.sub.DatabaseEntries;
import com.braneren.bloodpressure.meds.MedsManager;
import com.braneren.bloodpressure.settings.Settings;
import com.braneren.bloodpressure.statistics.Statistics;
import com.braneren.toolkit.DateToolkit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainToolsTest {

    /**
     * Computed once at class load; OLD is an earlier day, which gives the second day group.
     */
    private static final String TODAY = DateToolkit.getCurrentDate();
    private static final String OLD = DateToolkit.getPastDatetime(3, 0);
    /**
     * Filter row whose unchecking hides type 3: with it off the earlier day disappears and today
     * keeps one child.
     */
    private static final int WEIGHT_ROW = 2;
    private Context context;

    @Before
    public void setUp() {
        context = EntriesTest.finishedFirstLaunch();
        insert(TODAY, 1);
        insert(TODAY, 3);
        insert(OLD, 3);
    }

    @Test
    public void daySelectionTypeFilterChartPanelMenuAndNotification() {
        // Launching with activitytype 3 opens the weight entry dialog, which is then dismissed so
        // later taps reach the main screen.
        MainActivity main = start(new Intent().putExtra("activitytype", 3));
        TextView title = (TextView) dialog(main, "EntryDialog").findViewById(R.id.entry_title);
        assertEquals(context.getString(R.string.entry_weight), title.getText().toString());
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("EntryDialog")).dismiss();

        click(main.findViewById(R.id.date_selection_button));
        View date = dialog(main, "DateDialog");
        // DatePicker months are zero-based, hence the month part minus one below.
        String[] old = OLD.split("-");
        ((DatePicker) date.findViewById(R.id.dialog_date)).updateDate(Integer.parseInt(old[0]), Integer.parseInt(old[1]) - 1, Integer.parseInt(old[2]));
        click(date.findViewById(R.id.button_yes));
        // With the earlier day chosen only its group is listed, and the return button replaces the
        // selection button until it is tapped.
        assertEquals(1, list(main).getGroupCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.date_return_button).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.date_selection_button).getVisibility());
        click(main.findViewById(R.id.date_return_button));
        assertEquals(2, list(main).getGroupCount());
        assertEquals(View.GONE, main.findViewById(R.id.date_return_button).getVisibility());

        View filter = openFilter(main);
        // One filter row per entry type, five in all.
        assertEquals(5, rows(filter).getChildCount());
        check(filter, WEIGHT_ROW, false);
        click(filter.findViewById(R.id.button_yes));
        // Only today's type 1 entry is left.
        assertEquals(1, list(main).getGroupCount());
        assertEquals(1, list(main).getChildrenCount(0));
        assertEquals(R.drawable.button_filter_on, filterIcon(main));
        // While a filter is on, the filter button clears it without opening the dialog, so the
        // icon turns off and today has both children again.
        click(main.findViewById(R.id.filter_button));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("FilterDialog"));
        assertEquals(2, list(main).getChildrenCount(0));
        assertEquals(R.drawable.button_filter_off, filterIcon(main));

        ViewGroup footer = (ViewGroup) main.findViewById(R.id.main_footer_toolbar);
        View panel = main.getSupportFragmentManager().findFragmentByTag("ChartFragment").getView();
        // The first footer button shows the chart panel, and with entries present its empty
        // message stays hidden; the second button hides the panel again.
        click(footer.getChildAt(0));
        assertTrue(panel.findViewById(R.id.graph_root).isShown());
        assertEquals(View.GONE, panel.findViewById(R.id.graph_empty).getVisibility());
        click(footer.getChildAt(1));
        assertFalse(panel.findViewById(R.id.graph_root).isShown());

        int[] buttons = { R.id.menu_charts, R.id.menu_statistics, R.id.menu_alerts, R.id.menu_meds, R.id.menu_settings };
        Class<?>[] targets = { Charts.class, Statistics.class, Alerts.class, MedsManager.class, Settings.class };
        // getNextStartedActivity removes each intent as it is read, so each check sees only the
        // screen its own button started.
        for (int i = 0; i < buttons.length; i++) assertStarts(main, buttons[i], targets[i]);
        click(main.findViewById(R.id.menu_main));
        // The main menu button on the main screen itself starts nothing, while from Charts it
        // returns to MainActivity.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertStarts(Robolectric.buildActivity(Charts.class).setup().get(), R.id.menu_main, MainActivity.class);
    }

    @Test
    public void emptyChoiceIsRefusedAndCancelOrAllCheckedLeaveNoFilter() {
        MainActivity main = start(new Intent());
        View filter = openFilter(main);
        // Unchecking all five rows is refused with a toast, and the dialog stays open.
        for (int i = 0; i < 5; i++) check(filter, i, false);
        click(filter.findViewById(R.id.button_yes));
        assertEquals(context.getString(R.string.empty_filter_error), ShadowToast.getTextOfLatestToast());
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("FilterDialog"));

        // Cancelling drops the unchecked choices: the dialog reopens with all rows checked, and
        // confirming that leaves no filter active.
        click(filter.findViewById(R.id.button_no));
        filter = openFilter(main);
        for (int i = 0; i < 5; i++) assertTrue(checkbox(filter, i).isChecked());
        click(filter.findViewById(R.id.button_yes));
        assertEquals(R.drawable.button_filter_off, filterIcon(main));
        assertEquals(2, list(main).getGroupCount());
    }

    @Test
    public void openDialogAndAppliedFilterSurviveRecreation() {
        // A controller, unlike start, lets the activity be recreated as on a configuration change.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup();
        check(openFilter(controller.get()), 0, false);

        // The unconfirmed choice in the open dialog is carried over to the dialog of the recreated
        // activity.
        View filter = dialog(controller.recreate().get(), "FilterDialog");
        assertFalse(checkbox(filter, 0).isChecked());
        assertTrue(checkbox(filter, 1).isChecked());
        click(filter.findViewById(R.id.button_yes));

        // The confirmed filter also survives recreation: unchecking row 0 hides the type 1 entry,
        // so both days stay but today has one child.
        MainActivity main = controller.recreate().get();
        idle();
        assertEquals(R.drawable.button_filter_on, filterIcon(main));
        assertEquals(2, list(main).getGroupCount());
        assertEquals(1, list(main).getChildrenCount(0));
    }

    @Test
    public void positionFilterOfTheChartsScreenListsPositionsWithoutIcons() {
        Charts charts = Robolectric.buildActivity(Charts.class).setup().get();
        // Opens the position filter directly instead of through a view click.
        charts.displayPositionFilterSelection(null);
        View filter = dialog(charts, "FilterDialog");
        String[] positions = context.getResources().getStringArray(R.array.measure_position);
        // This filter lists the measure positions from resources, one row each, with its own title
        // and no type icons.
        assertEquals(positions.length, rows(filter).getChildCount());
        assertEquals(context.getString(R.string.chart_filter_position), ((TextView) filter.findViewById(R.id.dialog_title)).getText().toString());
        View row = rows(filter).getChildAt(0);
        assertEquals(View.GONE, row.findViewById(R.id.activity_type_image).getVisibility());
        assertEquals(positions[0], ((TextView) row.findViewById(R.id.activity_type_name)).getText().toString());

        for (int i = 1; i < positions.length; i++) check(filter, i, false);
        // Keeping only the first position makes the chart screen show that position's name in
        // chart_position.
        click(filter.findViewById(R.id.button_yes));
        assertEquals(positions[0], ((TextView) charts.findViewById(R.id.chart_position)).getText().toString());
    }

    /**
     * Every type gets the same parameters and modifiers, because the tests only count entries by
     * date and type.
     */
    private static void insert(String date, int type) {
        ContentValues values = new ContentValues();
        values.put("date", date);
        values.put("time", "08:00");
        values.put("type", type);
        values.put("parameter1", 120);
        values.put("parameter2", 80);
        values.put("modifier1", 1);
        values.put("modifier2", 1);
        DatabaseEntries.insertEntry(values);
    }

    private MainActivity start(Intent intent) {
        intent.setClass(context, MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    private static View openFilter(MainActivity main) {
        click(main.findViewById(R.id.filter_button));
        return dialog(main, "FilterDialog");
    }

    private static View dialog(FragmentActivity parent, String tag) {
        idle();
        DialogFragment dialog = (DialogFragment) parent.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        return dialog.getView();
    }

    private static ViewGroup rows(View filter) {
        return (ViewGroup) filter.findViewById(R.id.dialog_content);
    }

    private static CheckBox checkbox(View filter, int row) {
        return (CheckBox) rows(filter).getChildAt(row).findViewById(R.id.activity_type_checkbox);
    }

    private static void check(View filter, int row, boolean checked) {
        checkbox(filter, row).setChecked(checked);
    }

    private static ExpandableListAdapter list(MainActivity main) {
        // A hidden list means the empty view is shown; failing here avoids reading an adapter that
        // is not on screen.
        assertEquals(View.VISIBLE, main.findViewById(android.R.id.list).getVisibility());
        return ((ExpandableListView) main.findViewById(android.R.id.list)).getExpandableListAdapter();
    }

    private static int filterIcon(MainActivity main) {
        // The shadow drawable records which resource id it was created from, which tells the
        // filter-on and filter-off icons apart.
        return shadowOf(((ImageView) main.findViewById(R.id.filter_button)).getDrawable()).getCreatedFromResId();
    }

    private static void assertStarts(FragmentActivity screen, int button, Class<?> target) {
        click(screen.findViewById(button));
        // Compares the class name of the started component, so the started intent must name an
        // explicit class.
        assertEquals(target.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    private static void click(View view) {
        view.performClick();
        // Idling after each click lets dialogs open or close and the list reload before the caller
        // asserts.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
