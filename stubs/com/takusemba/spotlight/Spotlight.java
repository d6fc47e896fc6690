// Stands in for the Spotlight fork's com.takusemba.spotlight.Spotlight.
// A small replacement written for this project: shows the targets one after another in a
// full-screen SpotlightView added to the activity's decor view.
package com.takusemba.spotlight;

import android.app.Activity;
import android.view.ViewGroup;

import com.takusemba.spotlight.target.SimpleTarget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Spotlight {

    private final Activity activity;
    private final List<SimpleTarget> targets = new ArrayList<>();
    private OnSpotlightListener listener;
    private SpotlightView view;
    private int current;

    private Spotlight(Activity activity) {
        this.activity = activity;
    }

    public static Spotlight with(Activity activity) {
        return new Spotlight(activity);
    }

    public Spotlight setTargets(SimpleTarget... targets) {
        this.targets.clear();
        this.targets.addAll(Arrays.asList(targets));
        return this;
    }

    public Spotlight setTouchListener(OnSpotlightListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Adds the overlay to the decor view, so the targets' window coordinates are its own.
     */
    public void start() {
        if (targets.isEmpty()) {
            return;
        }
        current = 0;
        view = new SpotlightView(activity, this);
        view.setTarget(targets.get(current));
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the next target, or removes the overlay after the last one.
     */
    public void finishTarget() {
        if (view == null) {
            return;
        }
        current++;
        if (current < targets.size()) {
            view.setTarget(targets.get(current));
        } else {
            closeCurrentTarget();
        }
    }

    /**
     * Removes the overlay; does nothing if it is already gone.
     */
    public void closeCurrentTarget() {
        if (view == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        view = null;
    }

    void onTargetClicked() {
        if (listener != null) {
            listener.onTargetClicked();
        }
    }
}
