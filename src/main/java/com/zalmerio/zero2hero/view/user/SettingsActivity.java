/*
 * Shows a settings screen whose four toggle views mirror boolean preferences. onCreate reads each
 * preference into the view's selected state, using true when the key is missing. Each click
 * handler inverts that state and writes it back under the same key. The social buttons reflect the
 * shared SocialNetManager's authorization state, which is refreshed in onPostResume and after each
 * connection toggle, while onActivityResult hands login results back to that manager. Every bound
 * view stays null until ButterKnife.bind runs in onCreate.
 */
package com.zalmerio.zero2hero.view.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalmerio.trickygoblins.R;
import com.zalmerio.zero2hero.manager.AppManager;
import com.zalmerio.zero2hero.manager.social.SocialNetManager;
import com.zalmerio.zero2hero.media.AudioManager;
import com.zalmerio.zero2hero.util.ResourceHelper;
import com.zalmerio.zero2hero.util.SharedPrefsHelper;
import com.zalmerio.zero2hero.view.base.activity.BaseActivity;
import com.zalmerio.zero2hero.view.base.button.TextButton;
import com.zalmerio.zero2hero.view.base.text.AttributedTextView;
import com.vk.sdk.VKServiceActivity;

public class SettingsActivity extends BaseActivity {

    /**
     * The selected state of each switch view stands for the enabled value of its preference; no
     * separate boolean field exists, so the view itself holds the state between clicks.
     */
    @BindView(com.zalmerio.zero2hero.R.id.toolbar)               View toolbar;
    @BindView(com.zalmerio.zero2hero.R.id.notifications_switch)  View notificationsSwitch;
    @BindView(com.zalmerio.zero2hero.R.id.sound_switch)          View soundSwitch;
    @BindView(com.zalmerio.zero2hero.R.id.music_switch)          View musicSwitch;
    @BindView(com.zalmerio.zero2hero.R.id.roulette_switch)       View rouletteSwitch;
    @BindView(com.zalmerio.zero2hero.R.id.hint_text)             AttributedTextView hintText;
    @BindView(com.zalmerio.zero2hero.R.id.support_key_text)      TextView supportKeyText;
    @BindView(com.zalmerio.zero2hero.R.id.facebook)              View fbButton;
    @BindView(com.zalmerio.zero2hero.R.id.vk)                    View vkButton;
    @BindView(com.zalmerio.zero2hero.R.id.restore_button)        TextButton restoreButton;
    @BindView(R.id.adsButton)                                        TextButton adsButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.zalmerio.zero2hero.R.layout.activity_settings);
        // Binding must follow setContentView, because it looks the annotated views up in the
        // inflated layout.
        ButterKnife.bind(this);

        titleText.setText(com.zalmerio.zero2hero.R.string.navigation_title_settings);

        // Missing keys default to true, so on first run every toggle starts selected; these key
        // strings must match the ones written by the click handlers below.
        boolean notificationsEnabled = SharedPrefsHelper.getBoolean(this, "notifications_enabled", true);
        notificationsSwitch.setSelected(notificationsEnabled);

        boolean soundsEnabled = SharedPrefsHelper.getBoolean(this, "sounds_enabled", true);
        soundSwitch.setSelected(soundsEnabled);

        boolean musicEnabled = SharedPrefsHelper.getBoolean(this, "music_enabled", true);
        musicSwitch.setSelected(musicEnabled);

        boolean rouletteEnabled = SharedPrefsHelper.getBoolean(this, "roulette_animation_enabled", true);
        rouletteSwitch.setSelected(rouletteEnabled);

        // A null or empty token shows as "--" instead of a blank support key.
        String token = AppManager.getSharedManager(this).getToken();
        supportKeyText.setText(String.format(getString(com.zalmerio.zero2hero.R.string.settings_support_key, TextUtils.isEmpty(token) ? "--" : token)));

        // The hint view's current pixel text size is passed in so the spannable built from the
        // resource string matches the view's font size.
        SpannableStringBuilder attributedHintString = ResourceHelper.formSpannableString(this, getString(com.zalmerio.zero2hero.R.string.label_social_bonus), (int) hintText.getTextSize());
        hintText.setAttributedText(attributedHintString);

        // Both buttons' labels are fixed to two lines.
        restoreButton.label.setLines(2);
        adsButton.label.setLines(2);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Refreshing here rather than in onCreate lets authorization changes made while the
        // activity was not resumed show up when it returns.
        updateSocials();
    }

    /**
     * Each social button is selected exactly when the shared manager reports that network as
     * authorized.
     */
    private void updateSocials() {
        vkButton.setSelected(SocialNetManager.getSharedManager().isVkAuthorized());
        fbButton.setSelected(SocialNetManager.getSharedManager().isFbAuthorized());
    }

    @OnClick(com.zalmerio.zero2hero.R.id.notifications_switch)
    public void onNotificationsSwitchClicked() {
        // Inverts the current selected state, shows it and stores it; for example, a selected
        // switch becomes unselected and stores false.
        boolean notificationsEnabled = !notificationsSwitch.isSelected();
        notificationsSwitch.setSelected(notificationsEnabled);
        SharedPrefsHelper.setBoolean(this, "notifications_enabled", notificationsEnabled);
    }

    @OnClick(com.zalmerio.zero2hero.R.id.sound_switch)
    public void onSoundSwitchClicked() {
        boolean soundsEnabled = !soundSwitch.isSelected();
        soundSwitch.setSelected(soundsEnabled);
        SharedPrefsHelper.setBoolean(this, "sounds_enabled", soundsEnabled);
    }

    @OnClick(com.zalmerio.zero2hero.R.id.music_switch)
    public void onMusicButtonClicked() {
        boolean musicEnabled = !musicSwitch.isSelected();
        musicSwitch.setSelected(musicEnabled);
        SharedPrefsHelper.setBoolean(this, "music_enabled", musicEnabled);
        // Unlike the other toggles, music takes effect at once: enabling starts playback and
        // disabling pauses it through the shared audio instance.
        if (musicEnabled) AudioManager.getInstance(this).playMusic();
        else AudioManager.getInstance(this).pauseMusic();
    }

    @OnClick(com.zalmerio.zero2hero.R.id.roulette_switch)
    public void onRouletteSwitchClicked() {
        boolean rouletteEnabled = !rouletteSwitch.isSelected();
        rouletteSwitch.setSelected(rouletteEnabled);
        SharedPrefsHelper.setBoolean(this, "roulette_animation_enabled", rouletteEnabled);
    }

    @OnClick(com.zalmerio.zero2hero.R.id.facebook)
    public void onFacebookClicked() {
        // The callback re-reads authorization after the manager toggles the connection, so the
        // button reflects the resulting logged-in or logged-out state.
        SocialNetManager.getSharedManager().toggleNetConnection(this, SocialNetManager.SocialNet.FB, SocialNetManager.ShareType.BANNER, () -> updateSocials());
    }

    @OnClick(com.zalmerio.zero2hero.R.id.vk)
    public void onVkClicked() {
        // Same flow as the FB button, with an anonymous Runnable in place of a lambda.
        SocialNetManager.getSharedManager().toggleNetConnection(this, SocialNetManager.SocialNet.VK, SocialNetManager.ShareType.BANNER, new Runnable() {
            @Override
            public void run() {
                updateSocials();
            }
        });
    }

    @OnClick(com.zalmerio.zero2hero.R.id.restore_button)
    public void onRestoreButtonClicked() {
        restorePurchases();
    }

    @OnClick(R.id.adsButton)
    public void onAdsButtonClicked() {
        // Only shows a warning alert with a single OK button; this handler changes no setting
        // itself.
        showAlert(
                getString(com.zalmerio.zero2hero.R.string.alert_title_warning),
                getString(com.zalmerio.zero2hero.R.string.alert_message_disable_ads),
                getString(com.zalmerio.zero2hero.R.string.button_title_ok),
                false
        );
    }

    @Override
    protected void adjustForInsets(DisplayCutout insets) {
        // Pushes the toolbar down by the cutout's top safe inset and pads the root view by the
        // left and right insets, with vertical padding left at zero. The cast requires the
        // toolbar's parent to use margin layout params.
        ViewGroup.MarginLayoutParams lp = ((ViewGroup.MarginLayoutParams) toolbar.getLayoutParams());
        lp.topMargin = insets.getSafeInsetTop();
        toolbar.setLayoutParams(lp);

        rootView.setPadding(insets.getSafeInsetLeft(), 0, insets.getSafeInsetRight(), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a request code equal to the authorization outer code goes to the VK handler; every
        // other code, including unrelated requests, is passed to the FB handler.
        if (requestCode == VKServiceActivity.VKServiceType.Authorization.getOuterCode()) {
            SocialNetManager.getSharedManager().onVkResult(this, requestCode, resultCode, data);
        } else {
            SocialNetManager.getSharedManager().onFbResult(requestCode, resultCode, data);
        }
        // The superclass still receives every result after the manager has handled it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String name() {
        // Fixed identifier this screen reports through name().
        return "settings";
    }
}
