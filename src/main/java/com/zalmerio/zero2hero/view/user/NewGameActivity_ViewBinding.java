/*
 * Wires NewGameActivity's bound fields and handlers to the views in its layout, and undoes that
 * wiring on unbind. The constructor looks up each view by id, stores it in the activity field
 * where one exists, and attaches listeners that forward to the activity's methods. Each such view
 * is also kept here, so unbind can detach exactly those listeners. Utils.findRequiredView throws
 * when an id is absent and puts the quoted description in its message. unbind clears this class's
 * bindings before the base class's, and it may run only once.
 */
package com.zalmerio.zero2hero.view.user;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.view.base.activity.BaseActivity_ViewBinding;

public class NewGameActivity_ViewBinding extends BaseActivity_ViewBinding {
  private NewGameActivity target;

  /**
   * Each viewXXXX field holds a view whose listeners this binding installed, so unbind can remove
   * them.
   */
  private View view7f090055;

  private View view7f0900c7;

  /**
   * Kept so unbind can remove this exact watcher, since removeTextChangedListener matches by
   * instance.
   */
  private TextWatcher view7f0900c7TextWatcher;

  private View view7f090309;

  private View view7f090034;

  private View view7f090084;

  public NewGameActivity_ViewBinding(NewGameActivity target) {
    // The one-argument form binds against the window's decor view, so setContentView must already
    // have run.
    this(target, target.getWindow().getDecorView());
  }

  public NewGameActivity_ViewBinding(final NewGameActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.button_start, "field 'buttonStart' and method 'onStartButtonClicked'");
    target.buttonStart = view;
    view7f090055 = view;
    // Debounced clicks share one switch. A click turns it off, and it turns back on when the main
    // thread handles a posted re-enable. A second tap in between, on any debounced view, is
    // dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStartButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_name, "field 'editName', method 'onEditClick', method 'onEditorAction', and method 'afterTextChanged'");
    // edit_name carries three listeners and must be an EditText; castView throws if the view is of
    // another type.
    target.editName = Utils.castView(view, R.id.edit_name, "field 'editName'", EditText.class);
    view7f0900c7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEditClick();
      }
    });
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The activity's return value is passed through, so true marks the action as handled.
        return target.onEditorAction(actionId, event);
      }
    });
    // The target's afterTextChanged runs from this watcher's afterTextChanged callback.
    view7f0900c7TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        target.afterTextChanged(s);
      }
    };
    ((TextView) view).addTextChangedListener(view7f0900c7TextWatcher);
    view = Utils.findRequiredView(source, R.id.training_checkbox, "field 'checkbox' and method 'onCheckboxClicked'");
    target.checkbox = view;
    view7f090309 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCheckboxClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.back_label, "method 'onBackButtonClicked'");
    view7f090034 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, com.zalmerio.trickygoblins.R.id.constraintRoot, "method 'onRootClicked'");
    view7f090084 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRootClicked();
      }
    });
  }

  @Override
  public void unbind() {
    NewGameActivity target = this.target;
    // A second unbind throws, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonStart = null;
    target.editName = null;
    target.checkbox = null;

    view7f090055.setOnClickListener(null);
    view7f090055 = null;
    view7f0900c7.setOnClickListener(null);
    ((TextView) view7f0900c7).setOnEditorActionListener(null);
    ((TextView) view7f0900c7).removeTextChangedListener(view7f0900c7TextWatcher);
    view7f0900c7TextWatcher = null;
    view7f0900c7 = null;
    view7f090309.setOnClickListener(null);
    view7f090309 = null;
    view7f090034.setOnClickListener(null);
    view7f090034 = null;
    view7f090084.setOnClickListener(null);
    view7f090084 = null;

    // The base binding is released last, after this class's fields and listeners.
    super.unbind();
  }
}
