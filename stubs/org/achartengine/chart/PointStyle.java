// Stand-in for the AChartEngine chart library (org.achartengine), written for this project:
// only the members the project's code calls. Not the library's own source.
package org.achartengine.chart;

/** How the points of a series are marked. */
public enum PointStyle {
    CIRCLE
}
