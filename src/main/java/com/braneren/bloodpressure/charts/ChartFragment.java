/*
 * Shows a hidden-at-first panel with a pressure chart of entries from filterDate on, and a button
 * to pick that date. show and hide switch the panel, and refreshCharts redraws only while it is
 * visible. The picked date goes to the host activity, so filterDate changes only through
 * updateFilterDate. PressureChart passes the condition and its arguments to both PressureSeries,
 * each running its own query. It then fits the axes, repaints, and swaps between graph and empty
 * view.
 */
package com.braneren.bloodpressure.charts;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.charts.elements.ChartSeries;
import com.braneren.bloodpressure.charts.filters.ChartsFilters;
import com.braneren.bloodpressure.database.sub.DatabaseCharts;
import com.braneren.bloodpressure.dialogs.DateDialogInterface;
import com.braneren.bloodpressure.dialogs.LimitedDateDialog;
import com.braneren.templates.DefaultActivity;
import com.braneren.toolkit.DateToolkit;
import com.braneren.toolkit.UIToolkit;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;

/**
 * The main screen's chart panel: the pressure entries from the filter date on. It starts hidden.
 * Its button picks the filter date (not after today), which reaches the activity with the tag
 * "filterDate".
 */
public class ChartFragment extends Fragment
{
    private static final int DEFAULT_DAYS_BACK = 0, DEFAULT_MONTHS_BACK = 1;
    /**
     * The starting filter date comes from DateToolkit with the two defaults and stays until
     * updateFilterDate replaces it.
     */
    private String filterDate = DateToolkit.getPastDatetime(DEFAULT_DAYS_BACK, DEFAULT_MONTHS_BACK);
    private PressureChart chart;
    // The layout's root; getView() may return a frame that the fragment manager wraps around it.
    private View panel;
    private Button dateButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        panel = inflater.inflate(R.layout.main_fragment_chart, container, false);
        // The host must be a DefaultActivity, and for the button it must also implement
        // DateDialogInterface.
        chart = new PressureChart((DefaultActivity) getActivity(), (ViewGroup) panel.findViewById(R.id.graph_root), panel.findViewById(R.id.graph_empty));
        dateButton = (Button) panel.findViewById(R.id.graph_filter_selection);
        dateButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                String today = DateToolkit.getCurrentDate();
                // The tag "filterDate" is not "dateTo", so LimitedDateDialog treats the pick as
                // the start of a range ending today and refuses any later date.
                LimitedDateDialog.showNewInstance("filterDate", filterDate, today, (DateDialogInterface) getActivity());
            }
        });
        // While gone, refreshCharts returns at once, so nothing is queried until show() is called.
        panel.setVisibility(View.GONE);
        return panel;
    }

    /**
     * Reloads the entries while the panel is shown.
     */
    public void refreshCharts()
    {
        // panel is null until onCreateView has run, so an early refresh does nothing.
        if(panel == null || panel.getVisibility() != View.VISIBLE) return;
        String formattedDate = DateToolkit.getFormattedDate(filterDate, getActivity());
        dateButton.setText(getString(R.string.chart_filter_date, formattedDate));
        // The single ? takes filterDate. Through date(), a stored "2024-03-05" and a filter
        // "2024-03-01" compare as dates, so that entry is kept.
        chart.update("date(date) >= date(?)", filterDate);
    }

    public void hide()
    {
        // Hiding keeps the loaded points; the next show() reloads them anyway.
        UIToolkit.setNotGone(panel, false);
    }

    public void show()
    {
        UIToolkit.setNotGone(panel, true);
        // The panel must be visible before refreshCharts, or its visibility check would skip the
        // reload.
        refreshCharts();
    }

    public void updateFilterDate(String date)
    {
        // The date is kept even while hidden, so the next show() uses it.
        filterDate = date;
        refreshCharts();
    }

    /**
     * A time chart of systolic and diastolic pressure in a container, for a condition whose ?
     * placeholders take the values given. The empty view shows instead when there is no entry.
     */
    public static class PressureChart
    {
        /**
         * The two series differ only in the offset they pass to ChartSeries, and each has its own
         * renderer.
         */
        private final PressureSeries[] series = { new PressureSeries(0), new PressureSeries(1) };
        private final ChartRangeCalculator rangeCalculator;
        private final GraphicalView graph;
        private final View emptyView;

        public PressureChart(DefaultActivity parent, ViewGroup container, View emptyView)
        {
            ChartRenderer renderer = new ChartRenderer();
            renderer.prepare(parent);
            rangeCalculator = new ChartRangeCalculator(renderer);
            XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
            // Series and renderers are paired by index.
            for(ChartSeries serie : series)
            {
                dataset.addSeries(serie);
                renderer.addSeriesRenderer(serie.getSeriesRenderer(parent));
            }
            // The x-axis labels read month and day, e.g. "03.05".
            graph = ChartFactory.getTimeChartView(parent, dataset, renderer, "MM.dd");
            container.addView(graph);
            this.emptyView = emptyView;
        }

        public void update(String condition, String... arguments)
        {
            for(PressureSeries serie : series) serie.update(condition, arguments);
            rangeCalculator.updateChartRanges(series);
            graph.repaint();
            // The empty view shows only when both series have no point; one reading in either
            // keeps the graph.
            boolean empty = (series[0].getItemCount() == 0 && series[1].getItemCount() == 0);
            UIToolkit.setNotGone(emptyView, empty);
            UIToolkit.setNotGone(graph, !empty);
        }
    }

    private static class PressureSeries extends ChartSeries
    {
        private static final long serialVersionUID = -3398046385729465781L;
        /**
         * An empty array means no arguments if the condition has no ?.
         */
        private String[] arguments = {};

        PressureSeries(int parameterOffset)
        {
            super(ChartsFilters.CHART_PRESSURE, parameterOffset);
        }

        void update(String condition, String[] arguments)
        {
            // getDataCursor receives only the condition, so the arguments are kept in this field
            // for it to read.
            this.arguments = arguments;
            update(condition);
        }

        @Override
        protected Cursor getDataCursor(String condition)
        {
            return DatabaseCharts.getPressureDataCursor(condition, arguments);
        }
    }
}
