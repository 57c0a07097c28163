// Stand-in for the AChartEngine chart library (org.achartengine), written for this project:
// only the members the project's code calls. Not the library's own source.
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The series of one chart, paired by index with the renderer's series renderers. */
public class XYMultipleSeriesDataset implements Serializable {
    private static final long serialVersionUID = 1L;
    private final List<XYSeries> series = new ArrayList<XYSeries>();

    public synchronized void addSeries(XYSeries newSeries) {
        series.add(newSeries);
    }

    public synchronized void removeSeries(XYSeries oldSeries) {
        series.remove(oldSeries);
    }

    public synchronized XYSeries[] getSeries() {
        return series.toArray(new XYSeries[series.size()]);
    }
}
