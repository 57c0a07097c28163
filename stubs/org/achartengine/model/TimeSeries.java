// Stand-in for the AChartEngine chart library (org.achartengine), written for this project:
// only the members the project's code calls. Not the library's own source.
package org.achartengine.model;

import java.util.Date;

/** A series whose x values are dates (kept as milliseconds). */
public class TimeSeries extends XYSeries {
    private static final long serialVersionUID = 1L;

    public TimeSeries(String title) {
        super(title);
    }

    public void add(Date x, double y) {
        add(x.getTime(), y);
    }
}
