// Stand-in for the AChartEngine chart library (org.achartengine), written for this project:
// only the members the project's code calls (setPointSize, updateRendererForDPI and
// setFillBelowLine as in the modified copy the project used). Not the library's own source.
package org.achartengine.renderer;

import android.content.Context;

import org.achartengine.chart.PointStyle;

/** Line, point and fill style of one series of an XY chart. */
public class XYSeriesRenderer extends SimpleSeriesRenderer {
    private static final long serialVersionUID = 1L;
    private boolean fillPoints = false;
    private boolean fillBelowLine = false;
    private PointStyle pointStyle = PointStyle.CIRCLE;
    private float lineWidth = 1;
    private float pointSize = 3;

    public boolean isFillPoints() {
        return fillPoints;
    }

    public void setFillPoints(boolean fill) {
        fillPoints = fill;
    }

    public boolean isFillBelowLine() {
        return fillBelowLine;
    }

    /** Fills the area between the line and the bottom of the chart in the series colour. */
    public void setFillBelowLine(boolean fill) {
        fillBelowLine = fill;
    }

    public PointStyle getPointStyle() {
        return pointStyle;
    }

    public void setPointStyle(PointStyle style) {
        pointStyle = style;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public float getPointSize() {
        return pointSize;
    }

    public void setPointSize(float size) {
        pointSize = size;
    }

    /** Keeps the line width and point size at one density-independent pixel or more on this screen. */
    public void updateRendererForDPI(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        lineWidth = Math.max(lineWidth, density);
        pointSize = Math.max(pointSize, density);
    }
}
