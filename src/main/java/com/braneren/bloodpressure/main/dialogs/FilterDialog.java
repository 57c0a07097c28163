/*
 * Shows a checkbox list for one of three filters, picked by filterMode, and hands the confirmed
 * flags to the host activity. filterState holds one flag per label, and index i is row i. The
 * checkbox listeners write into it directly, and onSaveInstanceState keeps it across recreation.
 * onCreateView restores mode and flags before it builds the title and rows, because both depend on
 * them. Confirm refuses an all-false state. Otherwise it passes the flags to a
 * FilterDialogInterface host, if there is one, and dismisses.
 */
package com.braneren.bloodpressure.main.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.main.entries.EntryTypeAdapter;
import com.braneren.ui.FormDialog;
import com.braneren.ui.Notifier;

import java.util.Arrays;

/**
 * One checkbox row per item of a filter: mode 0 entry types (EntryTypeAdapter order), mode 1
 * measuring positions, mode 2 measuring locations. The confirmed flags go to the host's
 * FilterDialogInterface.
 */
public class FilterDialog extends FormDialog
{
    public static final String TAG = "filterDialog";

    /**
     * Indexed by filterMode, so the mode must be 0, 1 or 2.
     */
    private static final int[] TITLES = { R.string.activity_filter_title, R.string.chart_filter_position, R.string.chart_filter_location };

    protected boolean[] filterState;
    protected int filterMode;

    /**
     * A null state opens with every item checked. The given array is copied, so the caller's
     * flags change only when the dialog is confirmed.
     */
    public static void newInstance(FragmentActivity parent, int mode, boolean[] filterState)
    {
        FilterDialog filterDialog = new FilterDialog();
        filterDialog.filterMode = mode;
        // The clone keeps checkbox edits away from the caller's array until updateFilterState
        // hands the flags back.
        filterDialog.filterState = (filterState != null) ? filterState.clone() : null;
        filterDialog.show(parent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.dialogTheme);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        // Mode and flags are plain fields, so they are lost when the fragment is recreated unless
        // they are stored here.
        bundle.putInt("filterMode", filterMode);
        bundle.putBooleanArray("filterState", filterState);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Runs before anything reads filterMode, because both TITLES and getLabels depend on it.
        restoreFilterState(savedInstanceState);

        View dialog = inflater.inflate(R.layout.main_activity_filter, container, false);
        TextView title = (TextView)dialog.findViewById(R.id.dialog_title);
        title.setText(TITLES[filterMode]);
        initFilterDialog(dialog);

        return dialog;
    }

    /**
     * Saved flags win over the ones given to newInstance; with neither, every item is checked.
     */
    protected void restoreFilterState(Bundle savedInstanceState)
    {
        if(savedInstanceState != null)
        {
            filterMode = savedInstanceState.getInt("filterMode");
            filterState = savedInstanceState.getBooleanArray("filterState");
        }

        if(filterState == null)
        {
            // Sizing from the labels gives exactly one flag per row, for example three labels give
            // {true, true, true}.
            filterState = new boolean[getLabels(getActivity()).length];
            Arrays.fill(filterState, true);
        }
    }

    private String[] getLabels(Context context)
    {
        if(filterMode == 0)
        {
            return EntryTypeAdapter.getLoadedLabels(context);
        }

        // Any mode other than 0 or 1 uses the location labels.
        int labels = (filterMode == 1) ? R.array.measure_position : R.array.measure_location;
        return context.getResources().getStringArray(labels);
    }

    /**
     * Fills R.id.dialog_content of the given view with the rows and wires R.id.button_yes and
     * R.id.button_no.
     */
    protected void initFilterDialog(View dialog)
    {
        Activity parent = getActivity();
        LayoutInflater inflater = LayoutInflater.from(parent);
        LinearLayout rows = (LinearLayout)dialog.findViewById(R.id.dialog_content);
        String[] labels = getLabels(parent);

        // filterState must have at least as many flags as there are labels, because row i reads
        // filterState[i].
        for(int i = 0; i < labels.length; i++)
        {
            View row = inflater.inflate(R.layout.main_activity_filter_row, rows, false);
            ((TextView)row.findViewById(R.id.activity_type_name)).setText(labels[i]);

            ImageView icon = (ImageView)row.findViewById(R.id.activity_type_image);
            // Only entry types have icons.
            if(filterMode == 0)
                icon.setImageResource(EntryTypeAdapter.ACTIVITY_TYPE_ICONS[i]);
            else
                icon.setVisibility(View.GONE);

            CheckBox checkbox = (CheckBox)row.findViewById(R.id.activity_type_checkbox);
            // The listener is set after the initial check, so this setChecked does not go through
            // it.
            checkbox.setChecked(filterState[i]);
            checkbox.setOnCheckedChangeListener(getCheckedChangeListener(i));
            rows.addView(row);
        }

        dialog.findViewById(R.id.button_yes).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                confirmFilterState();
            }
        });
        dialog.findViewById(R.id.button_no).setOnClickListener(getNegativeOnClickListener());
    }

    private CompoundButton.OnCheckedChangeListener getCheckedChangeListener(final int index)
    {
        return new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked)
            {
                // The field itself is updated, so a rotation before confirming keeps the unsaved
                // choices.
                filterState[index] = isChecked;
            }
        };
    }

    /**
     * A state with nothing checked is refused with a toast and the dialog stays open.
     */
    private void confirmFilterState()
    {
        // It stops at the first checked flag. For {false, true}, it returns at index 1. For
        // {false, false}, the loop ends and the toast shows.
        for(boolean checked : filterState)
        {
            if(checked)
            {
                returnNewFilterState();
                return;
            }
        }

        Notifier.showToast(getActivity(), R.string.empty_filter_error);
    }

    protected void returnNewFilterState()
    {
        Activity parent = getActivity();

        // A host that does not implement the interface gets nothing, and the dialog still closes.
        if(parent instanceof FilterDialogInterface)
        {
            ((FilterDialogInterface)parent).updateFilterState(filterMode, filterState);
        }

        dismissDialog();
    }
}
