// Stand-in for the AChartEngine chart library (not served by any registry here): draws the bar
// charts of ImageViewActivity with only the members that it calls.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.chart.BarChart;

/**
 * A view that draws its chart over its whole area.
 */
public class GraphicalView extends View {
    private final BarChart chart;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GraphicalView(Context context, BarChart chart) {
        super(context);
        this.chart = chart;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        chart.draw(canvas, 0, 0, getWidth(), getHeight(), paint);
    }
}
