package com.braneren.bloodpressure.dialogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.exceptions.DatetimeException;
import com.braneren.ui.Notifier;

/**
 * Picks one end ("dateFrom" or "dateTo", the tag) of a date range. A date that would make the
 * range run backwards is refused with a toast and the dialog stays open.
 */
public class LimitedDateDialog extends DateDialog
{
    /**
     * The target is an activity, or a fragment, which then gets the result as target fragment.
     */
    public static void showNewInstance(String tag, String dateFrom, String dateTo, DateDialogInterface target)
    {
        LimitedDateDialog dateDialog = new LimitedDateDialog();

        Bundle arguments = new Bundle();
        arguments.putString("tag", tag);
        arguments.putString("dateFrom", dateFrom);
        arguments.putString("dateTo", dateTo);
        dateDialog.setArguments(arguments);
        dateDialog.storedDate = isDateTo(tag) ? dateTo : dateFrom;

        FragmentActivity parent;

        if(target instanceof Fragment)
        {
            Fragment fragment = (Fragment)target;
            dateDialog.setTargetFragment(fragment, -1);
            parent = fragment.getActivity();
        }
        else
        {
            parent = (FragmentActivity)target;
        }

        dateDialog.show(parent);
    }

    private static boolean isDateTo(String tag)
    {
        return "dateTo".equalsIgnoreCase(tag);
    }

    @Override
    protected String getDateInput(View dialog) throws DatetimeException
    {
        String date = readDate(dialog);
        Bundle arguments = getArguments();
        boolean forDateTo = isDateTo(arguments.getString("tag"));
        String dateFrom = forDateTo ? arguments.getString("dateFrom") : date;
        String dateTo = forDateTo ? date : arguments.getString("dateTo");

        // "yyyy-MM-dd" texts sort as the dates do.
        if(dateFrom.compareTo(dateTo) > 0)
        {
            Notifier.showToast(getActivity(), R.string.date_error);
            throw new DatetimeException();
        }

        return date;
    }
}
