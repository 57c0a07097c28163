package com.braneren.bloodpressure.version.pro.export.writer;

import android.content.Context;

import com.braneren.bloodpressurepro.R;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Writes the export as an .xls workbook with one sheet; rows and columns are those of the text
 * file written by ExportFileWriter, one cell per column.
 */
public class ExportExcelWriter extends ExportWriter
{
    private static final String EXPORT_FILE_EXTENSION = "xls";

    private WritableWorkbook workbook = null;

    private WritableSheet sheet = null;

    // Cells of the row being built, as in ExportFileWriter.
    private String[] exportRow;

    // Index of the next sheet row to write.
    private int rowIndex = 0;

    @Override
    protected String getFileExtension()
    {
        return EXPORT_FILE_EXTENSION;
    }

    @Override
    public String init(Context context) throws Exception
    {
        String outputPath = getOutputPath();
        File outputFile = new File(outputPath);
        cleanFile(outputFile);

        workbook = Workbook.createWorkbook(outputFile);
        String sheetName = context.getString(R.string.export_excel_sheet_name);
        sheet = workbook.createSheet(sheetName, 0);

        return outputPath;
    }

    @Override
    public void flush() throws Exception
    {
        workbook.write();
    }

    @Override
    public void clean()
    {
        if (workbook != null)
        {
            try { workbook.close(); }
            catch (Exception ignore) {}
        }
    }

    @Override
    public void initCache(int columnCount)
    {
        exportRow = new String[columnCount];
        Arrays.fill(exportRow, "");
    }

    @Override
    public void writeLabels(Vector<String> values)
    {
        writeRow(values.toArray(new String[values.size()]));
    }

    @Override
    public void writeText(int column, String value)
    {
        exportRow[column] = value;
    }

    /**
     * As in ExportFileWriter, every medicine but the last is written at once with the other
     * columns repeated; the last is left for the caller's writeLine.
     */
    @Override
    public void writeMedRow(int position, String name, String dosage, boolean finalEntry)
    {
        exportRow[position] = name;
        exportRow[position + 1] = dosage;

        if (!finalEntry)
            writeRow(exportRow);
    }

    @Override
    public void writeLine()
    {
        writeRow(exportRow);
        Arrays.fill(exportRow, "");
    }

    /**
     * Empty cells are left blank; write errors are ignored, like the text writer's.
     */
    private void writeRow(String[] cells)
    {
        try
        {
            for (int column = 0; column < cells.length; column++)
            {
                String value = String.valueOf(cells[column]);
                if (value.length() > 0) sheet.addCell(new Label(column, rowIndex, value));
            }
        }
        catch (Exception ignore) {}

        rowIndex++;
    }
}
