package com.braneren.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TimePicker;

import com.braneren.bloodpressure.R;
import com.braneren.toolkit.Toolkit;

import java.util.Calendar;

/**
 * Base of the app's dialogs. It shows itself over an activity from any thread and keeps the time
 * ("HH:mm") of forms with a time picker.
 */
public class FormDialog extends DialogFragment {

    private static final String TIME_KEY = "storedTime";

    protected String storedTime;

    /**
     * The splash calls this from its worker thread, so the dialog is added on the UI thread.
     */
    public void show(final FragmentActivity parent) {
        parent.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                show(parent.getSupportFragmentManager(), FormDialog.this.getClass().getSimpleName());
            }
        });
    }

    protected void dismissDialog() {
        dismiss();
    }

    protected View.OnClickListener getNegativeOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
            }
        };
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        bundle.putString(TIME_KEY, storedTime);
        super.onSaveInstanceState(bundle);
    }

    /**
     * A null bundle (first creation) keeps the time set before show.
     */
    protected void restoreTimeFromBundle(Bundle bundle) {
        if (bundle != null && bundle.containsKey(TIME_KEY)) storedTime = bundle.getString(TIME_KEY);
    }

    /**
     * A null time sets the picker to the current time.
     */
    protected void setTimePicker(TimePicker timePicker, String time) {
        Calendar calendar = Calendar.getInstance();
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);

        if (time != null) {
            String[] parts = time.split(":");
            hours = Integer.parseInt(parts[0].trim());
            minutes = Integer.parseInt(parts[1].trim());
        }

        timePicker.setIs24HourView(DateFormat.is24HourFormat(getActivity()));
        timePicker.setCurrentHour(hours);
        timePicker.setCurrentMinute(minutes);
    }

    protected String readTime(View dialog) {
        TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.dialog_time);
        return String.format(Toolkit.getLocale(), "%02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute());
    }
}
