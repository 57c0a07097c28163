// Stand-in for the AChartEngine chart library (org.achartengine), written for this project:
// only the members the project's code calls. Not the library's own source.
package org.achartengine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** A titled list of (x, y) points, kept in the order they are added. */
public class XYSeries implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String title;
    private final List<double[]> points = new ArrayList<double[]>();

    public XYSeries(String title) {
        this.title = title;
    }

    public synchronized void add(double x, double y) {
        points.add(new double[] { x, y });
    }

    public synchronized void clear() {
        points.clear();
    }

    public synchronized int getItemCount() {
        return points.size();
    }

    public synchronized double getX(int index) {
        return points.get(index)[0];
    }

    public synchronized double getY(int index) {
        return points.get(index)[1];
    }

    public double getMinX() {
        return bound(0, true);
    }

    public double getMaxX() {
        return bound(0, false);
    }

    public double getMinY() {
        return bound(1, true);
    }

    public double getMaxY() {
        return bound(1, false);
    }

    /** Smallest or largest coordinate; +/-MAX_VALUE when the series is empty. */
    private synchronized double bound(int axis, boolean min) {
        double result = min ? Double.MAX_VALUE : -Double.MAX_VALUE;
        for (double[] point : points) result = min ? Math.min(result, point[axis]) : Math.max(result, point[axis]);
        return result;
    }

    /** The text drawn beside a point for its value (modified-copy member; subclasses format it). */
    public String getValueCustomLabel(double value) {
        return String.format(Locale.US, "%.1f", value);
    }
}
