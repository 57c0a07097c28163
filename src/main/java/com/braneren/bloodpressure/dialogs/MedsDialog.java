/*
 * Shows a yes/no question about keeping medications. Either answer saves medsAreEnabled in the
 * user values, then reports to the host activity under TAG and closes the dialog.
 */
package com.braneren.bloodpressure.dialogs;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.user.UserManager;
import com.braneren.bloodpressure.user.UserValues;
import com.braneren.templates.DefaultActivity;
import com.braneren.ui.ConfirmationDialog;

/**
 * Asks whether medications are kept in the diary and stores the answer in the user values. The
 * host then gets confirmationReceived(mode, TAG): mode 1 for yes (go to the medications), 0 for no.
 */
public class MedsDialog extends ConfirmationDialog
{
    public static final String TAG = "medsDialog";

    public static void showNewInstance(FragmentActivity parent, boolean cancelable)
    {
        MedsDialog medsDialog = new MedsDialog();

        Bundle arguments = new Bundle();
        arguments.putInt("title", R.string.app_name);
        arguments.putInt("text", R.string.dialog_medication_select);
        medsDialog.setArguments(arguments);
        // The host's confirmationReceived tells this answer apart from other confirmations by this
        // id.
        medsDialog.targetId = TAG;
        // When not cancelable, the user must choose yes or no.
        medsDialog.setCancelable(cancelable);
        medsDialog.show(parent);
    }

    @Override
    protected void initButtons(View contentView)
    {
        // Both buttons share one listener factory and differ only in the flag they save.
        contentView.findViewById(R.id.button_yes).setOnClickListener(getAnswerClickListener(true));
        contentView.findViewById(R.id.button_no).setOnClickListener(getAnswerClickListener(false));
    }

    private View.OnClickListener getAnswerClickListener(final boolean medsAreEnabled)
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                DefaultActivity activity = (DefaultActivity)getActivity();
                UserValues userValues = UserManager.getUserValues();
                // The shared user values are changed in place and then saved for the activity.
                userValues.medsAreEnabled = medsAreEnabled;
                UserManager.saveUserValues(activity, userValues);

                // The host is told before the dialog closes; the activity was fetched at the start
                // of the click.
                activity.confirmationReceived(medsAreEnabled ? 1 : 0, targetId);
                dismissDialog();
            }
        };
    }
}
