/*
 * Activity that shows one of four time charts, chosen with a spinner: pressure, pressure zones,
 * weight or pulse. The spinner position is used directly as the chart type index into
 * chartTypeSeries. Series for a type are built once on first use and cached, but they are reloaded
 * with the current filter condition every time the chart is switched or a filter changes.
 * switchChartTo is the single path that rebuilds the dataset, renderers, axis ranges, background
 * and empty-state view.
 */
package com.braneren.bloodpressure.charts;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.charts.elements.ChartSeries;
import com.braneren.bloodpressure.charts.elements.ChartZoneSeries;
import com.braneren.bloodpressure.charts.filters.ChartsFilters;
import com.braneren.bloodpressure.user.ranges.PressureRanges;
import com.braneren.toolkit.UIToolkit;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYSeriesRenderer;

public class Charts extends ChartsFilters
{
    /**
     * The order must match the chart type constants, because the selected spinner position is
     * passed to switchChartTo as the type.
     */
    private static final int[] CHART_LABELS = new int[]
    {
        R.string.chart_title_pressure,
        R.string.chart_title_pressure_zones,
        R.string.chart_title_weight,
        R.string.chart_title_pulse
    };
    private ChartRenderer chartRenderer;
    private View emptyView;
    private ChartRangeCalculator rangeCalculator;
    private ChartSeries[] pressureSeries, rangeSeries, weightSeries, pulseSeries;
    private XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
    /**
     * The entries start as null, because the series fields are still null when this array is
     * built. loadSeries fills each entry on first use, and later reads come from this array rather
     * than from the fields.
     */
    private ChartSeries[][] chartTypeSeries =
    {
        pressureSeries,
        rangeSeries,
        weightSeries,
        pulseSeries
    };
    private GraphicalView graph = null;
    private ChartSeries[] selectedSeries = null;

    @Override
    public int getContentViewId()
    {
        return R.layout.charts;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putInt("selectedType", selectedType);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Setting the spinner selection fires onItemSelected, which switches the chart to the
        // restored type.
        int previouslySelectedType = savedInstanceState.getInt("selectedType", CHART_PRESSURE);
        Spinner selectionSpinner = (Spinner) findViewById(R.id.graph_selection);
        selectionSpinner.setSelection(previouslySelectedType);
    }

    /**
     * The renderer must exist before createGraphs hands it to the chart view, and the spinner
     * listener is attached before the first switch.
     */
    @Override
    protected void initializeUI()
    {
        super.initializeUI();
        createRenderer();
        createGraphs();
        prepareSelection();
        switchChartTo(selectedType);
    }

