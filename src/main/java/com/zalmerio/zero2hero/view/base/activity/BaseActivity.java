package com.zalmerio.zero2hero.view.base.activity;

import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Java face of BaseActivityKt, which carries the behaviour (back controls, router, alerts, touch
 * guard, purchase restore, insets). This class adds only what the Java screens use: the views
 * BaseActivity_ViewBinding binds, an overridable back handler and the alert overload without
 * callbacks. LifeActivityKt extends this class, so every life screen is a BaseActivity too.
 */
public abstract class BaseActivity extends BaseActivityKt {

    /**
     * Toolbar title (title_text); null in layouts without one.
     */
    protected TextView titleText;

    /**
     * The constraintRoot that getRootView() also returns; null in layouts without one.
     */
    protected ConstraintLayout rootView;

    /**
     * The binding sends the back button here. Subclasses may block leaving the screen, e.g.
     * during a tutorial step.
     */
    public void onBackButtonClicked() {
        onBackClicked();
    }

    /**
     * An alert with no callbacks: the buttons only close it.
     */
    public void showAlert(String title, String message, String actionTitle, boolean hasCancelButton) {
        showAlert(title, message, actionTitle, null, hasCancelButton);
    }
}
