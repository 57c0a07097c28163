package com.braneren.templates;

import android.content.Intent;
import android.view.View;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.alerts.Alerts;
import com.braneren.bloodpressure.charts.Charts;
import com.braneren.bloodpressure.dialogs.DateDialogInterface;
import com.braneren.bloodpressure.main.MainActivityCore;
import com.braneren.bloodpressure.meds.MedsManager;
import com.braneren.bloodpressure.settings.Settings;
import com.braneren.bloodpressure.statistics.Statistics;
import com.braneren.bloodpressure.user.UserManager;
import com.braneren.toolkit.UIToolkit;

/**
 * Screen with the menu bar (layout "menu") that moves between the main screens. Date dialogs
 * answer it through updateInput.
 */
public abstract class MenuActivity extends DefaultActivity implements DateDialogInterface {

    @Override
    protected void initializeUI() {
        super.initializeUI();
        initMenuButton(R.id.menu_main, MainActivityCore.getTargetClass());
        initMenuButton(R.id.menu_charts, Charts.class);
        initMenuButton(R.id.menu_statistics, Statistics.class);
        initMenuButton(R.id.menu_alerts, Alerts.class);
        initMenuButton(R.id.menu_meds, MedsManager.class);
        initMenuButton(R.id.menu_settings, Settings.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateMedsButton();
    }

    /**
     * The medications button shows only while meds are on.
     */
    protected void updateMedsButton() {
        View medsButton = findViewById(R.id.menu_meds);
        if (medsButton != null) UIToolkit.setNotGone(medsButton, UserManager.getUserValues().medsAreEnabled);
    }

    /**
     * A screen without the button is left as it is. The button of the current screen opens nothing.
     */
    private void initMenuButton(int buttonId, final Class<?> targetClass) {
        View menuButton = findViewById(buttonId);
        if (menuButton == null) return;

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!targetClass.equals(MenuActivity.this.getClass()))
                    startActivity(new Intent(MenuActivity.this, targetClass));
            }
        });
    }

    @Override
    public void updateInput(String tag, String value) {
    }
}
