package com.zalmerio.zero2hero.view.base.dialog;

import android.view.View;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.view.base.button.TextButton;

/**
 * Binds the views every Java dialog shares. All are optional. The accept and cancel clicks stay
 * with BaseDialogKt; only the back view gets a handler here.
 */
public class BaseDialog_ViewBinding implements Unbinder {
  private BaseDialog target;

  private View backView;

  public BaseDialog_ViewBinding(final BaseDialog target, View source) {
    this.target = target;

    View view;
    // These ids come from the other R class, as in BaseDialogKt.
    target.acceptButton = Utils.findOptionalViewAsType(source, com.zalmerio.trickygoblins.R.id.acceptButton, "field 'acceptButton'", TextButton.class);
    target.cancelButton = Utils.findOptionalViewAsType(source, com.zalmerio.trickygoblins.R.id.cancelButton, "field 'cancelButton'", TextButton.class);
    view = source.findViewById(R.id.dismiss);
    if (view != null) {
      backView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onBackViewClicked();
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseDialog target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.acceptButton = null;
    target.cancelButton = null;

    if (backView != null) {
      backView.setOnClickListener(null);
      backView = null;
    }
  }
}
