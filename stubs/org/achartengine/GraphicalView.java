// Stand-in for the AChartEngine chart library (org.achartengine), written for this project:
// only the members the project's code calls (setLineChartOverride as in the modified copy the
// project used). Not the library's own source. It draws the series plainly with Canvas lines,
// points and labels.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Draws a dataset with its renderer: a time chart, or a plain line chart once overridden. */
public class GraphicalView extends View {
    private static final int LABELS = 4;
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final SimpleDateFormat dateFormat;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean lineChart = false;

    /**
     * Unlike the library's GraphicalView, which is built from an AbstractChart such as the
     * TimeChart that ChartFactory makes, this stub takes the dataset, renderer and date pattern
     * itself and draws them in its own onDraw.
     */
    public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String format) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.dateFormat = new SimpleDateFormat(format, Locale.getDefault());
    }

    /** True labels the x axis with numbers instead of dates. */
    public void setLineChartOverride(boolean override) {
        lineChart = override;
    }

    public void repaint() {
        postInvalidate();
    }

    /**
     * This stub draws only a grid with five labels per axis, plus the series lines, fills, points
     * and value labels. Unlike the library's XY charts, it draws no legend, chart title or axis
     * titles, and it gives no touch pan or zoom.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(renderer.getBackgroundColor());
        XYSeries[] series = dataset.getSeries();
        double[] range = getRange(series);
        if (range == null) return;
        float text = renderer.getLabelsTextSize();
        float left = text * 4, top = text, right = getWidth() - text, bottom = getHeight() - text * 2;
        paint.setTextSize(text);
        for (int i = 0; i <= LABELS; i++) {
            float x = left + (right - left) * i / LABELS, y = bottom - (bottom - top) * i / LABELS;
            double xValue = range[0] + (range[1] - range[0]) * i / LABELS;
            double yValue = range[2] + (range[3] - range[2]) * i / LABELS;
            paint.setColor(renderer.getGridColor());
            canvas.drawLine(left, y, right, y, paint);
            canvas.drawLine(x, top, x, bottom, paint);
            paint.setColor(renderer.getAxesColor());
            String xLabel = lineChart ? String.format(Locale.US, "%.0f", xValue) : dateFormat.format(new Date((long) xValue));
            canvas.drawText(xLabel, x - paint.measureText(xLabel) / 2, bottom + text * 1.5f, paint);
            canvas.drawText(String.format(Locale.US, "%.0f", yValue), 0, y + text / 2, paint);
        }
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        for (int i = 0; i < series.length; i++) {
            SimpleSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(i);
            if (seriesRenderer instanceof XYSeriesRenderer) drawSeries(canvas, series[i], (XYSeriesRenderer) seriesRenderer, range, left, top, right, bottom);
        }
        canvas.restore();
    }

    private void drawSeries(Canvas canvas, XYSeries series, XYSeriesRenderer seriesRenderer, double[] range, float left, float top, float right, float bottom) {
        int count = series.getItemCount();
        if (count == 0) return;
        Path line = new Path();
        float[] xs = new float[count], ys = new float[count];
        for (int i = 0; i < count; i++) {
            xs[i] = (float) (left + (series.getX(i) - range[0]) / (range[1] - range[0]) * (right - left));
            ys[i] = (float) (bottom - (series.getY(i) - range[2]) / (range[3] - range[2]) * (bottom - top));
            if (i == 0) line.moveTo(xs[i], ys[i]);
            else line.lineTo(xs[i], ys[i]);
        }
        paint.setColor(seriesRenderer.getColor());
        if (seriesRenderer.isFillBelowLine()) {
            Path fill = new Path(line);
            fill.lineTo(xs[count - 1], bottom);
            fill.lineTo(xs[0], bottom);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(fill, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(seriesRenderer.getLineWidth());
        canvas.drawPath(line, paint);
        paint.setStyle(seriesRenderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setTextSize(seriesRenderer.getChartValuesTextSize());
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(xs[i], ys[i], seriesRenderer.getPointSize(), paint);
            if (seriesRenderer.isDisplayChartValues()) canvas.drawText(series.getValueCustomLabel(series.getY(i)), xs[i], ys[i] - seriesRenderer.getPointSize() * 2, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
    }

    /** The renderer's axis ranges, each end taken from the data where it is not set; null with no data. */
    private double[] getRange(XYSeries[] series) {
        double[] range = { renderer.getXAxisMin(), renderer.getXAxisMax(), renderer.getYAxisMin(), renderer.getYAxisMax() };
        double[] data = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
        for (XYSeries serie : series) {
            if (serie.getItemCount() == 0) continue;
            data[0] = Math.min(data[0], serie.getMinX());
            data[1] = Math.max(data[1], serie.getMaxX());
            data[2] = Math.min(data[2], serie.getMinY());
            data[3] = Math.max(data[3], serie.getMaxY());
        }
        if (data[0] > data[1]) return null;
        for (int i = 0; i < 4; i++) if (Double.isNaN(range[i])) range[i] = data[i];
        if (range[1] <= range[0]) range[1] = range[0] + 1;
        if (range[3] <= range[2]) range[3] = range[2] + 1;
        return range;
    }
}