    private void prepareSelection()
    {
        Spinner selectionSpinner = (Spinner) findViewById(R.id.graph_selection);
        ArrayAdapter<String> selectionAdapter = getSelectionAdapter();
        selectionSpinner.setAdapter(selectionAdapter);
        selectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long id)
            {
                switchChartTo(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapter){ }
        });
    }

    private ArrayAdapter<String> getSelectionAdapter()
    {
        ArrayAdapter<String> selectionAdapter = new ArrayAdapter<>(this, R.layout.spinner_element);
        selectionAdapter.setDropDownViewResource(R.layout.spinner_choice);
        for(int labelRes : CHART_LABELS)
        {
            String label = getString(labelRes);
            selectionAdapter.add(label);
        }
        return selectionAdapter;
    }

    private void createRenderer()
    {
        chartRenderer = new ChartRenderer();
        chartRenderer.prepare(this);
        rangeCalculator = new ChartRangeCalculator(chartRenderer);
    }

    private void createGraphs()
    {
        LinearLayout root = (LinearLayout) findViewById(R.id.graph_root);
        // The time chart shares the dataset and renderer fields, so later changes to them show
        // after a repaint. "MM.dd" is the date format of the x-axis labels.
        graph = ChartFactory.getTimeChartView(Charts.this, dataset, chartRenderer, "MM.dd");
        root.addView(graph);
        emptyView = findViewById(R.id.graph_empty);
    }

    /**
     * Only the zone chart is forced to draw as a line chart. Series are cleared before new ones
     * are added, and ranges and background are updated before the repaint so they use the new
     * series.
     */
    private void switchChartTo(int type)
    {
        selectedType = type;
        boolean isLineChart = (type == CHART_RANGE);
        graph.setLineChartOverride(isLineChart);
        clearSeries();
        addSeries();
        updateChartRanges();
        updateChartBackground();
        updateGraphDisplay();
        updateFilterVisibility();
    }

    /**
     * Removes every series together with every renderer, so the dataset and renderer lists stay
     * paired by position when addSeries adds them again.
     */
    private void clearSeries()
    {
        XYSeries[] series = dataset.getSeries();
        for(XYSeries serie : series) dataset.removeSeries(serie);
        chartRenderer.removeAllRenderers();
    }

    /**
     * Series are refreshed with the current filter condition even when they come from the cache.
     */
    private void addSeries()
    {
        selectedSeries = getSeries();
        refreshChartData();
        for(ChartSeries series : selectedSeries) addSeries(series);
    }

    private void refreshChartData()
    {
        String condition = getFilterCondition();
        for(ChartSeries series : selectedSeries) series.update(condition);
    }

    private ChartSeries[] getSeries()
    {
        if(chartTypeSeries[selectedType] == null) loadSeries();
        return chartTypeSeries[selectedType];
    }

    /**
     * An unknown type leaves an empty array, so nothing is drawn. For pressure the two series read
     * offsets 0 and 1, and pulse reads offset 2 of the same pressure cursor rows.
     */
    private void loadSeries()
    {
        ChartSeries[] result = new ChartSeries[0];
        switch(selectedType)
        {
            case CHART_PRESSURE:
                result = new ChartSeries[]
                {
                    new ChartSeries(selectedType, 0),
                    new ChartSeries(selectedType, 1)
                };
                break;
            case CHART_RANGE:
                result = ChartZoneSeries.getPressureZoneSeries();
                break;
            case CHART_WEIGHT:
                result = new ChartSeries[]
                {
                    new ChartSeries(selectedType)
                };
                break;
            case CHART_PULSE:
                result = new ChartSeries[]
                {
                    new ChartSeries(selectedType, 2)
                };
                break;
        }
        String condition = getFilterCondition();
        for(ChartSeries chartSeries : result) chartSeries.update(condition);
        chartTypeSeries[selectedType] = result;
    }

    /**
     * Each series gets its own renderer, added in the same order as the series.
     */
    private void addSeries(ChartSeries series)
    {
        dataset.addSeries(series);
        XYSeriesRenderer seriesRenderer = series.getSeriesRenderer(this);
        chartRenderer.addSeriesRenderer(seriesRenderer);
    }

    @Override
    public void updateAfterFilterChange()
    {
        switchChartTo(selectedType);
    }

    private void updateGraphDisplay()
    {
        graph.repaint();
        boolean datasetIsEmpty = selectedSeriesIsEmpty();
        UIToolkit.setNotGone(emptyView, datasetIsEmpty);
        UIToolkit.setNotGone(graph, !datasetIsEmpty);
    }

    /**
     * Without any selected series, this reports not empty. Other charts count as empty only when
     * every series has no points. The zone chart checks only its last series, which holds the
     * measurements, because the earlier series are zone bands.
     */
    private boolean selectedSeriesIsEmpty()
    {
        boolean empty = false;
        if(selectedSeries != null && selectedSeries.length != 0)
        {
            if(selectedType != CHART_RANGE)
            {
                empty = true;
                for(ChartSeries series : selectedSeries) empty &= (series.getItemCount() == 0);
            }
            else
            {
                int datasetPosition = (selectedSeries.length - 1);
                ChartSeries dataSeries = selectedSeries[datasetPosition];
                if(dataSeries.getItemCount() == 0) empty = true;
            }
        }
        return empty;
    }

    /**
     * The zone chart uses the non-time range calculation, and the other charts use the time-based
     * one.
     */
    private void updateChartRanges()
    {
        if(selectedType == CHART_RANGE) rangeCalculator.updateNonTimeChartRanges(selectedSeries);
        else rangeCalculator.updateChartRanges(selectedSeries);
    }

    private void updateChartBackground()
    {
        if(selectedType == CHART_RANGE)
        {
            // The zone chart background takes the color PressureRanges returns for the index equal
            // to the range count. Every other chart restores the renderer's default background.
            int finalChartRange = PressureRanges.getRangeCount();
            int color = PressureRanges.getColorForRange(finalChartRange);
            chartRenderer.setBackgroundColor(color);
        }
        else chartRenderer.restoreDefaultBackgroundColor();
    }
}
