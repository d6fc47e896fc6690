/*
 * Finds a ShadowedTextButton's inner TextButton and its shadow image by id. A lookup throws if its
 * view is missing or has another type. unbind nulls both fields, and a second unbind throws.
 */
package com.zalmerio.zero2hero.view.base.button;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.presage.R;

public class ShadowedTextButton_ViewBinding implements Unbinder {
  private ShadowedTextButton target;

  public ShadowedTextButton_ViewBinding(ShadowedTextButton target) {
    this(target, target);
  }

  public ShadowedTextButton_ViewBinding(ShadowedTextButton target, View source) {
    this.target = target;

    // The text id comes from the imported R of another package, while the shadow id is the app's
    // own.
    target.textView = Utils.findRequiredViewAsType(source, R.id.text, "field 'textView'", TextButton.class);
    target.shadowView = Utils.findRequiredViewAsType(source, com.zalmerio.zero2hero.R.id.shadow, "field 'shadowView'", ImageView.class);
  }

  @Override
  public void unbind() {
    ShadowedTextButton target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
    target.shadowView = null;
  }
}
