// Stand-in for the AChartEngine chart library (org.achartengine), written for this project:
// only the members the project's code calls. Not the library's own source.
package org.achartengine.renderer;

import android.graphics.Color;

import java.io.Serializable;

/** Colour and value labels of one series. */
public class SimpleSeriesRenderer implements Serializable {
    private static final long serialVersionUID = 1L;
    private int color = Color.BLUE;
    private boolean displayChartValues = false;
    private float chartValuesTextSize = 10;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isDisplayChartValues() {
        return displayChartValues;
    }

    public void setDisplayChartValues(boolean display) {
        displayChartValues = display;
    }

    public float getChartValuesTextSize() {
        return chartValuesTextSize;
    }

    public void setChartValuesTextSize(float textSize) {
        chartValuesTextSize = textSize;
    }
}
