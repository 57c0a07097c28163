/*
 * Form dialog for creating or editing one alert's time, weekdays and activity type. It works on
 * its own copy of the alert. Saving, or saving instance state, writes the form values into that
 * copy, and a save hands the copy to the host DefaultActivity through updateElementViaDialog. When
 * the system recreates the fragment it uses the no-argument constructor, not newInstance, so
 * targetAlert starts null. It is then restored from the serialized copy in the saved bundle before
 * any view is built.
 */
package com.braneren.bloodpressure.alerts.elements;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.main.entries.EntryTypeAdapter;
import com.braneren.templates.DefaultActivity;
import com.braneren.toolkit.Toolkit;
import com.braneren.ui.FormDialog;

public class AlertEditDialog extends FormDialog {

    public static final String TAG = "alertDialog";

    /**
     * Monday to Sunday. Index i pairs with weekdays[i] both here and in AlertAdapter.
     */
    public static final int[] WEEKDAY_FIELDS = { R.id.weekday_mon, R.id.weekday_tue, R.id.weekday_wed, R.id.weekday_thu, R.id.weekday_fri, R.id.weekday_sat, R.id.weekday_sun };

    private Alert targetAlert;

    public static AlertEditDialog newInstance(Alert alert, Context context) {
        AlertEditDialog alertDialog = new AlertEditDialog();
        // The given Alert is copied, so the adapter's cached one changes only through a save.
        alertDialog.targetAlert = alert == null ? new Alert() : (Alert) Toolkit.deserialize(Toolkit.serialize(alert));

        return alertDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.dialogTheme);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // The current form values go into targetAlert and are stored as a serialized string under
        // "alert" for deserializeAlert to read back.
        Alert result = getAlertData();

        String serializedAlert = Toolkit.serialize(result);
        bundle.putString("alert", serializedAlert);

        super.onSaveInstanceState(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This must run before the init calls below, because each of them reads targetAlert.
        deserializeAlert(savedInstanceState);

        View dialog = inflater.inflate(R.layout.alerts_dialog, container, false);
        initTimePicker(dialog);
        initWeekdayCheckboxes(dialog);
        initEntryTypeSelection(dialog);
        initDialogButtons(dialog);

        return dialog;
    }

    private void deserializeAlert(Bundle savedInstanceState) {
        // A targetAlert set by newInstance takes precedence. Only a recreated dialog, whose field
        // starts null, restores it from the bundle.
        if (targetAlert != null) return;

        if (savedInstanceState == null) return;

        String serializedAlert = savedInstanceState.getString("alert");
        if (!Toolkit.valueIsEmpty(serializedAlert))
            targetAlert = (Alert) Toolkit.deserialize(serializedAlert);

        restoreTimeFromBundle(savedInstanceState);
    }

    private void initTimePicker(View dialog) {

        TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.dialog_time);

        String time = null;
        // Only an alert with an id gets its stored time. A new alert passes null to setTimePicker.
        if (targetAlert != null && targetAlert.id != null)
            time = targetAlert.time;
        setTimePicker(timePicker, time);

        // FOCUS_BLOCK_DESCENDANTS keeps the picker's child fields from taking focus.
        timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
    }

    private void initWeekdayCheckboxes(View dialog) {
        for (int i = 0; i < 7; i++) {
            CheckBox weekdayCheckbox = (CheckBox) dialog.findViewById(WEEKDAY_FIELDS[i]);
            weekdayCheckbox.setChecked(targetAlert.weekdays[i]);

            fixCheckboxPadding(weekdayCheckbox);
        }
    }


    private void fixCheckboxPadding(CheckBox checkbox) {

        Resources resources = getResources();
        float additionalPadding = resources.getDimension(R.dimen.alert_label_padding);
        // The dimension is scaled by the display density and rounded by adding 0.5 before the
        // cast. For example, 4.0 at density 2.0 gives 8.5, which casts to 8.
        additionalPadding = (additionalPadding * resources.getDisplayMetrics().density) + 0.5f;

        // Below API 17 the extra padding is added to the existing left padding. From API 17 on it
        // replaces the left padding.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            int increasedLeftPadding = checkbox.getPaddingLeft() + (int) additionalPadding;
            checkbox.setPadding(increasedLeftPadding, checkbox.getPaddingTop(), checkbox.getPaddingRight(), checkbox.getPaddingBottom());

        } else
            checkbox.setPadding((int) additionalPadding, checkbox.getPaddingTop(), checkbox.getPaddingRight(), checkbox.getPaddingBottom());

    }

    private void initEntryTypeSelection(View dialog) {
        Spinner spinner = (Spinner) dialog.findViewById(R.id.alert_activity_type);

        Context parent = getActivity();
        EntryTypeAdapter adapter = new EntryTypeAdapter(parent);

        spinner.setAdapter(adapter);

        setSpinnerSelection(spinner);
        setOnClickUpdate(spinner);
    }

    private void setSpinnerSelection(Spinner spinner) {
        // Maps the activity-type id to a spinner position, using the same mapping AlertAdapter
        // uses to pick the row icon.
        int selectionPosition = EntryTypeAdapter.getPositionFromId(targetAlert.activityType);
        spinner.setSelection(selectionPosition);
    }

    private void setOnClickUpdate(Spinner spinner) {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                // The item id, not the position, is stored as activityType, so EntryTypeAdapter's
                // item ids must be the type ids.
                targetAlert.activityType = (int) id;
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void initDialogButtons(View dialog) {
        Button saveButton = (Button) dialog.findViewById(R.id.button_yes);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Save hands the edited copy to the activity before dismissing. Cancel only
                // dismisses, which drops the copy and leaves the adapter's cached alert unchanged.
                saveAlert();
                dismissDialog();
            }
        });
        saveButton.setText(R.string.button_save);

        Button cancelButton = (Button) dialog.findViewById(R.id.button_no);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
            }
        });
        cancelButton.setText(R.string.button_cancel);
    }

    private void saveAlert() {
        Alert result = getAlertData();

        DefaultActivity activity = (DefaultActivity) getActivity();
        // The host activity must be a DefaultActivity, or this cast throws.
        activity.updateElementViaDialog(result);
    }

    private Alert getAlertData() {
        View dialog = getView();

        // This writes the form values into targetAlert, the dialog's own copy, and returns it.
        targetAlert.time = readTime(dialog);
        readWeekdayCheckboxes(dialog);

        return targetAlert;
    }

    private void readWeekdayCheckboxes(View dialog) {
        for (int i = 0; i < 7; i++) {
            CheckBox weekdayCheckbox = (CheckBox) dialog.findViewById(WEEKDAY_FIELDS[i]);
            // Each checkbox's state goes into the same index of weekdays, with Monday at 0.
            targetAlert.weekdays[i] = weekdayCheckbox.isChecked();
        }
    }

}
