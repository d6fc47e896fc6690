package com.zalmerio.zero2hero.view.base.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalmerio.zero2hero.R;

/**
 * Binds the views every Java screen shares. All three are optional, so a layout without a title,
 * root or back button still binds; subclass bindings call this constructor first.
 */
public class BaseActivity_ViewBinding implements Unbinder {
  private BaseActivity target;

  private View backButtonView;

  public BaseActivity_ViewBinding(BaseActivity target) {
    // Uses the window's decor view as the lookup root.
    this(target, target.getWindow().getDecorView());
  }

  public BaseActivity_ViewBinding(final BaseActivity target, View source) {
    this.target = target;

    View view;
    target.titleText = Utils.findOptionalViewAsType(source, R.id.title_text, "field 'titleText'", TextView.class);
    // These ids come from the other R class, as in BaseActivityKt.
    target.rootView = Utils.findOptionalViewAsType(source, com.zalmerio.trickygoblins.R.id.constraintRoot, "field 'rootView'", ConstraintLayout.class);
    // Replaces the listener BaseActivityKt.onCreate attached, so an override of
    // onBackButtonClicked also governs the back button.
    view = source.findViewById(com.zalmerio.trickygoblins.R.id.back_button);
    if (view != null) {
      backButtonView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onBackButtonClicked();
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseActivity target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleText = null;
    target.rootView = null;

    if (backButtonView != null) {
      backButtonView.setOnClickListener(null);
      backButtonView = null;
    }
  }
}
