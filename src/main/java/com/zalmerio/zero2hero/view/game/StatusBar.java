/*
 * Shows the player's money, health, happiness and in-game date in one strip, and turns taps on the
 * money, date or menu views into calls on the hosting context's controller. Construction inflates
 * the layout, binds the views and reads the current session's stats once. It then keeps the strip
 * live by listening to the session clock and to local broadcasts about money and experience. A
 * money broadcast refreshes the text and queues a warning when the balance truncates to zero,
 * while an experience broadcast toggles an audio modifier reason. Detaching from the window
 * unregisters the receivers and the clock listener.
 */
package com.zalmerio.zero2hero.view.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.TextViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.engine.model.Message;
import com.zalmerio.zero2hero.engine.model.Stat;
import com.zalmerio.zero2hero.engine.model.Time;
import com.zalmerio.zero2hero.engine.session.Session;
import com.zalmerio.zero2hero.manager.FormatHelper;
import com.zalmerio.zero2hero.manager.router.Router;
import com.zalmerio.zero2hero.manager.router.Warning;
import com.zalmerio.zero2hero.manager.router.WarningType;
import com.zalmerio.zero2hero.media.AudioManager;
import com.zalmerio.zero2hero.util.Visuals;
import com.zalmerio.zero2hero.view.base.button.TextButton;
import com.zalmerio.zero2hero.view.base.text.ScaledTextView;
import com.zalmerio.zero2hero.view.status.StatProgressBar;

public class StatusBar extends ConstraintLayout implements Time.TimeChangeListener {

    /**
     * Minimum, maximum and step, in sp, for uniform auto-sizing of the menu label's text; they are
     * applied only when init reaches its last step.
     */
    private static final int MIN_FONT_SIZE = 1;
    private static final int MAX_FONT_SIZE = 14;
    private static final int FONT_GRANULARITY = 1;

    @BindView(com.zalmerio.trickygoblins.R.id.guideline_v_left)
    Guideline leftGuideline;
    @BindView(com.zalmerio.trickygoblins.R.id.guideline_v_right)
    Guideline rightGuideline;
    @BindView(R.id.guideline_v_money_right)
    Guideline guidelineMoney;
    @BindView(R.id.guideline_v_menu_left)
    Guideline guidelineMenu;

    @BindView(R.id.health_progress)
    StatProgressBar healthProgress;
    @BindView(R.id.happiness_progress)
    StatProgressBar happinessProgress;
    @BindView(R.id.money_text)
    ScaledTextView moneyText;
    @BindView(R.id.current_date)
    TextView currentDate;
    @BindView(R.id.menu_text)
    TextButton menuButton;

    /**
     * Fetched in init before any session check, so onDetachedFromWindow can always ask it for the
     * session.
     */
    private LifeEngine engine;
    /**
     * The hosting context cast to this interface; taps on money, date and menu are forwarded to
     * it.
     */
    private StatusBarController controller;

