/*
 * Holds the date to show in storedDate, set before showing and kept across recreation through the
 * saved state.
 */
package com.braneren.bloodpressure.dialogs;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.DatePicker;

import com.braneren.bloodpressure.R;

import java.util.Calendar;

/**
 * Picks one date for the host activity, which gets it under CoreDateDialog.TAG.
 */
public class DateDialog extends CoreDateDialog
{
    private static final String DATE_KEY = "storedDate";

    public static void showNewInstance(String date, FragmentActivity parent)
    {
        DateDialog dateDialog = new DateDialog();
        // Set before show, so the picker can open on this date.
        dateDialog.storedDate = date;
        dateDialog.show(parent);
    }

    /**
     * A recreated dialog gets back the date it was shown with.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this, a dialog recreated after a rotation would lose the date given to
        // showNewInstance.
        if(savedInstanceState != null) storedDate = savedInstanceState.getString(DATE_KEY);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        bundle.putString(DATE_KEY, storedDate);
        super.onSaveInstanceState(bundle);
    }

    protected void setDateToToday()
    {
        // Needs the dialog's view, so it works only after the view was created.
        DatePicker datePicker = (DatePicker)getView().findViewById(R.id.dialog_date);
        Calendar today = Calendar.getInstance();
        // Calendar months run from 0, as DatePicker expects.
        datePicker.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }
}
