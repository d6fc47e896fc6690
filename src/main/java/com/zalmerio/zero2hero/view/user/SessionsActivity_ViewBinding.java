/*
 * Binds SessionsActivity's toolbar, session list and two guidelines from its layout, and clears
 * them on unbind. No listeners are attached, so this class keeps no views of its own. Lookups
 * throw when an id is missing or a view has the wrong class. The one-argument constructor binds
 * against the window's decor view.
 */
package com.zalmerio.zero2hero.view.user;

import android.view.View;

import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.view.base.activity.BaseActivity_ViewBinding;

public class SessionsActivity_ViewBinding extends BaseActivity_ViewBinding {
  private SessionsActivity target;

  public SessionsActivity_ViewBinding(SessionsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SessionsActivity_ViewBinding(SessionsActivity target, View source) {
    super(target, source);

    this.target = target;

    target.toolbar = Utils.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.sessionRecycler = Utils.findRequiredViewAsType(source, R.id.session_recycler, "field 'sessionRecycler'", RecyclerView.class);
    target.leftGuideline = Utils.findRequiredViewAsType(source, com.zalmerio.trickygoblins.R.id.guideline_v_left, "field 'leftGuideline'", Guideline.class);
    target.rightGuideline = Utils.findRequiredViewAsType(source, com.zalmerio.trickygoblins.R.id.guideline_v_right, "field 'rightGuideline'", Guideline.class);
  }

  @Override
  public void unbind() {
    SessionsActivity target = this.target;
    // A second unbind throws, and the base bindings are released only after these fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.sessionRecycler = null;
    target.leftGuideline = null;
    target.rightGuideline = null;

    super.unbind();
  }
}
