/*
 * Animates a GraphView line segment by segment. drawLineToY splits the move from the last value to
 * the target into steps and posts a runnable on a Handler bound to the creating thread's looper;
 * each run appends one point. Every point is reported to the delegate together with the graph's
 * transaction value, and reaching the target calls didEndDrawingLine so the delegate can ask for
 * the next segment. The step count drifts by 0.1 per segment toward segments of about 300 ms;
 * configureWithDelegate must run before drawLineToY.
 */
package com.zalmerio.zero2hero.view.stock;

import android.app.Activity;
import android.graphics.Point;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.zalmerio.zero2hero.R;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GridLabelRenderer;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.LineGraphSeries;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
class GraphController {

    // X distance one whole segment covers; each step advances X by this value divided by steps.
    private static final double X_BIGSTEP = 1.3;

    private GraphView graphView;
    private LineGraphSeries<DataPoint> mSeries;

    // X of the last appended point; it only grows, and the series scrolls with it.
    private double graphLastXValue = 1;
    private final Handler mHandler = new Handler();
    private Runnable mTimer;
    private double lastY;
    private double newY;
    // Steps per segment, adjusted after each segment; fractional values are fine because it is
    // only used as a divisor.
    private double steps = 20;
    private double xStep;
    private double ystep;
    private boolean pos;

    private float initialY;

    private boolean pause;
    // Start time of the current segment, then its measured duration once it ends; zero means no
    // measurement.
    private long stepTime = 0;

    private GraphViewControllerDelegate delegate;

    @SuppressWarnings("ConstantConditions")
    void configureWithDelegate(Activity activity, GraphView graphView, GraphViewControllerDelegate delegate) {
        this.graphView = graphView;
        this.delegate = delegate;

        graphView.getViewport().setXAxisBoundsManual(true);
        graphView.getViewport().setMinX(0);
        // A fixed 40-unit window shows about 30 segments at 1.3 each.
        graphView.getViewport().setMaxX(40);

        graphView.getGridLabelRenderer().setLabelVerticalWidth(100);
        graphView.getGridLabelRenderer().setGridStyle(GridLabelRenderer.GridStyle.HORIZONTAL);

        int bottom = (int) activity.getResources().getDimension(R.dimen.graph_bottom);
        graphView.getGridLabelRenderer().setLabelHorizontalHeight(bottom);

        // data
        mSeries = new LineGraphSeries<>();
        mSeries.setDrawBackground(true);
        mSeries.setBackgroundColor(activity.getResources().getColor(R.color.smokePinkColor_30));
        mSeries.setColor(activity.getResources().getColor(R.color.smokePinkColor));

        graphView.addSeries(mSeries);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // initialY is half the view's height in pixels at configure time and seeds the value
        // generator.
        final Point size = new Point(this.graphView.getWidth(), this.graphView.getHeight() / 2);
        initialY = size.y;
        // The drawn line starts at 1.2, whatever initialY is.
        lastY = 1.2;
    }

    void onPause() {
        mHandler.removeCallbacks(mTimer);
        stepTime = 0;
    }


    void drawLineToY(ValuePair pair) {
        newY = pair.value.doubleValue();

        // adapt the number of steps so that a line takes about 300 ms
        if (stepTime > 300) {
            steps = steps - 0.1f;
        } else if (stepTime < 300) {
            steps = steps + 0.1f;
        }

        // Per-step deltas; e.g. 20 steps and a move from 1.2 to 1.5 give xStep 0.065 and ystep
        // 0.015.
        xStep = X_BIGSTEP / steps;
        ystep = (newY - lastY) / steps;
        // The direction picks which comparison detects overshoot, so the last step is clamped
        // exactly to newY.
        pos = newY > lastY;
        stepTime = System.currentTimeMillis();

        mTimer = new Runnable() {
            @Override
            public void run() {
                boolean endOfLine = false;
                graphLastXValue += xStep;
                lastY += ystep;

                if (pos) {
                    if (lastY >= newY) {
                        endOfLine = true;
                        lastY = newY;
                    }
                } else {
                    if (lastY <= newY) {
                        endOfLine = true;
                        lastY = newY;
                    }
                }

                if (!endOfLine) {
                    // Scrolls to the new point and keeps at most 5000 points in the series.
                    mSeries.appendData(new DataPoint(graphLastXValue, lastY), true, 5000);
                    delegate.updatePrice(lastY, graphView.getTransactionValue());
                    if (!pause) {
                        mHandler.post(this);
                    } else {
                        //noinspection ConstantConditions
                        mHandler.removeCallbacks(null);
                    }
                } else {
                    // A run that reaches the end while paused does not ask for the next line;
                    // resumeAnimation reposts it, it hits the end again and then continues.
                    if (!pause) {
                        if (stepTime != 0) {
                            // stepTime turns from a start time into the segment's duration, which
                            // the next drawLineToY compares with 300.
                            stepTime = System.currentTimeMillis() - stepTime;
                        }
                        delegate.didEndDrawingLine();
                    }
                }
            }
        };
        mHandler.post(mTimer);
    }


    LegendView.PriceInfo getCurrentPriceInfo() {
        return graphView.getCurrentPriceInfo();
    }


    void resumeAnimation() {
        pause = false;
        // Reposting the last runnable continues the current segment from the point where it
        // stopped.
        mHandler.post(mTimer);
    }

    void pauseAnimation() {
        // Drops every pending post on this handler, then flags pause so a step already running
        // does not repost.
        mHandler.removeCallbacksAndMessages(null);
        pause = true;
    }

    void addTransactionPointerWithType(ExchangeSimulator.PointerViewType ptType, LegendView.PriceInfo info) {
        graphView.addTransactionPointerWithType(ptType, info);
    }

    void removeTransactionPointer() {
        graphView.removeTransactionPointer();
    }

    float getInitialY() {
        return initialY;
    }

    // Both calls arrive on the handler's thread during the animation.
    interface GraphViewControllerDelegate {
        void updatePrice(double price, double transactionValue);
        void didEndDrawingLine();
    }

    public void onResume() {
    }

    public boolean isPaused() {
        return pause;
    }
}
