/*
 * Finds the title text and arrow image of a section header by resource id under the given root
 * view and stores them in the holder; unbind nulls them again. A second unbind throws because the
 * stored target was cleared by the first call.
 */
package com.zalmerio.zero2hero.view.modifier;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerio.zero2hero.R;

public class JobModifierAdapter$SectionViewHolder_ViewBinding implements Unbinder {
  private JobModifierAdapter.SectionViewHolder target;

  public JobModifierAdapter$SectionViewHolder_ViewBinding(JobModifierAdapter.SectionViewHolder target,
      View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'title'", TextView.class);
    target.arrow = Utils.findRequiredViewAsType(source, R.id.arrow, "field 'arrow'", ImageView.class);
  }

  @Override
  public void unbind() {
    JobModifierAdapter.SectionViewHolder target = this.target;
    // Fails when the bindings were already cleared by an earlier call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.arrow = null;
  }
}
