/*
 * Fills SessionInfoLayout's three view fields by id from a source view, and clears them again on
 * unbind. Each lookup uses Utils.findRequiredViewAsType, which throws and names the quoted field
 * if the id is missing from the source.
 */
package com.zalmerio.zero2hero.view.game;

import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerio.zero2hero.R;

public class SessionInfoLayout_ViewBinding implements Unbinder {
  private SessionInfoLayout target;

  @UiThread
  public SessionInfoLayout_ViewBinding(SessionInfoLayout target) {
    // Uses the layout itself as the view to search.
    this(target, target);
  }

  @UiThread
  public SessionInfoLayout_ViewBinding(SessionInfoLayout target, View source) {
    this.target = target;

    target.viewStatic = Utils.findRequiredViewAsType(source, R.id.staticview, "field 'viewStatic'", SessionInfoViewStatic.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll, "field 'scrollView'", ScrollView.class);
    target.sessionInfoView = Utils.findRequiredViewAsType(source, R.id.info_view, "field 'sessionInfoView'", SessionInfoView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SessionInfoLayout target = this.target;
    // target is cleared by the first unbind, so a second call throws instead of clearing the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewStatic = null;
    target.scrollView = null;
    target.sessionInfoView = null;
  }
}
