/*
 * Displays one vital stat, happiness or health, as a bar with a numeric label, an icon and a
 * button. setUpWithType picks the stat identifier, game-over reason, drawables and colours, and
 * registers a local broadcast receiver for that stat's change action. Each broadcast value then
 * flows through updateValue, which redraws the bar, tracks the stat in the special-track list
 * below 30 and ends the game at exactly 0. Taps go to the hosting StatusBarController while the
 * view is enabled, and the receiver is unregistered when the view leaves its window.
 */
package com.zalmerio.zero2hero.view.status;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.engine.session.Session;
import com.zalmerio.zero2hero.media.AudioManager;
import com.zalmerio.zero2hero.view.game.StatusBarController;

import java.util.List;

public class StatProgressBar extends ConstraintLayout {

    /**
     * Formats the value with one decimal against a fixed maximum of 100; for example, 45.26 gives
     * 45.3 / 100.
     */
    private static final String PROGRESS_FORMAT = "%.1f / %d";
    /**
     * Only an exact 0 counts as death; a value such as 0.4 does not.
     */
    private static final int DEATH_VALUE = 0;
    private static final int LOW_VALUE = 30;

    @BindView(R.id.progress) ProgressBar progress;
    @BindView(io.presage.R.id.text) TextView text;
    @BindView(R.id.button) ImageView button;
    @BindView(R.id.icon) ImageView icon;

    private String statId;
    private LifeEngine engine;
    private StatusBarController controller;

    private BroadcastReceiver valueChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without this extra is read as 0, which updateValue treats as death.
            double value = intent.getDoubleExtra("extra_value", 0);

            updateValue(value);
        }
    };
    private LifeState lifeEndReason;

    public StatProgressBar(Context context) {
        super(context);
        init(context);
    }

    public StatProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StatProgressBar(Context context,
                           @Nullable AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(getContext(), R.layout.progress_bar_stat, this);
        ButterKnife.bind(this, this);

        // The context must implement StatusBarController, or this cast throws a
        // ClassCastException.
        controller = (StatusBarController) context;
        engine = LifeEngine.getSharedEngine(context);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // INVISIBLE keeps the button's space in the layout, so disabling the view does not shift
        // the bar.
        button.setVisibility(enabled ? VISIBLE : INVISIBLE);
    }

    public void setUpWithType(Type type) {
        Context context = getContext();
        Resources resources = context.getResources();
        String actionName;

        // The default label shares the HAPPINESS branch, so actionName is definitely assigned for
        // the registration below.
        switch (type) {
            default:
            case HAPPINESS:
                statId = "happiness_stat";
                lifeEndReason = LifeState.GAME_OVER_UNHAPPINESS;
                progress.setProgressDrawable(resources.getDrawable(R.drawable.progress_bar_happiness));
                icon.setImageDrawable(resources.getDrawable(R.drawable.ic_happiness));
                text.setTextColor(resources.getColor(R.color.happiness_text_color));
                button.setImageDrawable(resources.getDrawable(R.drawable.button_happiness));
                actionName = "com.zalmerio.zero2hero.ACTION_CHANGE_HAPPINESS";
                break;
            case HEALTH:
                statId = "health_stat";
                lifeEndReason = LifeState.GAME_OVER_ILLNESS;
                progress.setProgressDrawable(resources.getDrawable(R.drawable.progress_bar_health));
                icon.setImageDrawable(resources.getDrawable(R.drawable.ic_health));
                text.setTextColor(resources.getColor(R.color.health_text_color));
                button.setImageDrawable(resources.getDrawable(R.drawable.button_health));
                actionName = "com.zalmerio.zero2hero.ACTION_CHANGE_HEALTH";
                break;
        }

        // This must run before any value arrives, since statId and lifeEndReason stay null until
        // then.
        LocalBroadcastManager
                .getInstance(context)
                .registerReceiver(valueChangeReceiver, new IntentFilter(actionName));
    }

    public void updateValue(double value) {
        // The bar takes an int, so the value is truncated: 45.9 shows as 45 on the bar while the
        // label shows 45.9.
        progress.setProgress((int) value);
        text.setText(String.format(PROGRESS_FORMAT, value, 100));

        List<String> specialSoundLabels = AudioManager.getInstance(getContext()).getSpecialTrackModifierReasons();

        // Below 30 the stat is added to the special-track list once; at 30 or above it is removed.
        // For example, 29.9 adds it and 30.0 removes it.
        if (value < LOW_VALUE) {
            if (!specialSoundLabels.contains(statId)) {
                specialSoundLabels.add(statId);
            }
        } else {
            specialSoundLabels.remove(statId);
        }

        if (value == DEATH_VALUE) {
            endGame();
        }
    }

    @OnClick({R.id.progress, R.id.button})
    public void onProgressClicked() {
        // Both the bar and the button route here, so this check covers taps on either.
        if (!isEnabled()) {
            return;
        }

        controller.showModifiersTableIfAble(statId);
    }

    private void endGame() {
        Session session = engine.getSession();

        // With no session there is nothing to end, so the character status is not shown either.
        if (session != null) {
            session.endWithReason(getContext(), lifeEndReason);

            controller.showCharacterStatus();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        Context context = getContext();

        // Nulling the receiver after unregistering makes any later detach skip this block.
        if (context != null && valueChangeReceiver != null) {
            LocalBroadcastManager
                    .getInstance(context)
                    .unregisterReceiver(valueChangeReceiver);

            valueChangeReceiver = null;
        }

        super.onDetachedFromWindow();
    }

    /**
     * This is type for customize progress bars for right component
     */
    public enum Type {
        HEALTH,
        HAPPINESS
    }
}
