package com.zalmerio.zero2hero.view.base.activity;

import android.view.View;

import butterknife.internal.Utils;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.view.game.StatusBarPager;

/**
 * Binds the status bar pager on top of the BaseActivity views.
 */
public class LifeActivity_ViewBinding extends BaseActivity_ViewBinding {
  private LifeActivity target;

  public LifeActivity_ViewBinding(LifeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LifeActivity_ViewBinding(LifeActivity target, View source) {
    super(target, source);

    this.target = target;

    // Required: a layout without the pager throws at bind time.
    target.statusBarPager = Utils.findRequiredViewAsType(source, R.id.status_bar_pager, "field 'statusBarPager'", StatusBarPager.class);
  }

  @Override
  public void unbind() {
    LifeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.statusBarPager = null;

    super.unbind();
  }
}
