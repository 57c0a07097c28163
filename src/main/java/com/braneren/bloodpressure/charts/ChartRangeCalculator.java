package com.braneren.bloodpressure.charts;

import com.braneren.bloodpressure.charts.elements.ChartSeries;

/**
 * Fits the axes of a chart to the points of its series, with a margin so that no point sits on an
 * edge.
 */
public class ChartRangeCalculator
{
    private static final double HALF_DAY = 12 * 60 * 60 * 1000;
    private ChartRenderer renderer;

    public ChartRangeCalculator(ChartRenderer renderer)
    {
        this.renderer = renderer;
    }

    /**
     * Time charts: the dates of the data, at least half a day either side, and the values, a tenth
     * of their spread (at least 1) above and below.
     */
    public void updateChartRanges(ChartSeries[] series)
    {
        updateRanges(series, HALF_DAY, true);
    }

    /**
     * The zone chart: diastolic across and systolic up, from the lowest point (the zones start at 0)
     * to the highest with a margin above.
     */
    public void updateNonTimeChartRanges(ChartSeries[] series)
    {
        updateRanges(series, 1, false);
    }

    /**
     * Series without points are left out; with no points at all the ranges stay as they were.
     */
    private void updateRanges(ChartSeries[] series, double minimumXMargin, boolean marginBelow)
    {
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for(ChartSeries serie : series)
        {
            if(serie.getItemCount() == 0) continue;
            minX = Math.min(minX, serie.getMinX());
            maxX = Math.max(maxX, serie.getMaxX());
            minY = Math.min(minY, serie.getMinY());
            maxY = Math.max(maxY, serie.getMaxY());
        }
        if(minX > maxX) return;
        double xMargin = Math.max((maxX - minX) / 10, minimumXMargin);
        double yMargin = Math.max((maxY - minY) / 10, 1);
        renderer.setXAxisMin(marginBelow ? minX - xMargin : minX);
        renderer.setXAxisMax(maxX + xMargin);
        renderer.setYAxisMin(marginBelow ? minY - yMargin : minY);
        renderer.setYAxisMax(maxY + yMargin);
    }
}
