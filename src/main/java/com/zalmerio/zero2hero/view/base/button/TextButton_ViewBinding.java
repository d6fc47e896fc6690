/*
 * Finds a TextButton's label by id, throwing if it is missing or not an AppCompatTextView, and
 * resolves the three colors the button uses. unbind nulls the label, and a second unbind throws.
 */
package com.zalmerio.zero2hero.view.base.button;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerio.zero2hero.R;

public class TextButton_ViewBinding implements Unbinder {
  private TextButton target;

  public TextButton_ViewBinding(TextButton target) {
    this(target, target);
  }

  public TextButton_ViewBinding(TextButton target, View source) {
    this.target = target;

    target.label = Utils.findRequiredViewAsType(source, R.id.label, "field 'label'", AppCompatTextView.class);
    Context context = source.getContext();
    // Each color is resolved once against the root view's context. unbind leaves these ints set.
    target.enabledColor = ContextCompat.getColor(context, R.color.white);
    target.disabledColor = ContextCompat.getColor(context, R.color.text_disabled);
    target.shadowColor = ContextCompat.getColor(context, R.color.text_shadow);
  }

  @Override
  public void unbind() {
    TextButton target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.label = null;
  }
}
