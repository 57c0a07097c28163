package com.braneren.bloodpressure.main.dialogs;

/**
 * Host of a FilterDialog: receives the confirmed flags of one filter mode.
 */
public interface FilterDialogInterface
{
    public void updateFilterState(int mode, boolean[] newFilterState);
}
