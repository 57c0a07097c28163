/*
 * Robolectric tests for MedsManager, which lists medications and edits them through alert dialogs,
 * and for how its changes reach UserManager and the medication entry template. setUp initialises
 * the database, refreshes UserManager's medications and then builds the activity, so each test
 * starts with an empty list. Helpers drive the add dialog or a row's dialog through
 * ShadowAlertDialog. They read back both the names shown in the list and the names a new
 * medication entry would start with. Removal needs a second confirmation dialog, and the splash
 * extra changes what the back button does.
 */
package com.braneren.bloodpressure.meds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.database.Database;
import com.braneren.bloodpressure.main.MainActivity;
import com.braneren.bloodpressure.main.entries.adapters.EntryMedsManager;
import com.braneren.bloodpressure.user.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MedsManagerTest {
    private MedsManager manager;

    @Before
    public void setUp() {
        Database.initializeDatabase(RuntimeEnvironment.getApplication());
        // Runs after the database exists so activeMedsPresent and the template reflect the empty
        // meds table.
        UserManager.updateUserMeds();
        manager = Robolectric.buildActivity(MedsManager.class).setup().get();
    }

    @Test
    public void addedMedicationIsListedAndOfferedToNewMedicationEntries() {
        saveInDialog(null, "Aspirin");

        // A saved name shows at once in the list, counts as an active medication and is offered by
        // the entry template.
        assertEquals(Collections.singletonList("Aspirin"), listedNames());
        assertTrue(UserManager.activeMedsPresent());
        assertEquals(Collections.singleton("Aspirin"), templateMeds());
    }

    @Test
    public void emptyNameIsRefusedAndTheDialogStaysOpen() {
        // A whitespace-only name counts as empty.
        AlertDialog dialog = saveInDialog(null, "  ");

        assertTrue(dialog.isShowing());
        assertEquals(manager.getString(R.string.meds_empty_name_error), ShadowToast.getTextOfLatestToast());
        assertTrue(listedNames().isEmpty());
        assertFalse(UserManager.activeMedsPresent());
    }

    @Test
    public void renamedDisabledAndRemovedMedicationsLeaveTheEntryTemplate() {
        saveInDialog(null, "Aspirin");
        saveInDialog(null, "Beta");
        // Saving from a row's dialog renames that row in place, and the list order stays Aspirin
        // 100 then Beta.
        saveInDialog(row(0), "Aspirin 100");
        assertEquals(Arrays.asList("Aspirin 100", "Beta"), listedNames());

        // Clicking the checkbox disables the first medication, which drops it from the template
        // while it stays listed.
        row(0).findViewById(android.R.id.checkbox).performClick();
        assertEquals(Collections.singleton("Beta"), templateMeds());

        row(1).findViewById(R.id.medicine_name).performClick();
        // The neutral button of Beta's dialog asks for confirmation, and idle lets the
        // ConfirmationDialog fragment attach.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, listedNames().size()); // not removed before the confirmation
        manager.getSupportFragmentManager().findFragmentByTag("ConfirmationDialog").getView().findViewById(R.id.button_yes).performClick();

        // After confirmation only the disabled medication is left, so no active medication
        // remains.
        assertEquals(Collections.singletonList("Aspirin 100"), listedNames());
        assertFalse(UserManager.activeMedsPresent());
    }

    @Test
    public void openedFromTheSplashItsButtonLeadsToTheMainScreen() {
        // Without the splash extra the back button is hidden.
        assertEquals(View.GONE, manager.findViewById(R.id.button_back).getVisibility());
        Intent intent = new Intent(manager, MedsManager.class).putExtra("fromSplash", true);
        MedsManager fromSplash = Robolectric.buildActivity(MedsManager.class, intent).setup().get();

        fromSplash.findViewById(R.id.button_back).performClick();

        assertEquals(MainActivity.class.getName(), shadowOf(fromSplash).getNextStartedActivity().getComponent().getClassName());
        // From the splash, the button starts MainActivity and also finishes this screen.
        assertTrue(fromSplash.isFinishing());
    }

    /** Opens the add dialog (row null) or a row's dialog, types the name and saves. */
    private AlertDialog saveInDialog(View row, String name) {
        if (row == null) manager.addMedClicked(null);
        else row.findViewById(R.id.medicine_name).performClick();
        // Fetches the dialog the click just opened; returning it lets callers check it is still
        // showing after a refused save.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.meds_dialog_name)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    private View row(int index) {
        return ((LinearLayout) manager.findViewById(android.R.id.list)).getChildAt(index);
    }

    private List<String> listedNames() {
        LinearLayout list = (LinearLayout) manager.findViewById(android.R.id.list);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) row(i).findViewById(R.id.medicine_name)).getText().toString());
        return names;
    }

    /** The medications a new medication entry starts with, as its dialog reads them. */
    private Set<String> templateMeds() {
        // Only the names, which are the map's keys, are compared; the values are not checked.
        return EntryMedsManager.getMedsAndValuesForIds(UserManager.getDefaultMedsSelection()).keySet();
    }
}
