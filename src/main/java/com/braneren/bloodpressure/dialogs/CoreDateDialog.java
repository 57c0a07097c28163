/*
 * Shows a date picker in a dialog, starting at the date held in storedDate, and hands the chosen
 * date back as a zero-padded "yyyy-MM-dd" string. When the select button is pressed, the date is
 * read from the picker, a tag is resolved from the arguments, and the result is passed to the
 * target fragment or, failing that, the hosting activity, as long as it implements
 * DateDialogInterface. Subclasses can reuse initDatePicker and override getDateInput or
 * getTargetTag to change how the date is read or labelled.
 */
package com.braneren.bloodpressure.dialogs;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.exceptions.DatetimeException;
import com.braneren.toolkit.DateToolkit;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UIToolkit;
import com.braneren.ui.FormDialog;

import java.util.Date;

public abstract class CoreDateDialog extends FormDialog
{
    /**
     * Tag used when the dialog was given no arguments bundle; getTargetTag falls back to it.
     */
    public static final String TAG = "dateDialog";
    /**
     * Must hold a date string that DateToolkit.getDateFromString can parse before the view is
     * created, because initDatePicker reads it to set the picker's starting date.
     */
    protected String storedDate;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // The picker is set up before the buttons; returnDate later reads the same picker through
        // getView().
        View dialog = inflater.inflate(R.layout.main_date_dialog, container, false);
        initDatePicker(dialog);
        initDialogButtons(dialog);

        return dialog;
    }

    protected void initDatePicker(View dialog)
    {
        DatePicker datePicker = (DatePicker)dialog.findViewById(R.id.dialog_date);
        Date rawDate = DateToolkit.getDateFromString(storedDate);
        // Date.getYear() counts from 1900, so 1900 is added back; for 2015-03-05 it returns 115,
        // which becomes 2015. getMonth() is zero-based, which already matches DatePicker, so it is
        // passed through unchanged.
        datePicker.init(1900 + rawDate.getYear(), rawDate.getMonth(), rawDate.getDate(), null);
        
        // setCalendarViewShown and the divider styling are applied only from HONEYCOMB onward;
        // older SDKs skip them.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            datePicker.setCalendarViewShown(false);
            UIToolkit.setPickerDividerColor(this, datePicker);
        }

        // Blocks focus on the picker's inner fields so the soft keyboard does not open over the
        // spinners.
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
    }

    private void initDialogButtons(View dialog)
    {
        Button saveButton = (Button)dialog.findViewById(R.id.button_yes);
        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                returnDate();
            }
        });
        saveButton.setText(R.string.button_select);

        Button cancelButton = (Button)dialog.findViewById(R.id.button_no);
        cancelButton.setOnClickListener(getNegativeOnClickListener());
        cancelButton.setText(R.string.button_cancel);
    }

    /**
     * If getDateInput throws DatetimeException, the exception is swallowed: nothing is sent and
     * the dialog stays open, so the user can pick again.
     */
    private void returnDate()
    {
        try
        {
            View dialog = getView();
            String returnDate = getDateInput(dialog);
            String tag = getTargetTag();
            DateDialogInterface target = getTarget();
            returnResultToTarget(target, tag, returnDate);
            dismissDialog();
        }
        catch(DatetimeException e) {}
    }

    /**
     * Prefers the target fragment; if that is missing or does not implement the interface, it
     * tries the activity, and otherwise returns null.
     */
    private DateDialogInterface getTarget()
    {
        DateDialogInterface ddi;
        Fragment fragment = getTargetFragment();

        if(fragment != null && fragment instanceof DateDialogInterface)
        {
            ddi = (DateDialogInterface)fragment;
        }
        else
        {
            Activity parent = getActivity();
            ddi = parent != null && parent instanceof DateDialogInterface ? (DateDialogInterface)parent : null;
        }

        return ddi;
    }
    
    private void returnResultToTarget(DateDialogInterface target, String tag, String returnDate)
    {
        // With no suitable target the result is dropped, but returnDate still dismisses the
        // dialog.
        if(target != null)
        {
            target.updateInput(tag, returnDate);
        }
    }

    /**
     * If an arguments bundle exists, its "tag" value is returned, which is null when that key is
     * absent; TAG is used only when there are no arguments at all.
     */
    protected String getTargetTag()
    {
        Bundle params = getArguments();
        return (params != null) ? params.getString("tag") : CoreDateDialog.TAG;
    }

    /**
     * Extension point for subclasses that validate input; the base version only reads the picker
     * and never throws.
     */
    protected String getDateInput(View dialog) throws DatetimeException
    {
        return readDate(dialog);
    }

    protected String readDate(View dialog)
    {
        DatePicker datePicker = (DatePicker)dialog.findViewById(R.id.dialog_date);
        int year = datePicker.getYear();
        int month = datePicker.getMonth();
        int day = datePicker.getDayOfMonth();

        // DatePicker months are zero-based, so one is added: year 2015, month 2, day 5 formats as
        // "2015-03-05".
        return String.format(Toolkit.getLocale(), "%04d-%02d-%02d", year, month + 1, day);
    }
}
