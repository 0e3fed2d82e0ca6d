// Stand-in for the AChartEngine chart library (not served by any registry here): draws the bar
// charts of ImageViewActivity with only the members that it calls.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Draws each series' points as bars in its renderer's colour, scaled between the renderer's Y
 * axis minimum and maximum over its X axis range, with the chart title, the X text labels and
 * the Y labels.
 */
public class BarChart {
    public enum Type {
        DEFAULT, STACKED
    }

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final Type type;

    public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
        this.dataset = dataset;
        this.renderer = renderer;
        // The type is only kept: each series' bars are centred on the point's X, so several series
        // overlap, where AChartEngine's DEFAULT type sets them side by side.
        this.type = type;
    }

    /**
     * Draws the chart into the rectangle at x, y of the given width and height.
     */
    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        int[] margins = renderer.getMargins();
        int left = x + margins[1];
        int top = y + margins[0];
        int right = x + width - margins[3];
        int bottom = y + height - margins[2];
        if (renderer.isApplyBackgroundColor()) {
            paint.setColor(renderer.getMarginsColor());
            canvas.drawRect(x, y, x + width, y + height, paint);
            paint.setColor(renderer.getBackgroundColor());
            canvas.drawRect(left, top, right, bottom, paint);
        }
        // Unlike AChartEngine, no axes, axis titles or legend are drawn here, whatever the
        // renderer is set to.
        double minX = renderer.getXAxisMin();
        double minY = renderer.getYAxisMin();
        double xPixelsPerUnit = (right - left) / range(minX, renderer.getXAxisMax());
        double yRange = range(minY, renderer.getYAxisMax());
        double yPixelsPerUnit = (bottom - top) / yRange;

        List<Double> yLabels = new ArrayList<Double>();
        int count = Math.max(renderer.getYLabels(), 1);
        for (int i = 0; i <= count; i++) {
            yLabels.add(minY + yRange * i / count);
        }
        if (renderer.isShowGridY()) {
            paint.setColor(renderer.getGridColor());
            for (double label : yLabels) {
                float labelY = (float) (bottom - (label - minY) * yPixelsPerUnit);
                canvas.drawLine(left, labelY, right, labelY, paint);
            }
        }
        Map<Integer, List<Double>> allYLabels = new HashMap<Integer, List<Double>>();
        allYLabels.put(0, yLabels);
        drawYLabels(allYLabels, canvas, paint, 1, left, right, bottom, new double[] {yPixelsPerUnit},
                new double[] {minY});

        paint.setTextSize(renderer.getLabelsTextSize());
        paint.setColor(renderer.getXLabelsColor());
        paint.setTextAlign(renderer.getXLabelsAlign());
        for (Map.Entry<Double, String> label : renderer.getXTextLabels().entrySet()) {
            float labelX = (float) (left + (label.getKey() - minX) * xPixelsPerUnit);
            float labelY = bottom + renderer.getLabelsTextSize();
            canvas.save();
            canvas.rotate(renderer.getXLabelsAngle(), labelX, labelY);
            canvas.drawText(label.getValue(), labelX, labelY, paint);
            canvas.restore();
        }

        float zeroY = (float) Math.max(top, Math.min(bottom, bottom + minY * yPixelsPerUnit));
        float halfBar = renderer.getBarWidth() / 2;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            paint.setColor(renderer.getSeriesRendererAt(s).getColor());
            for (int i = 0; i < series.getItemCount(); i++) {
                float barX = (float) (left + (series.getX(i) - minX) * xPixelsPerUnit);
                float barY = (float) (bottom - (series.getY(i) - minY) * yPixelsPerUnit);
                canvas.drawRect(barX - halfBar, Math.min(barY, zeroY), barX + halfBar, Math.max(barY, zeroY), paint);
            }
        }

        paint.setColor(renderer.getLabelsColor());
        paint.setTextSize(renderer.getChartTitleTextSize());
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(renderer.getChartTitle(), x + width / 2f, y + renderer.getChartTitleTextSize(), paint);
    }

    /**
     * Writes each Y label through the renderer's Y label format, beside the left edge.
     */
    protected void drawYLabels(Map<Integer, List<Double>> allYLabels, Canvas canvas, Paint paint, int maxScaleNumber,
            int left, int right, int bottom, double[] yPixelsPerUnit, double[] minY) {
        paint.setTextSize(renderer.getLabelsTextSize());
        paint.setTextAlign(renderer.getYLabelsAlign());
        NumberFormat format = renderer.getYLabelFormat();
        for (int scale = 0; scale < maxScaleNumber; scale++) {
            paint.setColor(renderer.getYLabelsColor(scale));
            for (double label : allYLabels.get(scale)) {
                float labelY = (float) (bottom - (label - minY[scale]) * yPixelsPerUnit[scale]);
                String text = format == null ? String.valueOf(label) : format.format(label);
                canvas.drawText(text, left - renderer.getYLabelsPadding(), labelY, paint);
            }
        }
    }

    /** An empty range counts as one unit, so all-zero data still draws. */
    private static double range(double min, double max) {
        return max > min ? max - min : 1;
    }
}
