/*
 * Binds the wheel frame of a WheelView to its field and clears it again on unbind; this is the
 * ButterKnife binder for WheelView.
 */
package com.zalmerio.zero2hero.view.casino;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerio.zero2hero.R;

public class WheelView_ViewBinding implements Unbinder {
    private WheelView target;

    @UiThread
    public WheelView_ViewBinding(WheelView target) {
        this(target, target);
    }

    @UiThread
    public WheelView_ViewBinding(WheelView target, View source) {
        this.target = target;

        // Throws if the layout has no wheel view or that view is not a FrameLayout.
        target.wheel = Utils.findRequiredViewAsType(source, R.id.wheel, "field 'wheel'", FrameLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WheelView target = this.target;
        // A second unbind is an error rather than a no-op.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.wheel = null;
    }
}
