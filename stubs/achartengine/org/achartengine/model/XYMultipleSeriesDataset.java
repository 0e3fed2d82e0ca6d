// Stand-in for the AChartEngine chart library (not served by any registry here): draws the bar
// charts of ImageViewActivity with only the members that it calls.
package org.achartengine.model;

import java.util.ArrayList;

/**
 * The series of one chart, in the order of their renderers.
 */
public class XYMultipleSeriesDataset {
    private final ArrayList<XYSeries> series = new ArrayList<XYSeries>();

    public void addSeries(XYSeries xySeries) {
        series.add(xySeries);
    }

    public int getSeriesCount() {
        return series.size();
    }

    public XYSeries getSeriesAt(int index) {
        return series.get(index);
    }
}
