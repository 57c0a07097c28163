/*
 * Shows a full-width form for creating or editing one Entry, with its own layout inserted into a
 * stub. Editing uses the entry passed in; creating from a template builds a new entry of the same
 * type from the cached template, stamped with the current time. isEdit, taken from the entry
 * passed in, decides whether saving updates or inserts and whether the delete button is shown. The
 * date and time row opens a DateTimeDialog, which writes back through updateDateTime. Across
 * recreation, the entry is serialized into the "entry" key of the saved state and restored in
 * onCreateView.
 */
package com.braneren.bloodpressure.main.dialogs;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Spinner;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.exceptions.EntryException;
import com.braneren.bloodpressure.main.entries.Entry;
import com.braneren.templates.DefaultActivity;
import com.braneren.toolkit.DateToolkit;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UIToolkit;
import com.braneren.ui.FormDialog;
import com.braneren.ui.Notifier;

public class EntryDialog extends FormDialog
{
    public static final String TAG = "entryDialog";

    /**
     * Set by newInstance or restored from saved state; almost every method dereferences it, so it
     * must be non-null once the view is built.
     */
    private Entry entry;
    /**
     * True when editing an entry that already exists, false when creating one from a template.
     */
    private boolean isEdit = false;

    public static EntryDialog newInstance(Entry entry, Context context)
    {
        return newInstance(entry, entry.date, context);
    }

    /**
     * For a non-template entry, the caller's object is used directly, so overwriting its date
     * changes that object as well.
     */
    public static EntryDialog newInstance(Entry entry, String date, Context context)
    {
        EntryDialog entryDialog = new EntryDialog();
        entryDialog.entry = getProperEntry(entry, context);
        entryDialog.entry.date = date;
        // Read from the entry passed in, not the prepared copy, so a template always opens in
        // create mode.
        entryDialog.isEdit = !entry.isTemplate;

        return entryDialog;
    }

