/*
 * Connects a StatusBar to the views in its layout. Each field is looked up by id in the source
 * hierarchy, cast to its expected type and stored on the target. The money, date and menu views
 * also get click listeners that call back into the target. unbind reverses all of this, clearing
 * every field and listener, and may run only once; the three view fields keep the clickable views
 * so their listeners can still be removed after the target's fields are cleared.
 */
package com.zalmerio.zero2hero.view.game;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.Guideline;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalmerio.trickygoblins.R;
import com.zalmerio.zero2hero.view.base.button.TextButton;
import com.zalmerio.zero2hero.view.base.text.ScaledTextView;
import com.zalmerio.zero2hero.view.status.StatProgressBar;

public class StatusBar_ViewBinding implements Unbinder {
    private StatusBar target;

    private View view7f090224;
    private View view7f090092;
    private View view7f0901df;

    @UiThread
    public StatusBar_ViewBinding(StatusBar target) {
        // Uses the target itself as the hierarchy to search, which suits a view that binds its own
        // inflated layout.
        this(target, target);
    }

    @UiThread
    public StatusBar_ViewBinding(final StatusBar target, View source) {
        this.target = target;

        // Reused for the three clickable views: each one is found once, cast into the target
        // field, kept in its own field and given a listener.
        View view;
        // Throws an exception naming the field when the id is missing or the view has the wrong
        // type, so a layout change fails at bind time.
        target.leftGuideline = Utils.findRequiredViewAsType(source, R.id.guideline_v_left, "field 'leftGuideline'", Guideline.class);
        target.rightGuideline = Utils.findRequiredViewAsType(source, R.id.guideline_v_right, "field 'rightGuideline'", Guideline.class);
        target.guidelineMoney = Utils.findRequiredViewAsType(source, com.zalmerio.zero2hero.R.id.guideline_v_money_right, "field 'guidelineMoney'", Guideline.class);
        target.guidelineMenu = Utils.findRequiredViewAsType(source, com.zalmerio.zero2hero.R.id.guideline_v_menu_left, "field 'guidelineMenu'", Guideline.class);
        target.healthProgress = Utils.findRequiredViewAsType(source, com.zalmerio.zero2hero.R.id.health_progress, "field 'healthProgress'", StatProgressBar.class);
        target.happinessProgress = Utils.findRequiredViewAsType(source, com.zalmerio.zero2hero.R.id.happiness_progress, "field 'happinessProgress'", StatProgressBar.class);
        view = Utils.findRequiredView(source, com.zalmerio.zero2hero.R.id.money_text, "field 'moneyText' and method 'onMoneyClicked'");
        target.moneyText = Utils.castView(view, com.zalmerio.zero2hero.R.id.money_text, "field 'moneyText'", ScaledTextView.class);
        view7f090224 = view;
        // DebouncingOnClickListener drops clicks that arrive in quick succession, so rapid taps do
        // not call onMoneyClicked twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onMoneyClicked();
            }
        });
        // The date view and the menu view both route to onMenuClicked.
        view = Utils.findRequiredView(source, com.zalmerio.zero2hero.R.id.current_date, "field 'currentDate' and method 'onMenuClicked'");
        target.currentDate = Utils.castView(view, com.zalmerio.zero2hero.R.id.current_date, "field 'currentDate'", TextView.class);
        view7f090092 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onMenuClicked();
            }
        });
        view = Utils.findRequiredView(source, com.zalmerio.zero2hero.R.id.menu_text, "field 'menuButton' and method 'onMenuClicked'");
        target.menuButton = Utils.castView(view, com.zalmerio.zero2hero.R.id.menu_text, "field 'menuButton'", TextButton.class);
        view7f0901df = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onMenuClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        StatusBar target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.leftGuideline = null;
        target.rightGuideline = null;
        target.guidelineMoney = null;
        target.guidelineMenu = null;
        target.healthProgress = null;
        target.happinessProgress = null;
        target.moneyText = null;
        target.currentDate = null;
        target.menuButton = null;

        // Listeners are removed through the kept views because the target's fields are already
        // null at this point.
        view7f090224.setOnClickListener(null);
        view7f090224 = null;

        view7f090092.setOnClickListener(null);
        view7f090092 = null;

        view7f0901df.setOnClickListener(null);
        view7f0901df = null;
    }
}
