/*
 * Lets the user pick the weight unit from a two-button confirmation dialog whose yes and no
 * buttons are relabelled kg and lb. A click writes unitIsKg into the user values, saves them,
 * reports TAG to the hosting DefaultActivity and closes the dialog.
 */
package com.braneren.bloodpressure.dialogs;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.user.UserManager;
import com.braneren.bloodpressure.user.UserValues;
import com.braneren.templates.DefaultActivity;
import com.braneren.ui.ConfirmationDialog;

/**
 * Asks for the weight unit (kg or lb) and stores it in the user values. The host then gets
 * confirmationReceived(TAG).
 */
public class UnitsDialog extends ConfirmationDialog
{
    public static final String TAG = "unitsDialog";

    public static void showNewInstance(FragmentActivity parent, boolean cancelable)
    {
        UnitsDialog unitsDialog = new UnitsDialog();

        Bundle arguments = new Bundle();
        arguments.putInt("title", R.string.app_name);
        arguments.putInt("text", R.string.dialog_unit_select);
        unitsDialog.setArguments(arguments);
        // The host gets this id back in confirmationReceived, so it can tell this dialog apart
        // from other confirmations.
        unitsDialog.targetId = TAG;
        // With cancelable false, the dialog can only be left through one of the two unit buttons.
        unitsDialog.setCancelable(cancelable);
        unitsDialog.show(parent);
    }

    /**
     * "Yes" stands for kg and "no" for lb.
     */
    @Override
    protected void initButtons(View contentView)
    {
        Button kgButton = (Button)contentView.findViewById(R.id.button_yes);
        kgButton.setText(R.string.wizard_unit_weight_kg);
        kgButton.setOnClickListener(getUnitClickListener(true));

        Button poundButton = (Button)contentView.findViewById(R.id.button_no);
        poundButton.setText(R.string.wizard_unit_weight_pound);
        poundButton.setOnClickListener(getUnitClickListener(false));
    }

    private View.OnClickListener getUnitClickListener(final boolean unitIsKg)
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The host must be a DefaultActivity, or this cast throws.
                DefaultActivity activity = (DefaultActivity)getActivity();
                UserValues userValues = UserManager.getUserValues();
                userValues.unitIsKg = unitIsKg;
                // The values are saved before the host is notified, so confirmationReceived
                // already sees the new unit.
                UserManager.saveUserValues(activity, userValues);

                activity.confirmationReceived(targetId);
                dismissDialog();
            }
        };
    }
}
