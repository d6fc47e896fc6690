/*
 * Binds the six achievement cells and the separator of an AchievementView to the views with
 * matching ids, throwing during construction if any is missing or of the wrong type, and unbind
 * clears those fields again. No click handlers are attached, matching the absence of click methods
 * on the view.
 */
package com.zalmerio.zero2hero.view.status;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerio.zero2hero.R;

public class AchievementView_ViewBinding implements Unbinder {
    private AchievementView target;

    @UiThread
    public AchievementView_ViewBinding(AchievementView target) {
        // The view searches its own tree.
        this(target, target);
    }

    @UiThread
    public AchievementView_ViewBinding(AchievementView target, View source) {
        this.target = target;

        // Each cell must be an AchievementItem or a subclass such as AchievementItemInvert.
        target.jobCell = Utils.findRequiredViewAsType(source, R.id.job_cell, "field 'jobCell'", AchievementItem.class);
        target.accomodationCell = Utils.findRequiredViewAsType(source, R.id.accomodation_cell, "field 'accomodationCell'", AchievementItem.class);
        target.educationCell = Utils.findRequiredViewAsType(source, R.id.education_cell, "field 'educationCell'", AchievementItem.class);
        target.familyCell = Utils.findRequiredViewAsType(source, R.id.family_cell, "field 'familyCell'", AchievementItem.class);
        target.transportCell = Utils.findRequiredViewAsType(source, R.id.transport_cell, "field 'transportCell'", AchievementItem.class);
        target.foodCell = Utils.findRequiredViewAsType(source, R.id.food_cell, "field 'foodCell'", AchievementItem.class);
        // The separator is bound as a plain View, so any view type with this id works.
        target.separatorContainer = Utils.findRequiredView(source, R.id.imageView, "field 'separatorContainer'");
    }

    @Override
    @CallSuper
    public void unbind() {
        AchievementView target = this.target;
        // A second unbind throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.jobCell = null;
        target.accomodationCell = null;
        target.educationCell = null;
        target.familyCell = null;
        target.transportCell = null;
        target.foodCell = null;
        target.separatorContainer = null;
    }
}
