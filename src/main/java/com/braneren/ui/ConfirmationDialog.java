/*
 * Shows a yes/no dialog whose texts come from its argument Bundle and whose answer goes back under
 * a tag. Either public showNewInstance overload fills the bundle with a text resource or a plain
 * message. Both then pass to a shared helper that adds the title, stores the tag as targetId and
 * has FormDialog.show add the dialog on the UI thread. onCreateView inflates the layout, and
 * initText and initButtons fill it. targetId is not an argument, so it is carried across
 * recreation through the saved-instance bundle.
 */
package com.braneren.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braneren.bloodpressure.R;
import com.braneren.templates.DefaultActivity;
import com.braneren.toolkit.UIToolkit;

/**
 * Yes/no question. Arguments: "title" and "text" (string resources) or "message" (plain text).
 * "Yes" hands targetId to the host's confirmationReceived; "no" only closes the dialog.
 */
public class ConfirmationDialog extends FormDialog {

    /**
     * Key for targetId in the saved state; FormDialog writes its time under a different key in the
     * same bundle.
     */
    private static final String TARGET_KEY = "targetId";

    /**
     * Set only on an instance built by showNewInstance; a fragment the framework recreates gets it
     * back from the saved state in onCreate.
     */
    protected String targetId;

    public static void showNewInstance(FragmentActivity parent, int titleRes, int textRes, String tag) {
        Bundle arguments = new Bundle();
        arguments.putInt("text", textRes);
        showNewInstance(parent, titleRes, arguments, tag);
    }

    public static void showNewInstance(FragmentActivity parent, int titleRes, String text, String tag) {
        Bundle arguments = new Bundle();
        arguments.putString("message", text);
        showNewInstance(parent, titleRes, arguments, tag);
    }

    /**
     * Changes the caller's bundle by adding "title"; a titleRes of 0 makes initText hide the title
     * row.
     */
    private static void showNewInstance(FragmentActivity parent, int titleRes, Bundle arguments, String tag) {
        ConfirmationDialog confirmationDialog = new ConfirmationDialog();
        arguments.putInt("title", titleRes);
        confirmationDialog.setArguments(arguments);
        // Assigned as a field rather than put into the arguments, which is why onSaveInstanceState
        // and onCreate must keep it.
        confirmationDialog.targetId = tag;
        confirmationDialog.show(parent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has its own dialog_title view, so the framework's title bar is turned off.
        setStyle(STYLE_NO_TITLE, R.style.dialogTheme);
        // savedInstanceState is null on first creation, so the tag from showNewInstance stays; on
        // recreation the stored tag replaces the lost field.
        if (savedInstanceState != null) targetId = savedInstanceState.getString(TARGET_KEY);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        bundle.putString(TARGET_KEY, targetId);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialog = inflater.inflate(R.layout.confirmation_dialog, container, false);
        initText(dialog);
        initButtons(dialog);

        return dialog;
    }

    /**
     * The title row is hidden when no title is given.
     */
    protected void initText(View dialog) {
        Bundle arguments = getArguments();
        // getInt gives 0 for a missing key, and 0 is never a valid resource id, so 0 means no
        // title.
        int title = arguments.getInt("title");
        UIToolkit.setNotGone(dialog, R.id.dialog_title, title != 0);
        if (title != 0) UIToolkit.setTextRes(dialog, R.id.dialog_title, title);

        // When both are present, a plain message wins over the "text" resource.
        String message = arguments.getString("message");
        if (message != null) UIToolkit.setText(dialog, R.id.dialog_text, message);
        else UIToolkit.setTextRes(dialog, R.id.dialog_text, arguments.getInt("text"));
    }

    protected void initButtons(View contentView) {
        // The yes listener comes from an overridable method, so a subclass can change the positive
        // action while "no" keeps FormDialog's plain dismiss.
        contentView.findViewById(R.id.button_yes).setOnClickListener(getOnClickListener());
        contentView.findViewById(R.id.button_no).setOnClickListener(getNegativeOnClickListener());
    }

    protected View.OnClickListener getOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host must be a DefaultActivity, or this cast throws; the tag lets one
                // activity tell its confirmations apart.
                DefaultActivity activity = (DefaultActivity) getActivity();
                activity.confirmationReceived(targetId);
                // Dismissed only after the callback, so the activity has already received
                // targetId.
                dismissDialog();
            }
        };
    }
}
