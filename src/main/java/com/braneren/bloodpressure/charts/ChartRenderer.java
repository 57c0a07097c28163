package com.braneren.bloodpressure.charts;

import android.content.res.Resources;

import com.braneren.bloodpressure.R;
import com.braneren.templates.DefaultActivity;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Chart-wide look of the app's charts: axes, grid and label size from the resources, and a
 * background that the zone chart may replace for a while.
 */
public class ChartRenderer extends XYMultipleSeriesRenderer
{
    private static final long serialVersionUID = 6286640342254129081L;
    private int defaultBackgroundColor;

    public void prepare(DefaultActivity parent)
    {
        Resources resources = parent.getResources();
        setLabelsTextSize(resources.getDimensionPixelSize(R.dimen.chart_label_size));
        setAxesColor(parent.getResColor(R.color.chart_axis));
        setGridColor(parent.getResColor(R.color.chart_grid));
        defaultBackgroundColor = parent.getResColor(R.color.white);
        setBackgroundColor(defaultBackgroundColor);
    }

    public void restoreDefaultBackgroundColor()
    {
        setBackgroundColor(defaultBackgroundColor);
    }
}
