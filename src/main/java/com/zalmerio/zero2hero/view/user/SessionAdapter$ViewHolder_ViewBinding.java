/*
 * Binds a session row's views into SessionAdapter.ViewHolder and routes its two tap targets to the
 * holder. Five display views are looked up and type-checked straight into holder fields.
 * load_button and trashCan also get debounced click listeners, and only those two views are kept
 * here so unbind can clear their listeners. It implements Unbinder directly, so unbind has no base
 * binding to release.
 */
package com.zalmerio.zero2hero.view.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.view.base.button.LoadButton;
import com.zalmerio.zero2hero.view.base.text.AttributedTextView;

public class SessionAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SessionAdapter.ViewHolder target;

  private View view7f0901d4;

  private View view7f090318;

  public SessionAdapter$ViewHolder_ViewBinding(final SessionAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if an id is missing or the view is not of the given class.
    target.character = Utils.findRequiredViewAsType(source, R.id.character, "field 'character'", ImageView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.age = Utils.findRequiredViewAsType(source, R.id.age, "field 'age'", TextView.class);
    target.money = Utils.findRequiredViewAsType(source, R.id.money, "field 'money'", AttributedTextView.class);
    view = Utils.findRequiredView(source, R.id.load_button, "field 'loadButton' and method 'onLoadClicked'");
    target.loadButton = Utils.castView(view, R.id.load_button, "field 'loadButton'", LoadButton.class);
    view7f0901d4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLoadClicked();
      }
    });
    // trashCan has no holder field; it is bound only for its click.
    view = Utils.findRequiredView(source, R.id.trashCan, "method 'onTrashClicked'");
    view7f090318 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTrashClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SessionAdapter.ViewHolder target = this.target;
    // Unbinding twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.character = null;
    target.date = null;
    target.name = null;
    target.age = null;
    target.money = null;
    target.loadButton = null;

    view7f0901d4.setOnClickListener(null);
    view7f0901d4 = null;
    view7f090318.setOnClickListener(null);
    view7f090318 = null;
  }
}
