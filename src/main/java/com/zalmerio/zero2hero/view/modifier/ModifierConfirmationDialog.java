/*
 * Confirmation dialog for one modifier supplied by the host, which must implement ModifierSource.
 * Once the activity is created it fetches the shared engine and fills the title, price, icon and
 * stat value from the source's modifier. It then checks the cooldown and registers for day-change
 * local broadcasts that rerun that check; onDestroyView unregisters. The accept button is enabled
 * only when the cooldown has ended, an education modifier has a free experience slot, the source
 * is not disabled and the modifier is available with defaults.
 */
package com.zalmerio.zero2hero.view.modifier;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.engine.model.Stat;
import com.zalmerio.zero2hero.engine.model.modifier.DisposableModifier;
import com.zalmerio.zero2hero.engine.model.modifier.Modifier;
import com.zalmerio.zero2hero.engine.session.Session;
import com.zalmerio.zero2hero.manager.FormatHelper;
import com.zalmerio.zero2hero.util.ResourceHelper;
import com.zalmerio.zero2hero.util.Visuals;
import com.zalmerio.zero2hero.view.base.dialog.BaseDialog;
import com.zalmerio.zero2hero.view.base.text.AttributedTextView;

public class ModifierConfirmationDialog extends BaseDialog {

    /**
     * Autosize range in sp for the two-line accept and cancel labels.
     */
    private static final int MIN_FONT_SIZE = 1;
    private static final int MAX_FONT_SIZE = 16;
    private static final int FONT_GRANULARITY = 1;

    @BindView(R.id.title_text)
    TextView titleText;

    @BindView(R.id.subtitle_text)
    AttributedTextView priceText;

    @BindView(R.id.cool_down_text)
    AttributedTextView coolDownText;

    @BindView(R.id.modifier_value_image)
    ImageView modifierValueImageView;

    @BindView(R.id.icon)
    ImageView iconImageView;

    @BindView(R.id.modifier_value_text)
    TextView modifierValueText;

    private ModifierSource modifierSource;
    private LifeEngine engine;
    private Modifier modifier;
    /**
     * Set to null after unregistering, so a repeat onDestroyView skips the unregister.
     */
    private BroadcastReceiver dayChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onDayChange();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_modifier_confirmation_wrapper;
    }

    @Override
    protected int getLayoutHeightParams() {
        return LinearLayout.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement ModifierSource fails here with ClassCastException.
        modifierSource = (ModifierSource) context;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below API 23 the host activity is cast here as well; from API 23 on, only the Context
        // overload sets the source.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            modifierSource = (ModifierSource) activity;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        // Must be set before onDayChange, which reads the session from it.
        engine = LifeEngine.getSharedEngine(activity);
        // Without a source, the views keep their layout defaults, though the day-change receiver
        // is still registered. With one, the cooldown is checked on opening, not only on the next
        // day.
        if (modifierSource != null) {
            configureUI();
            onDayChange();
        }

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity);
        manager.registerReceiver(dayChangeReceiver, new IntentFilter("com.zalmerio.zero2hero.CHANGE_DAY"));
    }

    @Override
    public void onDestroyView() {
        Activity activity = getActivity();
        if (activity != null && dayChangeReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(dayChangeReceiver);
            dayChangeReceiver = null;
        }
        super.onDestroyView();
    }

    private void configureUI() {
        // Kept for onDayChange; when it is null, configuration stops here and onDayChange returns
        // early, leaving the layout defaults.
        modifier = this.modifierSource.getModifier();

        if (modifier == null) {
            return;
        }
        String statIdentifier = modifier.getStatIdentifier();

        // Happiness shows a green-tinted icon and health a red one; every other stat hides the
        // value icon and text.
        if (statIdentifier.equals("happiness_stat") || statIdentifier.equals("health_stat")) {

            boolean isHappiness = statIdentifier.equals("happiness_stat");

            int resourceId = isHappiness ? R.drawable.ic_happiness : R.drawable.ic_health;
            modifierValueImageView.setImageResource(resourceId);
            int color = isHappiness ? R.color.green : R.color.red;
            modifierValueImageView.setColorFilter(getResources().getColor(color));
        } else {
            modifierValueImageView.setVisibility(View.GONE);
            modifierValueText.setVisibility(View.GONE);
        }
        Activity activity = getActivity();
        SpannableStringBuilder charSequence = ResourceHelper.formSpannableString(activity,
                FormatHelper.moneyDescription(activity, modifier), (int) Visuals.getFontSize(1), 1.2f);
        priceText.setAttributedText(charSequence);
        titleText.setText(modifier.getTitle(activity));
        String identifier;
        // Clothes icons are looked up under the identifier plus the current clothes suffix.
        if (modifier.getStatIdentifier().equals("clothes_stat")) {
            identifier = String.format("%s%s", modifier.getIdentifier(), FormatHelper.clothesStatSuffix(activity));
        } else {
            identifier = modifier.getIdentifier();
        }
        iconImageView.setImageResource(ResourceHelper.getDrawableResource(activity, identifier));

        // Only disposable modifiers fill the value text; others keep the layout's text.
        if (modifier instanceof DisposableModifier) {
            modifierValueText.setText(((DisposableModifier) modifier).extraDescription(activity));
        }

        // onDayChange also checks isDisabled, so the button stays off after the cooldown check
        // that follows.
        if (modifierSource.isDisabled() && acceptButton != null) {
            acceptButton.setEnabled(false);
        }

        if (acceptButton != null) {
            acceptButton.label.setLines(2);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(acceptButton.label,
                    MIN_FONT_SIZE, MAX_FONT_SIZE, FONT_GRANULARITY, TypedValue.COMPLEX_UNIT_SP);
        }

        if (cancelButton != null) {
            cancelButton.label.setLines(2);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(cancelButton.label,
                    MIN_FONT_SIZE, MAX_FONT_SIZE, FONT_GRANULARITY, TypedValue.COMPLEX_UNIT_SP);
        }
    }

    /**
     * canUseModifier returns -1 when the modifier can be used now, and any other value is shown as
     * the days left. With 3, the cooldown label shows 3 and accept stays off; with -1, the label
     * is invisible and the other checks decide.
     */
    public void onDayChange() {
        if (acceptButton == null || modifier == null) {
            return;
        }
        Session session = engine.getSession();
        int daysLeft = session.canUseModifier(modifier);
        coolDownText.setVisibility(daysLeft == -1 ? View.INVISIBLE : View.VISIBLE);
        String description = String.format(getString(R.string.label_format_cooldown), daysLeft);
        SpannableStringBuilder string = ResourceHelper.formSpannableString(getActivity(), description, (int) Visuals.getFontSize(1));
        coolDownText.setAttributedText(string);
        boolean checkExtraAssigned = true;
        if (modifier.getStatIdentifier().equals("education_stat")) {
            Stat education = session.getStat(modifier.getStatIdentifier());
            // An education modifier is blocked while both the main and the extra experience slots
            // are taken.
            checkExtraAssigned = !(education.getExperience() != null && education.getExtraExperience() != null);
        }
        // isDisabled is read again on every day change, so the source's current answer wins.
        boolean enabled = daysLeft == -1 && checkExtraAssigned && !modifierSource.isDisabled()
                && modifier.isAvailableWithDefaults(getActivity());
        acceptButton.setEnabled(enabled);
    }


}
