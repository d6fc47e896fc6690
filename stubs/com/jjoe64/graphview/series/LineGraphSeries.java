// Stands in for GraphView's com.jjoe64.graphview.series.LineGraphSeries.
// A small replacement written for this project: holds the points and the colours that
// GraphView.onDraw uses.
package com.jjoe64.graphview.series;

import com.jjoe64.graphview.GraphView;

import java.util.ArrayList;
import java.util.List;

public class LineGraphSeries<E extends DataPoint> {

    private final List<E> data = new ArrayList<>();
    private GraphView graphView;
    private int color = 0xff0077cc;
    private int backgroundColor = 0x64acdaff;
    private boolean drawBackground;

    public LineGraphSeries() {
    }

    public void setDrawBackground(boolean drawBackground) {
        this.drawBackground = drawBackground;
    }

    public boolean isDrawBackground() {
        return drawBackground;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public List<E> getData() {
        return data;
    }

    /**
     * Called by GraphView.addSeries; appendData then updates that view.
     */
    public void onGraphViewAttached(GraphView graphView) {
        this.graphView = graphView;
    }

    /**
     * Adds a point, drops the oldest ones beyond maxDataPoints and, when scrollToEnd is set,
     * moves the viewport so that the new point is at its right edge.
     */
    public void appendData(E dataPoint, boolean scrollToEnd, int maxDataPoints) {
        data.add(dataPoint);
        while (data.size() > maxDataPoints) {
            data.remove(0);
        }
        if (graphView != null) {
            if (scrollToEnd) {
                graphView.getViewport().scrollToEnd(dataPoint.getX());
            }
            graphView.onDataChanged(this);
        }
    }
}
