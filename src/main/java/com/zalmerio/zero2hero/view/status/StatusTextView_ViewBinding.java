/*
 * Fills the seven bound view fields of a StatusTextView by id, looked up from a source view, and
 * clears them again on unbind. The single-argument constructor uses the target itself as the
 * source.
 */
package com.zalmerio.zero2hero.view.status;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.view.base.text.AttributedTextView;

public class StatusTextView_ViewBinding implements Unbinder {
  private StatusTextView target;

  public StatusTextView_ViewBinding(StatusTextView target) {
    this(target, target);
  }

  public StatusTextView_ViewBinding(StatusTextView target, View source) {
    this.target = target;

    // findRequiredViewAsType looks up the id and casts the result; it throws if the view is
    // missing or has a different type.
    target.topTitle = Utils.findRequiredViewAsType(source, R.id.top_title, "field 'topTitle'", AttributedTextView.class);
    target.topText = Utils.findRequiredViewAsType(source, R.id.top_text, "field 'topText'", AttributedTextView.class);
    target.presidentImage = Utils.findRequiredViewAsType(source, R.id.president_image, "field 'presidentImage'", ImageView.class);
    target.presidentText = Utils.findRequiredViewAsType(source, R.id.president_text, "field 'presidentText'", AttributedTextView.class);
    target.budgetTotalTitle = Utils.findRequiredViewAsType(source, R.id.budget_total_title, "field 'budgetTotalTitle'", AttributedTextView.class);
    target.budgetTotalText = Utils.findRequiredViewAsType(source, R.id.budget_total_text, "field 'budgetTotalText'", AttributedTextView.class);
    target.bottomSeparator = Utils.findRequiredView(source, R.id.bottom_separator, "field 'bottomSeparator'");
  }

  @Override
  public void unbind() {
    StatusTextView target = this.target;
    // Unbinding is allowed only once; a second call throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topTitle = null;
    target.topText = null;
    target.presidentImage = null;
    target.presidentText = null;
    target.budgetTotalTitle = null;
    target.budgetTotalText = null;
    target.bottomSeparator = null;
  }
}
