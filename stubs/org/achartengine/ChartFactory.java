// Stand-in for the AChartEngine chart library (org.achartengine), written for this project:
// only the members the project's code calls. Not the library's own source.
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {
    /** A chart view whose x values are times, labelled with the SimpleDateFormat pattern given. */
    public static GraphicalView getTimeChartView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String format) {
        return new GraphicalView(context, dataset, renderer, format);
    }
}
