/*
 * Time series for one chart line, filled from a database cursor whose rows hold a datetime string
 * in column 0 and numeric values in later columns. The chart type picks the query, and
 * parameterOffset picks the value column and the line color. update replaces all points each time
 * it runs. getSeriesRenderer builds the matching point and line style, and getValueCustomLabel
 * formats point labels for the chart type.
 */
package com.braneren.bloodpressure.charts.elements;

import android.content.res.Resources;
import android.database.Cursor;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.charts.filters.ChartsFilters;
import com.braneren.bloodpressure.database.sub.DatabaseCharts;
import com.braneren.templates.DefaultActivity;
import com.braneren.toolkit.DateToolkit;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UIToolkit;

import java.util.Date;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.renderer.XYSeriesRenderer;

public class ChartSeries extends TimeSeries
{
    private static final long serialVersionUID = 1204799730536136783L;
    private static final int[] COLORS = { R.color.chart_blue, R.color.chart_orange, R.color.chart_green };
    private int chartType = -1;
    /**
     * Value column is parameterOffset+1. It also indexes COLORS, so only 0 to 2 are valid.
     */
    private int parameterOffset = 0;
    public ChartSeries(int chartType, int parameterOffset)
    {
        super("");
        this.chartType = chartType;
        this.parameterOffset = parameterOffset;
    }

    public ChartSeries(int chartType)
    {
        this(chartType, 0);
    }

    /**
     * Any failure leaves the series cleared or partly filled instead of being thrown. This
     * includes a type with no cursor, where getCount on null fails. Once the cursor has been
     * opened, it is closed either way.
     */
    public void update(String condition)
    {
        clear();
        Cursor dataCursor = null;
        try
        {
            dataCursor = getDataCursor(condition);
            addDataPointsFromCursor(dataCursor);
        }
        catch(Exception exception){ }
        if(dataCursor != null) dataCursor.close();
    }

    protected Cursor getDataCursor(String condition)
    {
        Cursor pressureDataCursor;
        switch(chartType)
        {
            // Pressure and pulse read the same cursor and differ only in parameterOffset. For
            // example, offset 2 reads column 3.
            case ChartsFilters.CHART_PRESSURE:
            case ChartsFilters.CHART_PULSE:
                pressureDataCursor = DatabaseCharts.getPressureDataCursor(condition);
                break;
            case ChartsFilters.CHART_WEIGHT:
                pressureDataCursor = DatabaseCharts.getWeightDataCursor(condition);
                break;
            default:
                pressureDataCursor = null;
            break;
        }
        return pressureDataCursor;
    }

    protected void addDataPointsFromCursor(Cursor dataCursor)
    {
        int entryCount = dataCursor.getCount();
        for(int i = 0; i < entryCount; i++)
        {
            dataCursor.moveToPosition(i);
            addDataPoint(dataCursor);
        }
    }

    protected void addDataPoint(Cursor dataCursor)
    {
        String date = dataCursor.getString(0);
        int parameterPosition = (parameterOffset + 1);
        double value = dataCursor.getDouble(parameterPosition);
        // Zero or negative values are skipped, so missing measurements leave no point at 0.
        if(value > 0)
        {
            Date dateObject = DateToolkit.getDatetimeFromString(date);
            add(dateObject, value);
        }
    }

    public XYSeriesRenderer getSeriesRenderer(DefaultActivity parent)
    {
        XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
        seriesRenderer.setFillPoints(true);
        seriesRenderer.setDisplayChartValues(true);
        Resources resources = parent.getResources();
        int fontSize = resources.getDimensionPixelSize(R.dimen.chart_point_label_size);
        seriesRenderer.setChartValuesTextSize(fontSize);
        setSeriesSize(parent, seriesRenderer);
        seriesRenderer.setPointStyle(PointStyle.CIRCLE);
        int colorRes = COLORS[parameterOffset];
        // Zone series are drawn in black, overriding the offset color.
        if(chartType == ChartsFilters.CHART_RANGE) colorRes = R.color.black;
        int color = parent.getResColor(colorRes);
        seriesRenderer.setColor(color);
        return seriesRenderer;
    }

    private void setSeriesSize(DefaultActivity parent, XYSeriesRenderer seriesRenderer)
    {
        Resources resources = parent.getResources();
        int lineWidth = resources.getDimensionPixelSize(R.dimen.chart_line_width);
        seriesRenderer.setLineWidth(lineWidth);
        int pointSize = resources.getDimensionPixelSize(R.dimen.chart_point_size);
        seriesRenderer.setPointSize(pointSize);
        // Sizes read from resources are rescaled for the screen density of the activity.
        seriesRenderer.updateRendererForDPI(parent);
    }
    
    @Override
    public String getValueCustomLabel(double label)
    {
        // Weight points use the weight formatter, and all other types use a short decimal form of
        // the value cast to float.
        return(chartType == ChartsFilters.CHART_WEIGHT) ? Toolkit.getFormattedWeight((float) label) : UIToolkit.getShortFormattedDecimal((float) label);
    }
}
