/*
 * Connects SettingsActivity's annotated fields to views found in a source hierarchy, and wires
 * each clickable view to its handler method; unbind later undoes both. The one-argument
 * constructor uses the window's decor view as the source. Each clickable view is also kept in a
 * field of its own so that unbind can clear its listener. Clicks go through
 * DebouncingOnClickListener, which ignores repeated clicks in quick succession. unbind may run
 * only once, because a second call throws.
 */
package com.zalmerio.zero2hero.view.user;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.view.base.activity.BaseActivity_ViewBinding;
import com.zalmerio.zero2hero.view.base.button.TextButton;
import com.zalmerio.zero2hero.view.base.text.AttributedTextView;

public class SettingsActivity_ViewBinding extends BaseActivity_ViewBinding {
  private SettingsActivity target;

  /**
   * One field per clickable view, held only so that unbind can detach its listener; the toolbar
   * and the two text views get no listener and are not kept here.
   */
  private View view2131296826;

  private View view2131296952;

  private View view2131296809;

  private View view2131296901;

  private View view2131296474;

  private View view2131297062;

  private View view2131296889;

  private View view2131296293;

  public SettingsActivity_ViewBinding(SettingsActivity target) {
    // Binds against the whole window, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    // Superclass binding runs before any settings field is assigned.
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws with the quoted description if the ID is absent from the source, so
    // a layout missing any of these views fails here rather than later through a null field.
    target.toolbar = Utils.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    view = Utils.findRequiredView(source, R.id.notifications_switch, "field 'notificationsSwitch' and method 'onNotificationsSwitchClicked'");
    target.notificationsSwitch = view;
    view2131296826 = view;
    // The listener captures the final target and only forwards the click; the activity's handler
    // does the toggling.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNotificationsSwitchClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.sound_switch, "field 'soundSwitch' and method 'onSoundSwitchClicked'");
    target.soundSwitch = view;
    view2131296952 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSoundSwitchClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.music_switch, "field 'musicSwitch' and method 'onMusicButtonClicked'");
    target.musicSwitch = view;
    view2131296809 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMusicButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.roulette_switch, "field 'rouletteSwitch' and method 'onRouletteSwitchClicked'");
    target.rouletteSwitch = view;
    view2131296901 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRouletteSwitchClicked();
      }
    });
    // These two views only need typed fields and get no listener.
    target.hintText = Utils.findRequiredViewAsType(source, R.id.hint_text, "field 'hintText'", AttributedTextView.class);
    target.supportKeyText = Utils.findRequiredViewAsType(source, R.id.support_key_text, "field 'supportKeyText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.facebook, "field 'fbButton' and method 'onFacebookClicked'");
    target.fbButton = view;
    view2131296474 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFacebookClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.vk, "field 'vkButton' and method 'onVkClicked'");
    target.vkButton = view;
    view2131297062 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVkClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.restore_button, "field 'restoreButton' and method 'onRestoreButtonClicked'");
    // castView checks that the found view is a TextButton and throws with the field description
    // otherwise, because this field's type is narrower than View.
    target.restoreButton = Utils.castView(view, R.id.restore_button, "field 'restoreButton'", TextButton.class);
    view2131296889 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRestoreButtonClicked();
      }
    });
    // This ID comes from a different R class than the other views, the same class the activity's
    // own adsButton binding uses.
    view = Utils.findRequiredView(source, com.zalmerio.trickygoblins.R.id.adsButton, "field 'adsButton' and method 'onAdsButtonClicked'");
    target.adsButton = Utils.castView(view, com.zalmerio.trickygoblins.R.id.adsButton, "field 'adsButton'", TextButton.class);
    view2131296293 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAdsButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SettingsActivity target = this.target;
    // A null target marks bindings that are already cleared, so a second unbind throws instead of
    // passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields drops the activity's references to the views.
    target.toolbar = null;
    target.notificationsSwitch = null;
    target.soundSwitch = null;
    target.musicSwitch = null;
    target.rouletteSwitch = null;
    target.hintText = null;
    target.supportKeyText = null;
    target.fbButton = null;
    target.vkButton = null;
    target.restoreButton = null;
    target.adsButton = null;

    // Listeners are removed before the references are dropped, so the views stop holding anonymous
    // listeners that capture the activity.
    view2131296826.setOnClickListener(null);
    view2131296826 = null;
    view2131296952.setOnClickListener(null);
    view2131296952 = null;
    view2131296809.setOnClickListener(null);
    view2131296809 = null;
    view2131296901.setOnClickListener(null);
    view2131296901 = null;
    view2131296474.setOnClickListener(null);
    view2131296474 = null;
    view2131297062.setOnClickListener(null);
    view2131297062 = null;
    view2131296889.setOnClickListener(null);
    view2131296889 = null;
    view2131296293.setOnClickListener(null);
    view2131296293 = null;

    // Superclass unbinding runs last, after this class's own state is cleared.
    super.unbind();
  }
}
