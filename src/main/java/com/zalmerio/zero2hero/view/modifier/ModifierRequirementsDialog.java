/*
 * Shows a dialog describing one modifier, which it gets from the host activity through
 * ModifierSource: a title, a subtitle, an icon, a money description and a scrollable list of
 * RequirementView rows, each marked satisfied or not. The lifecycle drives it: newInstance stores
 * the title in the arguments, onCreate reads it back, onAttach keeps the host as the source, and
 * onActivityCreated builds the UI once the views are bound and registers a local broadcast
 * receiver. onChange rebuilds the UI through configureUI, and createRequirements turns the
 * modifier's stat requirements and required cycles into rows.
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
import butterknife.OnClick;
import butterknife.Optional;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.ChangeListener;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.engine.model.Stat;
import com.zalmerio.zero2hero.engine.model.modifier.Modifier;
import com.zalmerio.zero2hero.manager.FormatHelper;
import com.zalmerio.zero2hero.util.ResourceHelper;
import com.zalmerio.zero2hero.util.Visuals;
import com.zalmerio.zero2hero.view.base.MaxHeightScrollView;
import com.zalmerio.zero2hero.view.base.dialog.BaseDialog;
import com.zalmerio.zero2hero.view.base.text.AttributedTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ModifierRequirementsDialog extends BaseDialog implements ChangeListener {

    /**
     * Argument key under which newInstance stores the title and onCreate reads it back.
     */
    private static final String TITLE = "title";

    @BindView(R.id.title_text)
    TextView titleText;

    @BindView(R.id.subtitle_text)
    TextView messageText;

    @BindView(R.id.income_text)
    AttributedTextView incomeText;

    @BindView(R.id.requirements_title)
    View requirementTitle;

    @BindView(R.id.requirement_layout)
    LinearLayout requirementLayout;

    @BindView(R.id.icon)
    ImageView iconImageView;

    @BindView(R.id.requirement_scroll)
    MaxHeightScrollView scrollView;

    private String title;

    private Modifier modifier;
    private ModifierSource modifierSource;

    /**
     * Autosize bounds for the accept and cancel button labels, in sp: from 1 to 16 in steps of 1.
     */
    private static final int FONT_GRANULARITY = 1;
    private static final int MIN_FONT_SIZE = 1;
    private static final int MAX_FONT_SIZE = 16;

    /**
     * Passes the title through the arguments bundle. onCreate reads the arguments without a null
     * check, so the dialog should be created here rather than with the bare constructor.
     */
    public static ModifierRequirementsDialog newInstance(String title) {
        ModifierRequirementsDialog dialog = new ModifierRequirementsDialog();

        Bundle args = new Bundle();
        args.putString(TITLE, title);

        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Forwards every broadcast it receives to onChange. onDestroyView sets this field to null
     * after unregistering it.
     */
    private BroadcastReceiver monthChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onChange();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        title = getArguments().getString(TITLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement ModifierSource, or this cast throws ClassCastException.
        modifierSource = (ModifierSource) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On versions below M, this Activity overload assigns the source; from M on, the Context
        // overload does it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            modifierSource = (ModifierSource) activity;
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The UI is built only when a source is attached; otherwise the views keep their layout
        // defaults.
        if (modifierSource != null) {
            configureUI();
        }

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(monthChangeReceiver, new IntentFilter());
    }

    @Override
    public void onDestroyView() {
        Activity activity = getActivity();

        // Unregisters at most once. The field is nulled afterwards, so a later call skips this
        // block.
        if (activity != null && monthChangeReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(monthChangeReceiver);
            monthChangeReceiver = null;
        }

        super.onDestroyView();
    }

    /**
     * Fills every bound view from the source's current modifier. It returns early and leaves the
     * views untouched if there is no modifier or the dialog has no activity.
     */
    private void configureUI() {
        modifier = modifierSource.getModifier();

        if (modifier == null) {
            return;
        }

        Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        titleText.setText(title);
        messageText.setText(modifier.getTitle(activity));

        iconImageView.setImageResource(ResourceHelper.getDrawableResource(activity, modifier.getIdentifier()));

        // The font size comes from Visuals.getFontSize(2), truncated to int.
        SpannableStringBuilder sb = ResourceHelper.formSpannableString(activity, FormatHelper.moneyDescription(activity, modifier), (int) Visuals.getFontSize(2), 1.0f);
        incomeText.setAttributedText(sb);

        List<RequirementView> requirementViews = createRequirements(activity);

        // With no rows, the requirements heading is hidden. Otherwise the scroll area is capped at
        // half the screen height, for example 960 px on a 1920 px screen.
        if (requirementViews.isEmpty()) {
            requirementTitle.setVisibility(View.GONE);
        } else {
            scrollView.setMaxHeight((int) (Visuals.getScreenHeight() * 0.5f));

            for (RequirementView view : requirementViews) {
                requirementLayout.addView(view);
            }

            // After layout, scrolls down by a fifth of the first row's height, so a 200 px row
            // gives 40 px. The null check covers the case where the views were unbound before the
            // posted runnable runs.
            scrollView.post(() -> {
                if (scrollView != null) {
                    scrollView.scrollBy(0, requirementViews.get(0).getHeight() / 5);
                }
            });
        }

        // acceptButton and cancelButton come from BaseDialog and may be null. Accept is enabled
        // only when the modifier is available with defaults.
        if (acceptButton != null) {
            acceptButton.setEnabled(modifier.isAvailableWithDefaults(activity));
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    acceptButton.label,
                    MIN_FONT_SIZE, MAX_FONT_SIZE, FONT_GRANULARITY,
                    TypedValue.COMPLEX_UNIT_SP
            );
        }

        if (cancelButton != null) {
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    cancelButton.label,
                    MIN_FONT_SIZE, MAX_FONT_SIZE, FONT_GRANULARITY,
                    TypedValue.COMPLEX_UNIT_SP
            );
        }
    }

    private RequirementView createRequirement(Context context, String text, boolean isSatisfied) {
        RequirementView view = new RequirementView(context);
        view.setSatisfied(isSatisfied);
        view.setText(text);

        return view;
    }

    /**
     * Builds the rows in three passes. First come the standard stats in a fixed order (happiness,
     * money, age), then every other requirement key in the map's iteration order, then one row per
     * required cycle. A key with a null value, or with no matching dependent modifier, produces no
     * row.
     */
    private List<RequirementView> createRequirements(Context context) {
        List<RequirementView> views = new ArrayList<>();

        Map<String, Double> requirements = modifier.getRequirements();

        if (requirements != null) {
            List<String> standardStats = new ArrayList<String>() {{
                add("happiness_stat");
                add("money_stat");
                add("age_stat");
            }};

            for (String standardRequirement : standardStats) {
                if (requirements.get(standardRequirement) == null) {
                    continue;
                }

                Double requirement = requirements.get(standardRequirement);
                if (requirement == null) {
                    continue;
                }
                // Money is formatted by FormatHelper.money; other values are truncated to int, so
                // 17.9 becomes 17.
                views.add(createRequirement(context,
                        formRequirement(context,
                                standardRequirement,
                                standardRequirement.equals("money_stat")
                                        ? FormatHelper.money(requirement)
                                        : String.valueOf(requirement.intValue())
                        ),
                        modifier.isStatSatisfied(context, standardRequirement)
                ));
            }

            // Standard keys were handled in the loop above and are skipped here.
            for (String requirementIdentifier : requirements.keySet()) {
                if (standardStats.contains(requirementIdentifier)) {
                    continue;
                }

                // For these keys the row shows the dependent modifier's title instead of a number.
                // A requirement with no matching modifier is dropped without a row.
                List<Modifier> dependencies = LifeEngine.getSharedEngine(context).statModifiersWithIdentifier(requirementIdentifier);
                Double requirement = requirements.get(requirementIdentifier);

                // First non-donate modifier of that stat whose value equals the required one
                Modifier dependent = null;
                for (Modifier m : dependencies) {
                    if (requirement != null && m.getValue(context) == requirement && !m.getDonate()) {
                        dependent = m;
                        break;
                    }
                }
                if (dependent != null) {
                    views.add(createRequirement(context,
                            formRequirement(context,
                                    requirementIdentifier,
                                    dependent.getTitle(context)
                            ),
                            modifier.isStatSatisfied(context, requirementIdentifier)
                    ));
                }
            }
        }

        // Cycle requirements are looked up among the modifiers of this modifier's own stat,
        // matched by identifier. Every cycle row takes its mark from the same isStatSatisfied
        // check on that stat, so all these rows show the same mark.
        if (modifier.getRequiredCycles() != null) {
            Map<String, Integer> requiredCycles = modifier.getRequiredCycles();

            for (String requirementIdentifier : requiredCycles.keySet()) {
                Modifier dependent = null;

                for (Modifier m : LifeEngine.getSharedEngine(context).statModifiersWithIdentifier(modifier.getStatIdentifier())) {
                    if (m.getIdentifier().equals(requirementIdentifier)) {
                        dependent = m;
                        break;
                    }
                }

                if (dependent == null) {
                    continue;
                }

                String dependentTitle = dependent.getTitle(context);

                // job_stat rows put the required cycle count into the format; any other stat uses
                // the education format with only the title.
                views.add(createRequirement(context,
                        modifier.getStatIdentifier().equals("job_stat")
                                ? getString(R.string.job_stat_experience_format, dependentTitle, requiredCycles.get(requirementIdentifier).toString())
                                : getString(R.string.education_stat_experience_format, dependentTitle),
                        modifier.isStatSatisfied(context, modifier.getStatIdentifier())
                ));
            }
        }

        return views;
    }

    /**
     * Produces "name tag value" joined by single spaces: the stat's display name, the image tag
     * from Stat.imageTagForIdentifier, then the formatted requirement.
     */
    private String formRequirement(Context context, String requirementIdentifier, String requirement) {
        return String.format(
                "%s %s %s",
                Stat.nameForIdentifier(context, requirementIdentifier),
                Stat.imageTagForIdentifier(requirementIdentifier),
                requirement
        );
    }

    /**
     * Does nothing while the views are unbound, since titleText is null before binding and after
     * unbind; otherwise it rebuilds the UI.
     */
    @Override
    public void onChange() {
        if (this.titleText == null) {
            return;
        }

        this.configureUI();
    }

    @OnClick(R.id.dismissArea)
    @Optional
    public void onDismissClicked() {
        onCancelClicked();
    }

    /**
     * Layout resource this dialog supplies to BaseDialog.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.dialog_modifier_requirements_wrapper;
    }
}
