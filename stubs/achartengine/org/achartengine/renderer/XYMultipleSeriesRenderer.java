// Stand-in for the AChartEngine chart library (not served by any registry here): draws the bar
// charts of ImageViewActivity with only the members that it calls.
package org.achartengine.renderer;

import android.graphics.Paint;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * How a whole chart is drawn. The setters whose values the drawing does not use only keep them.
 */
public class XYMultipleSeriesRenderer {
    private final ArrayList<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();
    private final TreeMap<Double, String> xTextLabels = new TreeMap<Double, String>();
    private String chartTitle = "";
    private float chartTitleTextSize = 15;
    private float labelsTextSize = 10;
    private double xAxisMin;
    private double xAxisMax;
    private double yAxisMin;
    private double yAxisMax;
    private int yLabels = 5;
    private NumberFormat yLabelFormat;
    private boolean showGridY;
    private int[] margins = {20, 30, 10, 20};
    private float barWidth;
    private float xLabelsAngle;
    private float yLabelsPadding;
    private Paint.Align xLabelsAlign = Paint.Align.CENTER;
    private Paint.Align yLabelsAlign = Paint.Align.CENTER;
    private boolean applyBackgroundColor;
    private int backgroundColor;
    private int marginsColor;
    private int gridColor;
    private int labelsColor;
    private int xLabelsColor;
    private int yLabelsColor;

