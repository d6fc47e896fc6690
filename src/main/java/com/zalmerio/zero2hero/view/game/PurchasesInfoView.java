/*
 * Shows one countdown line for each purchased stat bonus that is active, and hides itself when
 * there are none. The view registers with LocalBroadcastManager for purchase-timer intents in its
 * constructor and removes that registration when detached. Each broadcast calls update. update
 * asks PurchaseManager for the active modifiers and reads each one's remaining milliseconds from
 * an intent extra. donateDurationFormat turns that time into a clock string,
 * updateTitleLabelWithTime puts a localized title in front, and the styled lines are joined with
 * newlines.
 */
package com.zalmerio.zero2hero.view.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.manager.inapp.PurchaseManager;
import com.zalmerio.zero2hero.util.ResourceHelper;
import com.zalmerio.zero2hero.util.Visuals;
import com.zalmerio.zero2hero.view.base.text.AdaptiveSizeTextView;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class PurchasesInfoView extends AdaptiveSizeTextView {

    /**
     * Font size in pixels from Visuals.getFontSize(1); it is reused for the bottom padding and for
     * span styling in update.
     */
    private int pxSize;
    
    public PurchasesInfoView(Context context) {
        super(context);
        init();
    }

    public PurchasesInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PurchasesInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * All constructors call this. The bottom padding is 30% of the font size, e.g. 40 px text
     * gives 12 px.
     */
    private void init() {
        setMovementMethod(new ScrollingMovementMethod());

        pxSize = (int)Visuals.getFontSize(1);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, pxSize);
        setTextColor(getContext().getResources().getColor(R.color.white_90));
        setLineSpacing(0.f, 1.3f);
        setPadding(0,0,0, (int)(pxSize * 0.3f));
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/akrobat_regular.otf");
        setTypeface(typeface);

        // Registered here, so every constructed instance listens until onDetachedFromWindow
        // removes the receiver.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(purchaseTimerUpdateReceiver, new IntentFilter("com.zalmerio.zero2hero.ACTION_PURCHASE_TIMER_UPDATE"));
    }

    @Override
    protected void onDetachedFromWindow() {
        Context ctx = getContext();
        if (ctx != null && purchaseTimerUpdateReceiver != null) {
            LocalBroadcastManager.getInstance(ctx).unregisterReceiver(purchaseTimerUpdateReceiver);
            // Nulled so that a second detach skips the unregister call.
            purchaseTimerUpdateReceiver = null;
        }

        super.onDetachedFromWindow();
    }

    private BroadcastReceiver purchaseTimerUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on each timer broadcast; the intent carries the remaining times as long extras.
            update(intent);
        }
    };

    private void update(Intent intent) {
        List<String> appliedStats = PurchaseManager.getSharedManager(getContext()).getStatModifiersWithBonus();
        // With no active bonuses the view collapses and keeps whatever text it had before.
        if (appliedStats.isEmpty()) {
            setVisibility(GONE);
            return;
        } else {
            setVisibility(VISIBLE);
        }

        SpannableStringBuilder result = new SpannableStringBuilder("");

        for (String stat : appliedStats) {
            // Only job_stat reads extra_job; every other stat reads extra_elixir.
            String intentParam = stat.equals("job_stat") ? "extra_job" : "extra_elixir";

            // A missing extra leaves 0, which is shown as 00:00.
            long duration = 0;
            if (intent.hasExtra(intentParam)) {
                duration = intent.getLongExtra(intentParam, 0);
            }

            String message = updateTitleLabelWithTime(stat, donateDurationFormat(duration));
            // The newline goes only between lines, so the text has no trailing break.
            if (result.length() != 0) {
                result.append("\n");
            }

            result.append(ResourceHelper.formSpannableString(getContext(), message, pxSize));
        }
        
        setText(result);
    }

    /**
     * Maps job_stat to the salary label and the combined health/happiness key to the elixir label.
     * donateDurationFormat never returns null, so the time in parentheses is always appended.
     */
    private String updateTitleLabelWithTime(String stat, String time) {
        int resId = -1;
        if (stat.equals("job_stat")) {
            resId = R.string.label_salary_x2_format;
        } else if (stat.equals("health_stat happiness_stat")) {
            resId = R.string.label_life_elixir;
        }

        return String.format("%s%s", getContext().getString(resId), time != null ? String.format(" (%s)", time) : "");
    }

    /**
     * Splits the milliseconds into days, hours, minutes and seconds, subtracting each whole unit
     * before taking the next. Examples: 125,000 ms gives 02:05; 3,723,000 ms gives 01:02:03;
     * 90,061,000 ms is one day plus 3,661,000 ms, printed as 1, the day label, then 01:01:01.
     */
    private String donateDurationFormat(long ms) {
        final long days;
        final long hours;
        final long minutes;
        final long seconds;

        days = TimeUnit.MILLISECONDS.toDays(ms);
        ms -= TimeUnit.DAYS.toMillis(days);
        hours = TimeUnit.MILLISECONDS.toHours(ms);
        ms -= TimeUnit.HOURS.toMillis(hours);
        minutes = TimeUnit.MILLISECONDS.toMinutes(ms);
        ms -= TimeUnit.MINUTES.toMillis(minutes);
        seconds = TimeUnit.MILLISECONDS.toSeconds(ms);

        // Hours appear only when they are non-zero, and days only when at least one whole day
        // remains.
        if (days == 0 && hours == 0) {
            return String.format("%02d:%02d", minutes, seconds);
        } else if (days == 0 && hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }

        String daysLabel = getContext().getString(R.string.counting_day_reduction);
        return String.format("%d %s %02d:%02d:%02d", days, daysLabel, hours, minutes, seconds);
    }
}
