/*
 * Wires ModifierRequirementsDialog's annotated fields and its click handler to views in the
 * inflated layout, on top of the base dialog's binding. The constructor looks up each required
 * view by id and fails, naming the field, if a view is missing or has the wrong type; the dismiss
 * area is optional. unbind reverses all of this and may be called only once.
 */
package com.zalmerio.zero2hero.view.modifier;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.view.base.MaxHeightScrollView;
import com.zalmerio.zero2hero.view.base.dialog.BaseDialog_ViewBinding;
import com.zalmerio.zero2hero.view.base.text.AttributedTextView;

public class ModifierRequirementsDialog_ViewBinding extends BaseDialog_ViewBinding {

    private ModifierRequirementsDialog target;

    private View dismissAreaView;

    public ModifierRequirementsDialog_ViewBinding(final ModifierRequirementsDialog target, View source) {
        // The base-class bindings run before this class's fields are filled.
        super(target, source);

        this.target = target;

        target.titleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'titleText'", TextView.class);
        target.messageText = Utils.findRequiredViewAsType(source, R.id.subtitle_text, "field 'messageText'", TextView.class);
        target.incomeText = Utils.findRequiredViewAsType(source, R.id.income_text, "field 'incomeText'", AttributedTextView.class);
        target.requirementTitle = Utils.findRequiredView(source, R.id.requirements_title, "field 'requirementTitle'");
        target.requirementLayout = Utils.findRequiredViewAsType(source, R.id.requirement_layout, "field 'requirementLayout'", LinearLayout.class);
        target.iconImageView = Utils.findRequiredViewAsType(source, R.id.icon, "field 'iconImageView'", ImageView.class);
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.requirement_scroll, "field 'scrollView'", MaxHeightScrollView.class);

        View view;

        // Uses a plain findViewById because the handler is @Optional; if the view is missing,
        // dismissAreaView stays null and no listener is set.
        view = source.findViewById(R.id.dismissArea);
        if (view != null) {
            this.dismissAreaView = view;
            // DebouncingOnClickListener drops rapid repeated clicks before forwarding to
            // onDismissClicked.
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View clickedView) {
                    target.onDismissClicked();
                }
            });
        }
    }

    @Override
    public void unbind() {
        final ModifierRequirementsDialog target = this.target;
        // A second unbind throws, because the first one set target to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.titleText = null;
        target.messageText = null;
        target.incomeText = null;
        target.requirementTitle = null;
        target.requirementLayout = null;
        target.iconImageView = null;
        target.scrollView = null;

        // Removes the listener so the view no longer holds a reference to the dialog.
        if (dismissAreaView != null) {
            dismissAreaView.setOnClickListener(null);
            dismissAreaView = null;
        }

        super.unbind();
    }
}
