/*
 * Binds the progress bar, label, button and icon of a StatProgressBar by id, and sends clicks on
 * both the bar and the button to onProgressClicked. Both click views are kept so unbind can remove
 * their listeners as well as clear the fields. A missing or mistyped view throws during
 * construction.
 */
package com.zalmerio.zero2hero.view.status;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalmerio.zero2hero.R;

public class StatProgressBar_ViewBinding implements Unbinder {
    private StatProgressBar target;

    private View progressClickView;
    private View buttonClickView;

    @UiThread
    public StatProgressBar_ViewBinding(StatProgressBar target) {
        this(target, target);
    }

    @UiThread
    public StatProgressBar_ViewBinding(final StatProgressBar target, View source) {
        this.target = target;

        // Reused for the two clickable views; each one is cast to its field type and also stored
        // for unbinding.
        View view;
        view = Utils.findRequiredView(source, R.id.progress, "field 'progress' and method 'onProgressClicked'");
        target.progress = Utils.castView(view, R.id.progress, "field 'progress'", ProgressBar.class);
        progressClickView = view;
        // The debounced listener drops rapid repeat taps, and the same handler is attached to the
        // button below.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onProgressClicked();
            }
        });
        // The label id is taken from io.presage.R, matching the annotation on the text field.
        target.text = Utils.findRequiredViewAsType(source, io.presage.R.id.text, "field 'text'", TextView.class);
        view = Utils.findRequiredView(source, R.id.button, "field 'button' and method 'onProgressClicked'");
        target.button = Utils.castView(view, R.id.button, "field 'button'", ImageView.class);
        buttonClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onProgressClicked();
            }
        });
        target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        StatProgressBar target = this.target;
        // A second unbind throws, since the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.progress = null;
        target.text = null;
        target.button = null;
        target.icon = null;

        // The listeners are removed so the released views no longer call into the StatProgressBar.
        progressClickView.setOnClickListener(null);
        progressClickView = null;
        buttonClickView.setOnClickListener(null);
        buttonClickView = null;
    }
}
