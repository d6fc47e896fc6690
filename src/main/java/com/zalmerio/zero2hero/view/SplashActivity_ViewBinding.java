/*
 * Butter Knife binding for SplashActivity. ButterKnife.bind(this) constructs it to look up the
 * three views by id and assign them to the activity's package-visible fields. unbind nulls those
 * fields again.
 */
package com.zalmerio.zero2hero.view;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerio.zero2hero.R;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  public SplashActivity_ViewBinding(SplashActivity target) {
    // Uses the window's decor view as the lookup root, so this must run after setContentView, as
    // onCreate does.
    this(target, target.getWindow().getDecorView());
  }

  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    this.target = target;

    // Throws if the id is absent or the view has another type. The quoted field name identifies
    // the binding in the error message.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.progressText = Utils.findRequiredViewAsType(source, R.id.progress_text, "field 'progressText'", TextView.class);
    target.loadingText = Utils.findRequiredView(source, R.id.loading_text, "field 'loadingText'");
  }

  @Override
  public void unbind() {
    SplashActivity target = this.target;
    // Nulling target makes a second unbind fail instead of silently repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.progressText = null;
    target.loadingText = null;
  }
}
