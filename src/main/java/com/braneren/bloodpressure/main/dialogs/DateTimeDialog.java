/*
 * Extends the date dialog with a time picker so a date and a time can be edited together for an
 * EntryDialog. showNewInstance sets the starting date and time and the target fragment before
 * showing the dialog. On select, both values are read and passed to the target's updateDateTime,
 * then the dialog closes. A separate button resets both pickers to the current date and time
 * without closing.
 */
package com.braneren.bloodpressure.main.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TimePicker;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.dialogs.DateDialog;
import com.braneren.bloodpressure.exceptions.DatetimeException;

public class DateTimeDialog extends DateDialog
{
    public static final String TAG = "datetimeDialog";

    /**
     * Registers target as the target fragment with request code -1 and shows the dialog in the
     * target's activity, so the target must already be attached.
     */
    public static DateTimeDialog showNewInstance(String date, String time, DialogFragment target)
    {
        FragmentActivity parent = target.getActivity();
        DateTimeDialog datetimeDialog = new DateTimeDialog();
        datetimeDialog.setTargetFragment(target, -1);
        datetimeDialog.storedDate = date;
        datetimeDialog.storedTime = time;
        datetimeDialog.show(parent);

        return datetimeDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // Runs before inflation so that any restored time is already in place when initTimePicker
        // reads storedTime.
        restoreTimeFromBundle(savedInstanceState);

        // Builds its own layout and wires its own buttons in place of the base dialog's, while
        // reusing initDatePicker for the date part.
        View dialog = inflater.inflate(R.layout.entry_datetime_dialog, container, false);
        initDatePicker(dialog);
        initTimePicker(dialog);
        initDialogButtons(dialog);

        return dialog;
    }

    private void initTimePicker(View dialog)
    {
        TimePicker timePicker = (TimePicker)dialog.findViewById(R.id.dialog_time);
        setTimePicker(timePicker, storedTime);
        // Blocks focus on the inner fields, as with the date picker, so the keyboard stays closed.
        timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
    }

    private void initDialogButtons(View dialog)
    {
        Button saveButton = (Button)dialog.findViewById(R.id.button_yes);
        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                returnDatetime();
            }
        });
        saveButton.setText(R.string.button_select);

        // Resets both pickers to the current date and time without closing the dialog.
        Button resetButton = (Button)dialog.findViewById(R.id.button_now);
        resetButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                resetDatetime();
            }
        });

        Button cancelButton = (Button)dialog.findViewById(R.id.button_no);
        cancelButton.setOnClickListener(getNegativeOnClickListener());
        cancelButton.setText(R.string.button_cancel);
    }

    /**
     * A DatetimeException from getDateInput is swallowed, so no result is sent and the dialog
     * stays open.
     */
    private void returnDatetime()
    {
        try
        {
            View dialog = getView();
            String date = getDateInput(dialog);
            String time = readTime(dialog);
            returnTime(date, time);
        }
        catch(DatetimeException e) {}
    }

    private void returnTime(String date, String time)
    {
        Fragment targetFragment = getTargetFragment();

        // Only an EntryDialog target receives the values; with any other target, or none, the
        // dialog is dismissed without passing anything on.
        if(targetFragment instanceof EntryDialog)
        {
            ((EntryDialog)targetFragment).updateDateTime(date, time);
        }

        dismissDialog();
    }

    private void resetDatetime()
    {
        setDateToToday();
        setTimeToNow();
    }

    private void setTimeToNow()
    {
        View dialog = getView();
        TimePicker timePicker = (TimePicker)dialog.findViewById(R.id.dialog_time);
        // Passes null instead of a stored time, which is how this path asks for the current time.
        setTimePicker(timePicker, null);
    }

    @Override
    protected String getTargetTag()
    {
        return DateTimeDialog.TAG;
    }
}
