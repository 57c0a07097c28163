package com.braneren.bloodpressure;

import com.braneren.bloodpressure.alerts.AlertPreferences;
import com.braneren.bloodpressure.version.pro.TransferDialog;
import com.braneren.bloodpressure.version.pro.TransferManager;

public class BloodPressure extends BloodPressureCore {

    @Override
    protected void handleFirstTimeLaunch() {

        // When data from the lite edition is present, the transfer dialog replaces the normal
        // first-launch units dialog. Its answer comes back through confirmationReceived.
        if (TransferManager.liteDataPresent(this)) {
            TransferDialog.showNewInstance(this);
        } else {
            super.handleFirstTimeLaunch();
        }

    }

    @Override
    public void confirmationReceived(String id) {

        // The base handling runs first, so "unitsDialog" still chains on to the meds dialog.
        super.confirmationReceived(id);

        if ( "transferDialog".equalsIgnoreCase(id) ) {
            // A successful transfer reloads alert preferences and application state so the
            // imported data is used; the reload passes the splash again and then opens the main
            // screen, as the preferences are now defined. Otherwise setup falls back to the normal
            // first-launch dialogs.
            if(TransferManager.transferData(this)) {
                AlertPreferences.resetInstance(this);
                initializeApplication();
            } else
                super.handleFirstTimeLaunch();

        } else if ( "transferDialogDismissed".equalsIgnoreCase(id) ) {
            super.handleFirstTimeLaunch();

        }
    }
}
