/*
 * Binds RequirementView's two child views by id and clears them on unbind. A missing or wrongly
 * typed view fails at bind time, and a second unbind throws IllegalStateException.
 */
package com.zalmerio.zero2hero.view.modifier;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerio.zero2hero.R;

public class RequirementView_ViewBinding implements Unbinder {
    private RequirementView target;

    /**
     * Uses the view as its own lookup root, matching ButterKnife.bind(this, this) in
     * RequirementView.
     */
    public RequirementView_ViewBinding(RequirementView target) {
        this(target, target);
    }

    public RequirementView_ViewBinding(RequirementView target, View source) {
        this.target = target;

        target.textView = Utils.findRequiredViewAsType(source, R.id.requirement_text, "field 'textView'", TextView.class);
        target.imageView = Utils.findRequiredViewAsType(source, R.id.requirement_mark, "field 'imageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        RequirementView target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.textView = null;
        target.imageView = null;
    }
}