    private static Entry getProperEntry(Entry entry, Context context)
    {
        Entry properEntry;

        // A template becomes a new entry of the same type filled from the values last cached in
        // the context, with the time set to now.
        if(entry.isTemplate)
        {
            properEntry = Entry.getEntry(entry.type);
            properEntry.restoreCachedTemplate(context);
            properEntry.time = DateToolkit.getCurrentTime();
        }
        else
        {
            properEntry = entry;
        }

        return properEntry;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        Window window = getDialog().getWindow();
        // Keeps the keyboard open and resizes the window around it so the form fields stay
        // visible.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        alignDialog(window);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * A copy of the window's attributes, keeping its soft input mode and flags, gets full width
     * and height pinned to the top.
     */
    private void alignDialog(Window window)
    {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());
        lp.width = lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.FILL_HORIZONTAL | Gravity.TOP;
        lp.y = 0;
        window.setAttributes(lp);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        View dialog = getView();
        // Refreshes checkbox states each time the dialog resumes; it is skipped when there is no
        // entry or view yet.
        if(entry != null && dialog != null) entry.updateCheckboxes(dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // Restores the entry before any init step, since all of them read it.
        deserializeEvent(savedInstanceState);
        View dialog = inflater.inflate(R.layout.entry_dialog, container, false);
        initDialogTitle(dialog);
        initDialogTimeFields(dialog);
        initDialogContents(dialog);
        initDialogButtons(dialog);

        return dialog;
    }

    private void deserializeEvent(Bundle savedInstanceState)
    {
        // Runs only after recreation, when newInstance has not set the entry.
        if(entry == null && savedInstanceState != null)
        {
            String serializedEntry = savedInstanceState.getString("entry");

            if(!Toolkit.valueIsEmpty(serializedEntry))
            {
                entry = (Entry)Toolkit.deserialize(serializedEntry);
            }

            isEdit = !entry.isTemplate;
        }
    }

    private void initDialogTitle(View dialog)
    {
        entry.setTitle(dialog);
        entry.setImage(dialog, true);
    }

    private void initDialogTimeFields(View dialog)
    {
        initDateTimePicker(dialog);
    }

    @SuppressWarnings("WeakerAccess")
    protected void initDialogContents(View dialog)
    {
        // The layout resource must be set before inflate, and adjustDialogStub runs before
        // inflation; adjustDialogViews runs after it because the inflated views only exist then.
        ViewStub dialogStub = (ViewStub)dialog.findViewById(R.id.dialog_stub);
        int layoutResource = entry.getDialogLayoutResource();
        dialogStub.setLayoutResource(layoutResource);
        entry.adjustDialogStub(dialog, dialogStub);
        dialogStub.inflate();
        entry.adjustDialogViews(dialog);
    }

    private void initDateTimePicker(View dialog)
    {
        View datetimeRow = updateDateTimePicker(dialog);
        datetimeRow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Opens the picker with the entry's current date and time, with this dialog as the
                // target that receives updateDateTime.
                DateTimeDialog.showNewInstance(entry.date, entry.time, EntryDialog.this);
            }
        });
    }

    private View updateDateTimePicker(View dialog)
    {
        View datetimeRow = dialog.findViewById(R.id.entry_datetime);
        Context context = getActivity();
        String formattedTime = DateToolkit.getFormattedTime(entry.time, context);
        UIToolkit.setText(datetimeRow, R.id.entry_time, formattedTime);
        String formattedDate = DateToolkit.getFormattedDate(entry.date, context);
        UIToolkit.setText(datetimeRow, R.id.entry_date, formattedDate);
        return datetimeRow;
    }
    
    /**
     * Callback from DateTimeDialog that stores the new values on the entry and redraws the
     * formatted date and time row.
     */
    public void updateDateTime(String date, String time)
    {
        entry.date = date;
        entry.time = time;
        View dialog = getView();
        updateDateTimePicker(dialog);
    }
    
    private void initDialogButtons(View dialog)
    {
        Button saveButton = (Button)dialog.findViewById(R.id.button_save);
        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                saveEntry();
            }
        });

        Button deleteButton = (Button)dialog.findViewById(R.id.button_delete);

        // The delete button only appears in edit mode; a new entry has nothing stored to delete.
        if(isEdit)
        {
            deleteButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    deleteEntry();
                    dismissDialog();
                }
            });
        }
        else
        {
            deleteButton.setVisibility(View.GONE);
        }

        Button cancelButton = (Button)dialog.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(getNegativeOnClickListener());
    }

    private void deleteEntry()
    {
        DefaultActivity activity = (DefaultActivity)getActivity();
        activity.deleteElementViaDialog(entry);
    }

    private void saveEntry()
    {
        DefaultActivity activity = (DefaultActivity)getActivity();

        try
        {
            // Reads the form into the entry first; if that fails or getEntryCV fails, the
            // EntryException is shown as a toast and the dialog stays open.
            updateEntryValues();
            ContentValues result = entry.getEntryCV();
            // With no activity nothing is saved, but the dialog is still dismissed.
            if(activity != null)
            {
                if(isEdit)
                {
                    activity.updateElementViaDialog(result);
                }
                else
                {
                    activity.insertElementViaDialog(result);
                    // After an insert, the entry's values are cached as the template, so the next
                    // new entry of this type starts from them in getProperEntry.
                    entry.storeCachedTemplate(activity);
                }
            }
            dismissDialog();
        }
        catch(EntryException e)
        {
            int message = e.getExceptionMessage();
            Notifier.showToast(activity, message);
        }
    }

    private void updateEntryValues()
    {
        View dialog = getView();
        entry.updateEntryValues(dialog);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        View dialog = getView();
        // Copies what is on screen into the entry before serializing, so edits that have not been
        // saved survive recreation.
        entry.updateEntryValues(dialog);
        String serializedEntry = Toolkit.serialize(entry);
        bundle.putString("entry", serializedEntry);

        //Keep problem views out of the saved state
        int[] spinners = entry.getSpinnerIds();

        // Spinners stay in the live dialog but save no view state; their values are already
        // captured in the serialised entry.
        for(int spinnerId : spinners)
        {
            excludeSpinnerFromSavedState(dialog, spinnerId);
        }

        // Called last so the spinners are already excluded when the dialog's view state is saved.
        super.onSaveInstanceState(bundle);
    }

    /**
     * Spinners that cannot be found, or that have no parent, are left alone, and any exception is
     * ignored, so saving state never fails here.
     */
    private void excludeSpinnerFromSavedState(View dialog, int spinnerId)
    {
        try
        {
            @SuppressWarnings("ConstantConditions") Spinner spinnerView = (Spinner)dialog.findViewById(spinnerId);
            if(spinnerView != null)
            {
                ViewGroup parent = (ViewGroup)spinnerView.getParent();

                if(parent != null)
                {
                    spinnerView.setSaveEnabled(false);
                }
            }
        }
        catch(Exception ignored) {}
    }
}
