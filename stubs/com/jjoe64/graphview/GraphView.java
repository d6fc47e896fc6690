// Stands in for the GraphView fork's com.jjoe64.graphview.GraphView.
// A small replacement written for this project: draws each series as a line and feeds the
// game's LegendView with the axis labels, the current price and the transaction mark.
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.zalmerio.zero2hero.view.stock.ExchangeSimulator;
import com.zalmerio.zero2hero.view.stock.LegendView;

import java.util.ArrayList;
import java.util.List;

public class GraphView extends View {

    private static final int LEGEND_LABELS = 5;

    private final List<LineGraphSeries<?>> series = new ArrayList<>();
    private final Viewport viewport = new Viewport();
    private final GridLabelRenderer gridLabelRenderer = new GridLabelRenderer();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path linePath = new Path();
    private final Path fillPath = new Path();

    private LegendView legendView;
    private double minY;
    private double maxY;

    public GraphView(Context context) {
        super(context);
        init();
    }

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GraphView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(5);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    public Viewport getViewport() {
        return viewport;
    }

    public GridLabelRenderer getGridLabelRenderer() {
        return gridLabelRenderer;
    }

    public void addSeries(LineGraphSeries<?> s) {
        series.add(s);
        s.onGraphViewAttached(this);
        updateYRange();
        invalidate();
    }

    public void setLegendView(LegendView legendView) {
        this.legendView = legendView;
    }

    public double getTransactionValue() {
        return legendView.getTransactionValue();
    }

    public LegendView.PriceInfo getCurrentPriceInfo() {
        return legendView.getCurrentPriceInfo();
    }

    public void addTransactionPointerWithType(ExchangeSimulator.PointerViewType type, LegendView.PriceInfo info) {
        legendView.addTransactionPointerWithType(type, info);
    }

    public void removeTransactionPointer() {
        legendView.removeTransactionPointer();
    }

    /**
     * Called by a series after appendData: recomputes the Y range, moves the legend marks to the
     * newest point and redraws.
     */
    public void onDataChanged(LineGraphSeries<?> changed) {
        // The library's GraphView.onDataChanged takes two booleans, keepLabelsSize and
        // keepViewport, rather than the changed series.
        updateYRange();
        List<? extends DataPoint> data = changed.getData();
        if (legendView != null && !data.isEmpty()) {
            List<Double> labels = new ArrayList<>(LEGEND_LABELS);
            for (int i = 0; i < LEGEND_LABELS; i++) {
                labels.add(minY + (maxY - minY) * i / (LEGEND_LABELS - 1));
            }
            legendView.setLegend(labels);
            double last = data.get(data.size() - 1).getY();
            legendView.setCurrentMark(last, (int) toPixelY(last));
            legendView.setTransactionMark((int) toPixelY(legendView.getTransactionValue()));
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only the series lines and fills are drawn; the library's GraphView also draws the grid
        // and axis labels through GridLabelRenderer, whose sizes here only reserve space.
        super.onDraw(canvas);
        double minX = getMinX();
        double maxX = getMaxX();
        float width = getContentWidth();
        float bottom = getContentBottom();
        if (maxX <= minX || width <= 0 || bottom <= 0) {
            return;
        }
        for (LineGraphSeries<?> s : series) {
            linePath.reset();
            boolean empty = true;
            float firstX = 0;
            float lastX = 0;
            for (DataPoint point : s.getData()) {
                if (point.getX() < minX || point.getX() > maxX) {
                    continue;
                }
                float x = (float) ((point.getX() - minX) / (maxX - minX) * width);
                float y = toPixelY(point.getY());
                if (empty) {
                    linePath.moveTo(x, y);
                    firstX = x;
                    empty = false;
                } else {
                    linePath.lineTo(x, y);
                }
                lastX = x;
            }
            if (empty) {
                continue;
            }
            if (s.isDrawBackground()) {
                fillPath.set(linePath);
                fillPath.lineTo(lastX, bottom);
                fillPath.lineTo(firstX, bottom);
                fillPath.close();
                fillPaint.setColor(s.getBackgroundColor());
                canvas.drawPath(fillPath, fillPaint);
            }
            linePaint.setColor(s.getColor());
            canvas.drawPath(linePath, linePaint);
        }
    }

    /**
     * The label column is kept free on the right, beside the newest point, and the label row at
     * the bottom.
     */
    private float getContentWidth() {
        return getWidth() - gridLabelRenderer.getLabelVerticalWidth();
    }

    private float getContentBottom() {
        return getHeight() - gridLabelRenderer.getLabelHorizontalHeight();
    }

    private float toPixelY(double y) {
        return (float) (getContentBottom() - (y - minY) / (maxY - minY) * getContentBottom());
    }

    /**
     * Manual bounds come from the viewport; otherwise the whole data range is shown.
     */
    private double getMinX() {
        if (viewport.isXAxisBoundsManual()) {
            return viewport.getMinX();
        }
        double min = Double.MAX_VALUE;
        for (LineGraphSeries<?> s : series) {
            for (DataPoint point : s.getData()) {
                min = Math.min(min, point.getX());
            }
        }
        return min;
    }

    private double getMaxX() {
        if (viewport.isXAxisBoundsManual()) {
            return viewport.getMaxX();
        }
        double max = -Double.MAX_VALUE;
        for (LineGraphSeries<?> s : series) {
            for (DataPoint point : s.getData()) {
                max = Math.max(max, point.getX());
            }
        }
        return max;
    }

    /**
     * The Y range of the points inside the X bounds. A flat range is widened by 1 each way.
     */
    private void updateYRange() {
        // Y bounds come only from the data here; the library's Viewport can also fix them by hand.
        double minX = getMinX();
        double maxX = getMaxX();
        minY = Double.MAX_VALUE;
        maxY = -Double.MAX_VALUE;
        for (LineGraphSeries<?> s : series) {
            for (DataPoint point : s.getData()) {
                if (point.getX() >= minX && point.getX() <= maxX) {
                    minY = Math.min(minY, point.getY());
                    maxY = Math.max(maxY, point.getY());
                }
            }
        }
        if (minY > maxY) {
            minY = 0;
            maxY = 0;
        }
        if (minY == maxY) {
            minY -= 1;
            maxY += 1;
        }
    }
}
