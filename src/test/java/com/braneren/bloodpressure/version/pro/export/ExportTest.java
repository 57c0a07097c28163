/*
 * Tests of ExportManager, which writes stored entries either as tab-separated text or as an Excel
 * sheet read back with jxl. Both formats should carry the same rows and columns, and types
 * switched off get no columns. The first test drives the export from the settings screen: choose
 * Excel, confirm, then answer yes to a second dialog that sends the file by mail. The last test
 * checks the toasts shown for no data and for a failed write.
 */
package com.braneren.bloodpressure.version.pro.export;

import com.braneren.bloodpressure.main.EntriesTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.database.Database;
import com.braneren.bloodpressure.database.sub.DatabaseEntries;
import com.braneren.bloodpressure.main.entries.EntryTypeAdapter;
import com.braneren.bloodpressure.settings.Settings;
import com.braneren.bloodpressure.version.pro.FileCore;
import com.braneren.bloodpressure.version.pro.export.extras.ExportDialog;
import com.braneren.bloodpressure.version.pro.export.extras.ExportResult;
import com.braneren.toolkit.DateToolkit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {
    /**
     * One flag per type position, all on, so every type gets its columns.
     */
    private static final boolean[] ALL_TYPES = { true, true, true, true, true };
    private Application app;

    @Before
    public void setUp() {
        app = (Application) EntriesTest.finishedFirstLaunch();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void exportDialogWritesExcelAndMailsTheFileOnYes() throws Exception {
        DatabaseEntries.insertEntry(entry(DateToolkit.getCurrentDate(), 3, 70.5f));
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        settings.findViewById(R.id.settings_export).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ExportDialog dialog = (ExportDialog) settings.getSupportFragmentManager().findFragmentByTag("ExportDialog");
        // The Excel choice comes from the pro edition's resources, hence the fully qualified R
        // class.
        dialog.getView().findViewById(com.braneren.bloodpressurepro.R.id.export_excel).performClick();
        dialog.getView().findViewById(R.id.button_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A second confirmation follows the export; answering yes starts the mail intent checked
        // below.
        settings.getSupportFragmentManager().findFragmentByTag("ConfirmationDialog").getView().findViewById(R.id.button_yes).performClick();

        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        File file = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(file.getName().endsWith(".xls"));
        // Weight sits at column 3 + 6 + 2 = 11: three leading columns, six for pressure (3 to 8)
        // and two for meds (9 and 10); row 1 is the first under the heading.
        assertEquals("70.5", Workbook.getWorkbook(file).getSheet(0).getCell(3 + 6 + 2, 1).getContents());
    }

    @Test
    public void textAndExcelFilesHoldTheSameRowsAndColumns() throws Exception {
        // A pressure entry with all three values and both modifiers, which are written out as the
        // texts asserted at columns 7 and 8.
        ContentValues pressure = entry("2024-01-02", 1, 120.5f);
        pressure.put("parameter2", 80.5f);
        pressure.put("parameter3", 70.5f);
        pressure.put("modifier1", 2);
        pressure.put("modifier2", 1);
        DatabaseEntries.insertEntry(pressure);
        ContentValues meds = entry("2024-01-03", 2, 0f);
        // Id and dose pairs separated by ';'; the meds inserted next get ids 1 and 2, so the names
        // come out as Aspirin and Beta.
        meds.put("medids", "1:1;2:0.5");
        DatabaseEntries.insertEntry(meds);
        addMed("Aspirin");
        addMed("Beta");

        List<String[]> text = readText(export(null, ALL_TYPES, false));
        // A heading, the pressure row, and one row for each of the two medications in the meds
        // entry.
        assertEquals(4, text.size());
        assertEquals(Arrays.asList("120.5", "80.5", "70.5"), Arrays.asList(text.get(1)).subList(3, 6));
        assertEquals(Arrays.asList("Right arm", "Sitting"), Arrays.asList(text.get(1)).subList(7, 9));
        assertEquals(Arrays.asList("Aspirin", "1", "Beta", "0.5"), Arrays.asList(text.get(2)[9], text.get(2)[10], text.get(3)[9], text.get(3)[10]));

        // The same export as Excel must match the text file cell for cell, including the sheet
        // name and the row count.
        Sheet sheet = Workbook.getWorkbook(new File(export(null, ALL_TYPES, true))).getSheet(0);
        assertEquals(app.getString(R.string.export_excel_sheet_name), sheet.getName());
        assertEquals(text.size(), sheet.getRows());
        for (int row = 0; row < text.size(); row++)
            for (int column = 0; column < text.get(0).length; column++)
                assertEquals(text.get(row)[column], cell(sheet, column, row));
    }

    @Test
    public void typesLeftOutGetNoColumns() throws Exception {
        DatabaseEntries.insertEntry(entry("2024-01-02", 1, 120f));
        DatabaseEntries.insertEntry(entry("2024-01-03", 3, 70.5f));
        ContentValues note = entry("2024-01-04", 4, 0f);
        note.put("note", "a\nb");
        DatabaseEntries.insertEntry(note);
        // The third and fourth flags on: only weight and note columns, as the heading below shows.
        boolean[] weightAndNote = { false, false, true, true, false };
        String condition = DatabaseEntries.getFilterCondition("type", EntryTypeAdapter.getActivityTypes(), weightAndNote);

        List<String[]> text = readText(export(condition, weightAndNote, false));

        // The heading plus the weight and note rows; the pressure entry is filtered out.
        assertEquals(3, text.size());
        assertEquals(Arrays.asList("Date", "Time", "Type", "Weight", "Note"), Arrays.asList(text.get(0)));
        assertEquals(Arrays.asList("70.5", ""), Arrays.asList(text.get(1)).subList(3, 5));
        // The note's newline becomes a space and the text is quoted, so the entry stays on one
        // line of the file.
        assertEquals(Arrays.asList("", "\"a b\""), Arrays.asList(text.get(2)).subList(3, 5));
    }

    @Test
    public void noDataAndFailureAreToasted() throws Exception {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        // The table has no entries yet, so the result reports no data through a toast.
        ExportManager.exportDatabaseEntries(app, null, ALL_TYPES, false).communicateResult(settings);
        assertEquals(app.getString(R.string.export_error_no_data), ShadowToast.getTextOfLatestToast());

        DatabaseEntries.insertEntry(entry("2024-01-02", 3, 70f));
        File storage = new File(FileCore.getExternalStoragePath());
        storage.getParentFile().mkdirs();
        // With a plain file where the export folder should be, the Excel write fails and the error
        // toast shows.
        storage.createNewFile(); // a file where the export folder belongs
        ExportManager.exportDatabaseEntries(app, null, ALL_TYPES, true).communicateResult(settings);
        assertEquals(app.getString(R.string.export_error), ShadowToast.getTextOfLatestToast());
    }

    private String export(String condition, boolean[] types, boolean excel) {
        ExportResult result = ExportManager.exportDatabaseEntries(app, condition, types, excel);
        return result.outputFilePath;
    }

    private static List<String[]> readText(String path) throws Exception {
        List<String[]> rows = new java.util.ArrayList<String[]>();
        // The -1 limit keeps trailing empty fields, so "70.5\t" splits into two fields and every
        // row has the full column count.
        for (String line : Files.readAllLines(new File(path).toPath())) rows.add(line.split("\t", -1));
        return rows;
    }

    private static String cell(Sheet sheet, int column, int row) {
        Cell[] cells = sheet.getRow(row);
        // Cells past the last one jxl returns for a row count as empty text, matching the empty
        // fields of the text file.
        return column < cells.length ? cells[column].getContents() : "";
    }

    private static void addMed(String name) {
        ContentValues med = new ContentValues();
        med.put("name", name);
        med.put("enabled", 1);
        Database.getDatabase().insert("meds", null, med);
    }

    private static ContentValues entry(String date, int type, float value) {
        ContentValues values = new ContentValues();
        values.put("date", date);
        values.put("time", "08:00");
        values.put("type", type);
        values.put("parameter1", value);
        return values;
    }
}
