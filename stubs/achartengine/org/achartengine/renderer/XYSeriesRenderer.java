// Stand-in for the AChartEngine chart library (not served by any registry here): draws the bar
// charts of ImageViewActivity with only the members that it calls.
package org.achartengine.renderer;

/**
 * How one series is drawn; the bars use its colour, the other settings are only kept.
 */
public class XYSeriesRenderer {
    private int color;
    private boolean fillPoints;
    private float lineWidth;
    private boolean displayChartValues;
    private boolean showLegendItem;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setFillPoints(boolean fillPoints) {
        this.fillPoints = fillPoints;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setDisplayChartValues(boolean displayChartValues) {
        this.displayChartValues = displayChartValues;
    }

    public void setShowLegendItem(boolean showLegendItem) {
        this.showLegendItem = showLegendItem;
    }
}
