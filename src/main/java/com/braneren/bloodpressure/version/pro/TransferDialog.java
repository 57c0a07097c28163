/*
 * A dialog suggesting a data transfer, built on ConfirmationDialog with the app name as its title.
 * Each button carries a tag. A click hands that tag to the hosting activity's confirmationReceived
 * and then closes the dialog, so the activity decides what yes and no mean.
 */
package com.braneren.bloodpressure.version.pro;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.braneren.bloodpressurepro.R;
import com.braneren.templates.DefaultActivity;
import com.braneren.ui.ConfirmationDialog;

public class TransferDialog extends ConfirmationDialog
{
	public static final String 
		TAG = "transferDialog",
		TAG_DISMISS = "transferDialogDismissed";

	public static void showNewInstance(FragmentActivity parent)
	{
		TransferDialog transferDialog = new TransferDialog();
		
		Bundle arguments = new Bundle();
		// The keys "title" and "text" carry string resource ids for the base dialog to display.
		arguments.putInt("title", R.string.app_name);
		arguments.putInt("text", com.braneren.bloodpressure.R.string.settings_backup_transfer_suggestion_text);
		transferDialog.setArguments(arguments);
		transferDialog.targetId = TAG;
		transferDialog.show(parent);
	}
	
	@Override
	protected void initButtons(View contentView)
	{
		Button yesButton = (Button) contentView.findViewById(R.id.button_yes);
		// Yes returns TAG and no returns TAG_DISMISS, letting the activity tell acceptance from
		// refusal.
		yesButton.setTag(TAG);
		yesButton.setOnClickListener(getResultClickListener());
		Button noButton = (Button) contentView.findViewById(R.id.button_no);
		noButton.setTag(TAG_DISMISS);
		noButton.setOnClickListener(getResultClickListener());
	}
	
	protected View.OnClickListener getResultClickListener()
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The host activity must be a DefaultActivity, or this cast throws.
				DefaultActivity activity = (DefaultActivity) getActivity();
				String result = (String) view.getTag();
				activity.confirmationReceived(result);
				dismissDialog();
			}
		};
	}	
}