    /**
     * Registered for both experience actions; on detach it is unregistered once and set to null,
     * so later detaches skip it.
     */
    private BroadcastReceiver experienceChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as true, so a broadcast without it adds the reason rather
            // than removing it.
            boolean show = intent.getBooleanExtra("extra_added", true);
            if (show) {
                AudioManager.getInstance(context).getSpecialTrackModifierReasons().add("job_stat");
            } else {
                AudioManager.getInstance(context).getSpecialTrackModifierReasons().remove("job_stat");
            }
        }
    };

    private BroadcastReceiver moneyChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The default of 0.0 applies when the extra is absent, and that value then also raises
            // the zero-money warning below.
            Double money = intent.getDoubleExtra("extra_value", 0.0);

            moneyText.setText(String.format("%s", FormatHelper.money(money)));

            // Any amount below one whole unit counts as being out of money
            if (money.intValue() != 0) return;

            Message message = new Message(context, context.getString(R.string.character_stat_money_zero));
            Warning warning = new Warning(message, WarningType.WarningTypeMoney);
            // The warning is handed to the shared router with the money type; this view does not
            // show it itself.
            Router.getSharedRouter().addWarning(warning);
        }
    };

    public StatusBar(Context context) {
        super(context);
        init(context);
    }

    public StatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StatusBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor funnels here; binding has to follow inflation because the bound fields
     * come from the inflated status_bar layout.
     */
    private void init(Context context) {
        inflate(getContext(), R.layout.status_bar, this);
        ButterKnife.bind(this, this);

        // Runs after binding because it moves the bound guidelines.
        if (Visuals.isTablet()) tuneForTablets();

        // Throws ClassCastException during construction if the context does not implement
        // StatusBarController.
        controller = (StatusBarController) context;

        engine = LifeEngine.getSharedEngine(context);
        Session session = engine.getSession();
        // Without a living session the view stops here: stats keep their layout defaults, no
        // receivers or clock listener are registered, and the menu label is not auto-sized.
        if (session == null || !session.alive()) return;

        // Each stat is read once here; later money values arrive only through moneyChangeReceiver,
        // and this class has no other call that updates health or happiness.
        if (moneyText != null) {
            Stat financialsStat = session.getStat("money_stat");
            moneyText.setText(String.format("%s", FormatHelper.money(financialsStat.getValue(context))));
        }
        Stat healthStat = session.getStat("health_stat");
        healthProgress.setUpWithType(StatProgressBar.Type.HEALTH);
        healthProgress.updateValue(healthStat.getValue(context));
        Stat happinessStat = session.getStat("happiness_stat");
        happinessProgress.setUpWithType(StatProgressBar.Type.HAPPINESS);
        happinessProgress.updateValue(happinessStat.getValue(context));
        // Lets onTimestampChange refresh the date; onDetachedFromWindow removes this listener
        // again.
        session.getTime().addListener(this);

        // The same receiver is registered for two experience actions, and a single unregister call
        // later removes it from both.
        LocalBroadcastManager.getInstance(context).registerReceiver(
                experienceChangeReceiver, new IntentFilter("com.zalmerio.zero2hero.ACTION_CHANGE_EXPERIENCE"));
        LocalBroadcastManager.getInstance(context).registerReceiver(
                experienceChangeReceiver, new IntentFilter("com.zalmerio.zero2hero.ACTION_CHANGE_EXTRA_EXPERIENCE"));
        LocalBroadcastManager.getInstance(context).registerReceiver(
                moneyChangeReceiver, new IntentFilter("com.zalmerio.zero2hero.ACTION_CHANGE_MONEY"));

        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                menuButton.label, MIN_FONT_SIZE, MAX_FONT_SIZE, FONT_GRANULARITY, TypedValue.COMPLEX_UNIT_SP);
    }

    /**
     * Moves the four guidelines to fixed fractions of the parent; for example, the left and right
     * ones go to 12% and 88%.
     */
    private void tuneForTablets() {
        leftGuideline.setGuidelinePercent(0.12f);
        rightGuideline.setGuidelinePercent(0.88f);
        guidelineMoney.setGuidelinePercent(0.75f);
        guidelineMenu.setGuidelinePercent(0.78f);
    }

    /**
     * Enables or disables both progress bars together; StatusBarPager calls this right after
     * construction.
     */
    public void setProgressEnabled(boolean enabled) {
        healthProgress.setEnabled(enabled);
        happinessProgress.setEnabled(enabled);
    }

    @OnClick(R.id.money_text)
    public void onMoneyClicked() {
        controller.showPurchases();
    }

    /**
     * Date and menu share this handler, so tapping either one opens the menu.
     */
    @OnClick({R.id.current_date, R.id.menu_text})
    public void onMenuClicked() {
        controller.showMenu();
    }

    @Override
    public void onTimestampChange(Long timestamp) {
        // post queues the text change on the UI thread, so the clock may report from another
        // thread.
        if (currentDate != null)
            currentDate.post(() -> currentDate.setText(Time.formattedDate(timestamp)));
    }

    /**
     * Receivers are nulled after unregistering, and only init registers them, so a view attached
     * again stays without them.
     */
    @Override
    protected void onDetachedFromWindow() {
        Context activity = getContext();
        if (activity != null && experienceChangeReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(experienceChangeReceiver);
            experienceChangeReceiver = null;
        }
        if (activity != null && moneyChangeReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(moneyChangeReceiver);
            moneyChangeReceiver = null;
        }
        // Runs even when init returned early and never added this listener.
        Session session = engine.getSession();
        if (session != null) session.getTime().removeListener(this);

        super.onDetachedFromWindow();
    }
}
