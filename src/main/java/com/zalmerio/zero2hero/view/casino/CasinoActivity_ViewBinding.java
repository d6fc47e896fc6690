/*
 * Binds a CasinoActivity's fields to views found under a root view and attaches click listeners
 * that forward to the activity's handler methods. Required views are looked up with Utils, and a
 * missing or wrongly typed view fails at bind time. Three optional buttons are wired only if
 * present. Each view that gets a listener is also kept in a field, so unbind can detach the
 * listeners and clear every reference. unbind may run only once, and it hands off to the
 * superclass last.
 */
package com.zalmerio.zero2hero.view.casino;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.view.base.BadgeButton;
import com.zalmerio.zero2hero.view.base.activity.LifeActivity_ViewBinding;
import com.zalmerio.zero2hero.view.base.button.TextButton;

public class CasinoActivity_ViewBinding extends LifeActivity_ViewBinding {
  /**
   * Set to null by unbind, which also serves as the already-unbound marker.
   */
  private CasinoActivity target;

  /**
   * These fields keep each view that has a listener so unbind can clear it; the names are used as
   * they stand.
   */
  private View view7f0902bc;

  private View view7f090278;

  private View view7f09031b;

  private View view7f090064;

  private View view7f0901bc;

  private View view7f0901bb;

  private View view7f090033;

  public CasinoActivity_ViewBinding(CasinoActivity target) {
    // Uses the window's decor view as the lookup root, so ids anywhere in the activity's view tree
    // can be found.
    this(target, target.getWindow().getDecorView());
  }

  public CasinoActivity_ViewBinding(final CasinoActivity target, View source) {
    // The superclass binds its own fields from the same root before this class binds the casino
    // fields.
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException with the quoted field description if the id is
    // not under source.
    target.guide = Utils.findRequiredView(source, R.id.guide, "field 'guide'");
    // These ids are resolved through com.zalmerio.trickygoblins.R, not this package's R class.
    target.leftGuideline = Utils.findRequiredViewAsType(source, com.zalmerio.trickygoblins.R.id.guideline_v_left, "field 'leftGuideline'", Guideline.class);
    target.rightGuideline = Utils.findRequiredViewAsType(source, com.zalmerio.trickygoblins.R.id.guideline_v_right, "field 'rightGuideline'", Guideline.class);
    target.betTableView = Utils.findRequiredViewAsType(source, R.id.bet_grid, "field 'betTableView'", BetTableView.class);
    target.clothView = Utils.findRequiredViewAsType(source, R.id.cloth_view, "field 'clothView'", ClothView.class);
    target.wheelView = Utils.findRequiredViewAsType(source, R.id.wheel_view, "field 'wheelView'", WheelView.class);
    target.totalBetLabel = Utils.findRequiredViewAsType(source, R.id.total_bet_label, "field 'totalBetLabel'", TextView.class);
    target.lastBetLabel = Utils.findRequiredViewAsType(source, R.id.last_bet_label, "field 'lastBetLabel'", TextView.class);
    target.historyRecycler = Utils.findRequiredViewAsType(source, R.id.history_recycler, "field 'historyRecycler'", RecyclerView.class);
    target.chipRecycler = Utils.findRequiredViewAsType(source, R.id.chip_recycler, "field 'chipRecycler'", RecyclerView.class);
    // One lookup serves both the field and the listener; castView throws if the view is not a
    // TextButton.
    view = Utils.findRequiredView(source, R.id.spin_button, "field 'spinButton' and method 'onSpinClicked'");
    target.spinButton = Utils.castView(view, R.id.spin_button, "field 'spinButton'", TextButton.class);
    view7f0902bc = view;
    // ButterKnife's debouncing listener drops further clicks until a posted re-enable runs, so a
    // rapid double tap calls onSpinClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSpinClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.reset_button, "field 'resetButton' and method 'onResetClicked'");
    target.resetButton = Utils.castView(view, R.id.reset_button, "field 'resetButton'", TextButton.class);
    view7f090278 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onResetClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.undo_button, "field 'undoButton' and method 'onUndoClicked'");
    target.undoButton = Utils.castView(view, R.id.undo_button, "field 'undoButton'", TextButton.class);
    view7f09031b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUndoClicked();
      }
    });
    target.lackMoneyView = Utils.findRequiredViewAsType(source, R.id.lack_money, "field 'lackMoneyView'", CasinoLackMoneyView.class);
    view = Utils.findRequiredView(source, com.zalmerio.trickygoblins.R.id.casinoPro, "field 'casinoPro' and method 'onProClicked'");
    target.casinoPro = Utils.castView(view, com.zalmerio.trickygoblins.R.id.casinoPro, "field 'casinoPro'", ImageView.class);
    view7f090064 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProClicked();
      }
    });
    target.badge = Utils.findRequiredViewAsType(source, R.id.badge, "field 'badge'", BadgeButton.class);
    // Optional view: findViewById returns null without throwing, so no listener is set and its
    // field stays null, which unbind checks for.
    view = source.findViewById(R.id.lack_money_donate_button);
    if (view != null) {
      view7f0901bc = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onLackMoneyDonateClicked();
        }
      });
    }
    view = source.findViewById(R.id.lack_money_ads_button);
    if (view != null) {
      view7f0901bb = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onLackMoneyAdsClicked();
        }
      });
    }
    // The back button id also comes from the other package's R class.
    view = source.findViewById(com.zalmerio.trickygoblins.R.id.back_button);
    if (view != null) {
      view7f090033 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onBackButtonClicked();
        }
      });
    }
  }

  @Override
  public void unbind() {
    CasinoActivity target = this.target;
    // A second unbind call fails here because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the activity's fields drops its references to the views after unbinding.
    target.guide = null;
    target.leftGuideline = null;
    target.rightGuideline = null;
    target.betTableView = null;
    target.clothView = null;
    target.wheelView = null;
    target.totalBetLabel = null;
    target.lastBetLabel = null;
    target.historyRecycler = null;
    target.chipRecycler = null;
    target.spinButton = null;
    target.resetButton = null;
    target.undoButton = null;
    target.lackMoneyView = null;
    target.casinoPro = null;
    target.badge = null;

    // These four views are non-null here, because the constructor would have thrown if any of them
    // were missing.
    view7f0902bc.setOnClickListener(null);
    view7f0902bc = null;
    view7f090278.setOnClickListener(null);
    view7f090278 = null;
    view7f09031b.setOnClickListener(null);
    view7f09031b = null;
    view7f090064.setOnClickListener(null);
    view7f090064 = null;
    // Optional buttons are cleared only if they were found at bind time.
    if (view7f0901bc != null) {
      view7f0901bc.setOnClickListener(null);
      view7f0901bc = null;
    }
    if (view7f0901bb != null) {
      view7f0901bb.setOnClickListener(null);
      view7f0901bb = null;
    }
    if (view7f090033 != null) {
      view7f090033.setOnClickListener(null);
      view7f090033 = null;
    }

    // Called last so the superclass unbinds after this class's fields and listeners are cleared.
    super.unbind();
  }
}
