package com.braneren.bloodpressure.charts.elements;

import android.database.Cursor;

import com.braneren.bloodpressure.database.sub.DatabaseCharts;
import com.braneren.bloodpressure.user.ranges.PressureRanges;
import com.braneren.templates.DefaultActivity;

import org.achartengine.renderer.XYSeriesRenderer;

/**
 * The pressure zone chart: diastolic across, systolic up. Each range below the highest is a zone
 * filled in its colour from the origin up to its limits, widest first; the highest range is the
 * chart background. The readings come last, one point each.
 */
public class ChartZoneSeries extends ChartSeries
{
    private static final long serialVersionUID = 4711391465265232707L;
    private static final int ZONE_CHART = 1;
    // -1 for the readings
    private int range;

    private ChartZoneSeries(int range)
    {
        super(ZONE_CHART, 0);
        this.range = range;
    }

    public static ChartSeries[] getPressureZoneSeries()
    {
        int rangeCount = PressureRanges.getRangeCount();
        ChartSeries[] series = new ChartSeries[rangeCount + 1];
        for(int i = 0; i < rangeCount; i++) series[i] = new ChartZoneSeries(rangeCount - 1 - i);
        series[rangeCount] = new ChartZoneSeries(-1);
        return series;
    }

    @Override
    protected Cursor getDataCursor(String condition)
    {
        return (range == -1) ? DatabaseCharts.getPressureDataCursor(condition) : null;
    }

    /**
     * A zone has no cursor: its outline comes from the current limits.
     */
    @Override
    protected void addDataPointsFromCursor(Cursor dataCursor)
    {
        if(range == -1) super.addDataPointsFromCursor(dataCursor);
        else
        {
            double systolic = PressureRanges.getSystolicLimits()[range];
            double diastolic = PressureRanges.getDiastolicLimits()[range];
            add(0, systolic);
            add(diastolic, systolic);
            add(diastolic, 0);
        }
    }

    /**
     * A reading is plotted at (diastolic, systolic); zero or negative values are missing.
     */
    @Override
    protected void addDataPoint(Cursor dataCursor)
    {
        double systolic = dataCursor.getDouble(1);
        double diastolic = dataCursor.getDouble(2);
        if(systolic > 0 && diastolic > 0) add(diastolic, systolic);
    }

    @Override
    public XYSeriesRenderer getSeriesRenderer(DefaultActivity parent)
    {
        XYSeriesRenderer seriesRenderer = super.getSeriesRenderer(parent);
        if(range != -1)
        {
            seriesRenderer.setColor(PressureRanges.getColorForRange(range));
            seriesRenderer.setFillBelowLine(true);
            seriesRenderer.setDisplayChartValues(false);
        }
        return seriesRenderer;
    }
}