    private int xLabels;
    private String xTitle;
    private String yTitle;
    private boolean showGrid;
    private boolean showGridX;
    private boolean showAxes;
    private boolean xZoomEnabled;
    private boolean yZoomEnabled;
    private float axisTitleTextSize;
    private float legendTextSize;
    private int legendHeight;
    private boolean zoomButtonsVisible;
    private float xLabelsPadding;
    private boolean showLegend;
    private int axesColor;

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        seriesRenderers.add(renderer);
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return seriesRenderers.get(index);
    }

    public void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    public Map<Double, String> getXTextLabels() {
        return xTextLabels;
    }

    public String getChartTitle() {
        return chartTitle;
    }

    public void setChartTitle(String chartTitle) {
        this.chartTitle = chartTitle;
    }

    public float getChartTitleTextSize() {
        return chartTitleTextSize;
    }

    public void setChartTitleTextSize(float chartTitleTextSize) {
        this.chartTitleTextSize = chartTitleTextSize;
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    public void setLabelsTextSize(float labelsTextSize) {
        this.labelsTextSize = labelsTextSize;
    }

    public double getXAxisMin() {
        return xAxisMin;
    }

    public void setXAxisMin(double xAxisMin) {
        this.xAxisMin = xAxisMin;
    }

    public double getXAxisMax() {
        return xAxisMax;
    }

    public void setXAxisMax(double xAxisMax) {
        this.xAxisMax = xAxisMax;
    }

    public double getYAxisMin() {
        return yAxisMin;
    }

    public void setYAxisMin(double yAxisMin) {
        this.yAxisMin = yAxisMin;
    }

    public double getYAxisMax() {
        return yAxisMax;
    }

    public void setYAxisMax(double yAxisMax) {
        this.yAxisMax = yAxisMax;
    }

    public int getYLabels() {
        return yLabels;
    }

    public void setYLabels(int yLabels) {
        this.yLabels = yLabels;
    }

    public NumberFormat getYLabelFormat() {
        return yLabelFormat;
    }

    /** The scale argument picks a Y axis; the bar chart has one. */
    public void setYLabelFormat(NumberFormat format, int scale) {
        // The scale is ignored, so the last format set serves every axis; AChartEngine keeps one
        // per scale.
        this.yLabelFormat = format;
    }

    public boolean isShowGridY() {
        return showGridY;
    }

    public void setShowGridY(boolean showGridY) {
        this.showGridY = showGridY;
    }

    /** Top, left, bottom and right, in pixels. */
    public int[] getMargins() {
        return margins;
    }

    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public float getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    public float getXLabelsAngle() {
        return xLabelsAngle;
    }

    public void setXLabelsAngle(float xLabelsAngle) {
        this.xLabelsAngle = xLabelsAngle;
    }

    public float getYLabelsPadding() {
        return yLabelsPadding;
    }

    public void setYLabelsPadding(float yLabelsPadding) {
        this.yLabelsPadding = yLabelsPadding;
    }

    public Paint.Align getXLabelsAlign() {
        return xLabelsAlign;
    }

    public void setXLabelsAlign(Paint.Align xLabelsAlign) {
        this.xLabelsAlign = xLabelsAlign;
    }

    public Paint.Align getYLabelsAlign() {
        return yLabelsAlign;
    }

    public void setYLabelsAlign(Paint.Align yLabelsAlign) {
        this.yLabelsAlign = yLabelsAlign;
    }

    public boolean isApplyBackgroundColor() {
        return applyBackgroundColor;
    }

    public void setApplyBackgroundColor(boolean applyBackgroundColor) {
        this.applyBackgroundColor = applyBackgroundColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getMarginsColor() {
        return marginsColor;
    }

    public void setMarginsColor(int marginsColor) {
        this.marginsColor = marginsColor;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setGridColor(int gridColor) {
        this.gridColor = gridColor;
    }

    public int getLabelsColor() {
        return labelsColor;
    }

    public void setLabelsColor(int labelsColor) {
        this.labelsColor = labelsColor;
    }

    public int getXLabelsColor() {
        return xLabelsColor;
    }

    public void setXLabelsColor(int xLabelsColor) {
        this.xLabelsColor = xLabelsColor;
    }

    /**
     * One colour for every scale, unlike AChartEngine, which keeps a colour per scale.
     */
    public int getYLabelsColor(int scale) {
        return yLabelsColor;
    }

    public void setYLabelsColor(int scale, int yLabelsColor) {
        this.yLabelsColor = yLabelsColor;
    }

    /**
     * Only kept: BarChart here draws just the addXTextLabel labels, while AChartEngine uses this
     * count for numeric X labels.
     */
    public void setXLabels(int xLabels) {
        this.xLabels = xLabels;
    }

    public void setXTitle(String xTitle) {
        this.xTitle = xTitle;
    }

    public void setYTitle(String yTitle) {
        this.yTitle = yTitle;
    }

    /**
     * Only kept; unlike AChartEngine's setShowGrid it leaves showGridY unset, so it turns on no
     * grid lines.
     */
    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    public void setShowGridX(boolean showGridX) {
        this.showGridX = showGridX;
    }

    /**
     * Only kept; no axes are drawn here, so axesColor has no effect either, unlike AChartEngine.
     */
    public void setShowAxes(boolean showAxes) {
        this.showAxes = showAxes;
    }

    /**
     * Only kept; GraphicalView here handles no touches, so nothing zooms and no zoom buttons show.
     */
    public void setZoomEnabled(boolean xEnabled, boolean yEnabled) {
        this.xZoomEnabled = xEnabled;
        this.yZoomEnabled = yEnabled;
    }

    public void setAxisTitleTextSize(float axisTitleTextSize) {
        this.axisTitleTextSize = axisTitleTextSize;
    }

    public void setLegendTextSize(float legendTextSize) {
        this.legendTextSize = legendTextSize;
    }

    public void setLegendHeight(int legendHeight) {
        this.legendHeight = legendHeight;
    }

    public void setZoomButtonsVisible(boolean zoomButtonsVisible) {
        this.zoomButtonsVisible = zoomButtonsVisible;
    }

    public void setXLabelsPadding(float xLabelsPadding) {
        this.xLabelsPadding = xLabelsPadding;
    }

    /**
     * Only kept; no legend is drawn here, so its text size and height do nothing either.
     */
    public void setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
    }

    public void setAxesColor(int axesColor) {
        this.axesColor = axesColor;
    }
}
