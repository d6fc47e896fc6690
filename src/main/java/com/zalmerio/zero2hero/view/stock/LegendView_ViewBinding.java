/*
 * Binds LegendView's annotated fields to views and colors for ButterKnife, and clears them again
 * on unbind. The two-argument constructor looks up each id under source and fails if a required
 * view is missing or has the wrong type; colors are resolved through ContextCompat with the
 * source's context. unbind may run only once per binding.
 */
package com.zalmerio.zero2hero.view.stock;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalmerio.zero2hero.R;

public class LegendView_ViewBinding implements Unbinder {
  private LegendView target;

  public LegendView_ViewBinding(LegendView target) {
    // The legend is both the target and the view searched, since it inflates its own layout into
    // itself.
    this(target, target);
  }

  public LegendView_ViewBinding(LegendView target, View source) {
    this.target = target;

    // Each description string names the field in the error raised when that id is missing or of
    // another type.
    target.label1 = Utils.findRequiredViewAsType(source, R.id.label_1, "field 'label1'", TextView.class);
    target.label2 = Utils.findRequiredViewAsType(source, R.id.label_2, "field 'label2'", TextView.class);
    target.label3 = Utils.findRequiredViewAsType(source, R.id.label_3, "field 'label3'", TextView.class);
    target.label4 = Utils.findRequiredViewAsType(source, R.id.label_4, "field 'label4'", TextView.class);
    target.label5 = Utils.findRequiredViewAsType(source, R.id.label_5, "field 'label5'", TextView.class);
    target.currentMarkLayout = Utils.findRequiredView(source, R.id.mark_layout, "field 'currentMarkLayout'");
    target.currentMarkView = Utils.findRequiredViewAsType(source, R.id.mark, "field 'currentMarkView'", ImageView.class);
    target.currentMarkText = Utils.findRequiredViewAsType(source, R.id.mark_text, "field 'currentMarkText'", TextView.class);
    target.transactionMarkText = Utils.findRequiredViewAsType(source, R.id.transaction_mark_text, "field 'transactionMarkText'", TextView.class);
    target.transactionMarkLayout = Utils.findRequiredView(source, R.id.transaction_mark_layout, "field 'transactionMarkLayout'");
    target.transactionLine = Utils.findRequiredView(source, R.id.transaction_line, "field 'transactionLine'");
    target.transactionMarkView = Utils.findRequiredViewAsType(source, R.id.transaction_mark, "field 'transactionMarkView'", ImageView.class);

    // Colors are plain ints resolved once here; unbind leaves them untouched.
    Context context = source.getContext();
    target.greenColor = ContextCompat.getColor(context, R.color.mark_green);
    target.redColor = ContextCompat.getColor(context, R.color.mark_red);
    target.neutralColor = ContextCompat.getColor(context, R.color.mark_neutral);
  }

  @Override
  public void unbind() {
    LegendView target = this.target;
    // A second unbind throws, because target is set to null just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only view fields are nulled, so the legend must not touch its views after unbinding.
    target.label1 = null;
    target.label2 = null;
    target.label3 = null;
    target.label4 = null;
    target.label5 = null;
    target.currentMarkLayout = null;
    target.currentMarkView = null;
    target.currentMarkText = null;
    target.transactionMarkText = null;
    target.transactionMarkLayout = null;
    target.transactionLine = null;
    target.transactionMarkView = null;
  }
}
