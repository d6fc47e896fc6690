/*
 * A ScrollView that reports vertical scroll changes and detects when scrolling has come to rest
 * after the finger lifts. On ACTION_UP the touch listener calls startScrollerTask, which records
 * getScrollY and posts a task that samples the position again after newCheck milliseconds. While
 * the position keeps moving, the task stores the new value in the shared initialPosition field and
 * reposts itself. Once two samples match, it calls the stopped listener and stops polling.
 */
package com.zalmerio.zero2hero.view.status;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class StatusScrollView extends ScrollView {

    private OnScrollChangeListener listener;
    private int initialPosition;
    /**
     * Delay in milliseconds between the two position samples the task compares.
     */
    private int newCheck = 100;
    private Runnable scrollerTask;
    private OnScrollStoppedListener onScrollStoppedListener;

    public StatusScrollView(Context context) {
        super(context);
        init();
    }

    public StatusScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StatusScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public StatusScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        scrollerTask = () -> {
            int newPosition = getScrollY();
            // Equal samples, e.g. 350 then 350, mean the scroll has settled, so the listener fires
            // and no repost happens. A change such as 300 to 350 stores 350 and checks again 100
            // ms later.
            if (initialPosition - newPosition == 0) {
                if (onScrollStoppedListener != null) {
                    onScrollStoppedListener.onScrollStopped();
                }
            } else {
                initialPosition = getScrollY();
                postDelayed(scrollerTask, newCheck);
            }
        };
        setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                startScrollerTask();
            }
            // Returning false leaves the event unconsumed, so ScrollView still handles the touch
            // and scrolls as usual.
            return false;
        });
    }

    /**
     * Can also be called directly to detect the end of scrolling that is not started by a touch
     * release.
     */
    public void startScrollerTask() {
        initialPosition = getScrollY();
        postDelayed(scrollerTask, newCheck);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Horizontal-only changes leave t equal to oldt, so only vertical movement reaches the
        // listener.
        if (t != oldt) {
            if (listener != null) {
                listener.onScrollYChange(t);
            }
        }
    }

    public void setListener(OnScrollChangeListener listener) {
        this.listener = listener;
    }

    public void setOnScrollStoppedListener(OnScrollStoppedListener onScrollStoppedListener) {
        this.onScrollStoppedListener = onScrollStoppedListener;
    }

    public interface OnScrollChangeListener {

        void onScrollYChange(int scrollY);

    }

    public interface OnScrollStoppedListener {
        void onScrollStopped();
    }
}
