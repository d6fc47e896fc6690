/*
 * Binds this screen's two guidelines, title text and list to the views with matching ids after the
 * parent binding runs, and clears them again on unbind. findRequiredViewAsType fails when a view
 * is missing or has the wrong type, and unbind may be called only once.
 */
package com.zalmerio.zero2hero.view.modifier;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.zalmerio.trickygoblins.R;
import com.zalmerio.zero2hero.view.base.activity.LifeActivity_ViewBinding;

public class BaseModifierActivity_ViewBinding extends LifeActivity_ViewBinding {
  private BaseModifierActivity target;

  public BaseModifierActivity_ViewBinding(BaseModifierActivity target) {
    // Uses the window's decor view as the lookup root.
    this(target, target.getWindow().getDecorView());
  }

  public BaseModifierActivity_ViewBinding(BaseModifierActivity target, View source) {
    super(target, source);

    this.target = target;

    target.leftGuideline = Utils.findRequiredViewAsType(source, R.id.guideline_v_left, "field 'leftGuideline'", Guideline.class);
    target.rightGuideline = Utils.findRequiredViewAsType(source, R.id.guideline_v_right, "field 'rightGuideline'", Guideline.class);
    target.titleText = Utils.findRequiredViewAsType(source, com.zalmerio.zero2hero.R.id.title_text, "field 'titleText'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, com.zalmerio.zero2hero.R.id.recycler, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    BaseModifierActivity target = this.target;
    // A second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.leftGuideline = null;
    target.rightGuideline = null;
    target.titleText = null;
    target.recyclerView = null;

    super.unbind();
  }
}
