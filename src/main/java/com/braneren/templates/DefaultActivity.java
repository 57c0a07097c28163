package com.braneren.templates;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of every screen. The content view is set first, then the views are initialized and then the
 * application state is loaded. The dialog callbacks do nothing here; the screen hosting a dialog
 * overrides the ones it answers.
 */
public abstract class DefaultActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewId());
        initializeUI();
        initializeApplication();
    }

    public abstract int getContentViewId();

    protected void initializeUI() {
    }

    protected void initializeApplication() {
    }

    /**
     * Receives the tag of a confirmed dialog.
     */
    public void confirmationReceived(String id) {
    }

    /**
     * Receives the answer of a dialog with several choices, such as the meds dialog.
     */
    public void confirmationReceived(int mode, String id) {
    }

    public void updateElementViaDialog(Object element) {
    }

    public void insertElementViaDialog(Object element) {
    }

    public void deleteElementViaDialog(Object element) {
    }

    @SuppressWarnings("deprecation")
    public int getResColor(int colorRes) {
        return getResources().getColor(colorRes);
    }
}
