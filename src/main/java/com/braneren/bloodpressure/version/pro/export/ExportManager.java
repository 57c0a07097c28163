/*
 * Exports entries matching a SQL condition. It opens a cursor and, only if rows exist, builds an
 * ExportModel and a CSV or Excel writer, then runs init, row writing and flush. The outcome is
 * recorded in the returned ExportResult, which becomes success only after flush returns.
 */
package com.braneren.bloodpressure.version.pro.export;

import android.content.Context;
import android.database.Cursor;

import com.braneren.bloodpressure.database.sub.DatabaseEntries;
import com.braneren.bloodpressure.version.pro.export.extras.ExportResult;
import com.braneren.bloodpressure.version.pro.export.writer.ExportWriter;

public class ExportManager
{
	public static ExportResult exportDatabaseEntries(Context context, String condition, boolean[] filterState, boolean exportToExcel)
	{
		ExportResult result = new ExportResult();
		
		Cursor exportCursor = DatabaseEntries.getEntryExportCursor(condition, false);
		
		// With no rows the result keeps its no-data state and no writer is created.
		if (exportCursor.getCount() > 0)
		{
			result.updateStateForDataPresent();
						
			ExportModel model = new ExportModel(context, exportCursor, filterState);
			ExportWriter writer = ExportWriter.getExportWriter(exportToExcel);
			
			writeEntries(context, model, writer, result);
		}
		
		// The cursor is closed here, after the model has read every row.
		exportCursor.close();
		
		return result;
	}
	
	public static void writeEntries(Context context, ExportModel model, ExportWriter writer, ExportResult result)
	{
    	try
    	{        		
    		// init supplies the output path that a successful export records.
    		String outputPath = writer.init(context);
    		
    		model.exportDataTo(writer);
    		writer.flush();
    		
    		result.updateStateForSuccess(outputPath);
    	}
    	catch (Exception e)
    	{
    		// failure leaves the result in its data-present state
    	}
    	finally
    	{
    		// clean runs after both success and failure.
    		writer.clean();
    	}
	}
}
