// Stands in for GraphView's com.jjoe64.graphview.Viewport.
// A small replacement written for this project: only the X bounds are kept.
package com.jjoe64.graphview;

public class Viewport {

    private boolean xAxisBoundsManual;
    private double minX;
    private double maxX;

    public void setXAxisBoundsManual(boolean xAxisBoundsManual) {
        this.xAxisBoundsManual = xAxisBoundsManual;
    }

    public boolean isXAxisBoundsManual() {
        return xAxisBoundsManual;
    }

    public void setMinX(double minX) {
        this.minX = minX;
    }

    public double getMinX() {
        return minX;
    }

    public void setMaxX(double maxX) {
        this.maxX = maxX;
    }

    public double getMaxX() {
        return maxX;
    }

    /**
     * Keeps the visible width and moves the bounds so that x is the right edge. Only manual
     * bounds scroll; otherwise GraphView shows the whole data range.
     */
    public void scrollToEnd(double x) {
        if (!xAxisBoundsManual) {
            return;
        }
        double width = maxX - minX;
        maxX = x;
        minX = x - width;
    }
}
