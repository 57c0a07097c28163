/*
 * Tracks an export's outcome through three states, starting at no data. Callers move it to failure
 * once rows exist, and to success with the output path once writing finishes. communicateResult
 * shows a confirmation dialog tagged export on success and a toast otherwise.
 */
package com.braneren.bloodpressure.version.pro.export.extras;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.version.pro.FileCore;
import com.braneren.templates.DefaultActivity;
import com.braneren.ui.ConfirmationDialog;
import com.braneren.ui.Notifier;

public class ExportResult
{
	public static final String EXPORT_TAG = "export";
	
	private static final int STATE_NO_DATA = 0;
	private static final int STATE_FAILURE = 1;
	private static final int STATE_SUCCESS = 2;
	
	/**
	 * Indexed by state, so the order must stay no data, failure, success to match the constants 0,
	 * 1 and 2.
	 */
	private static final int[] RESULT_MESSAGES = new int[]
	{
		R.string.export_error_no_data,
		R.string.export_error,
		R.string.export_success
	};
	
	private int state;
	
	public String outputFilePath = "";
			
	public ExportResult()
	{
		state = STATE_NO_DATA;
	}
	
	public void updateStateForDataPresent()
	{
		state = STATE_FAILURE;
	}
	
	public void updateStateForSuccess(String outputPath)
	{
		state = STATE_SUCCESS;
		outputFilePath = outputPath;
	}
	
	public void communicateResult(DefaultActivity parent)
	{
		int resultMessage = getResultMessage();
		
		if (state == STATE_SUCCESS)
		{
			// The question shows the external storage path, not outputFilePath.
			String targetPath = FileCore.getExternalStoragePath();
			
			String text = parent.getString(R.string.export_email_question, targetPath);
			ConfirmationDialog.showNewInstance(parent, com.braneren.bloodpressurepro.R.string.app_name, text, EXPORT_TAG);
		}
		else
		{
			Notifier.showToast(parent, resultMessage);
		}
	}
	
	private int getResultMessage()
	{
		return RESULT_MESSAGES[state];
	}
}
