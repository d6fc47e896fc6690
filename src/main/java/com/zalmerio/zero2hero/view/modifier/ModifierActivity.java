package com.zalmerio.zero2hero.view.modifier;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.GameData;
import com.zalmerio.zero2hero.engine.model.modifier.Modifier;
import com.zalmerio.zero2hero.engine.model.modifier.ModifierExperience;
import com.zalmerio.zero2hero.manager.FormatHelper;
import com.zalmerio.zero2hero.manager.ads.AdsManager;
import com.zalmerio.zero2hero.manager.inapp.PurchaseManager;
import com.zalmerio.zero2hero.manager.tutorial.TutorialFocus;
import com.zalmerio.zero2hero.manager.tutorial.TutorialManager;
import com.zalmerio.zero2hero.manager.tutorial.TutorialParameters;
import com.zalmerio.zero2hero.view.base.SimpleDividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class ModifierActivity
        extends BaseModifierActivity<ModifierAdapter>
        implements ModifierAdapter.OnModifierClickListener, AdsManager.AdAvailabilityListener {
    private static final int EDUCATION_TUTORIAL_INDEX = 1;

    private List<Modifier> dataSource;
    private String clothesImageSuffix;

    private List<Boolean> modifiersVisibility;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        modifiersVisibility = new ArrayList<>();

        // Only the education screen listens for rewarded ad availability. onAvailabilityChanged
        // then redraws every row.
        if (getStatIdentifier().equals("education_stat")) {
            engine.getAdsManager(this).addRewardedAdAvailabilityListener(this);
        }
    }

    @Override
    protected ModifierAdapter createAdapter() {
        return new ModifierAdapter(this, this, getStatIdentifier());
    }

    @Override
    protected void setupUI() {
        String statIdentifier = getStatIdentifier();

        if (statIdentifier.equals("clothes_stat")) {
            clothesImageSuffix = FormatHelper.clothesStatSuffixForSession(this, engine.getSession());
        }
        if (statIdentifier.equals("happiness_stat") ||
                statIdentifier.equals("health_stat")) {
            SimpleDividerItemDecoration decoration = new SimpleDividerItemDecoration(this);
            recyclerView.addItemDecoration(decoration);
        }

        super.setupUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null layoutManager means the list is not set up yet, so there is nothing to scroll or
        // focus.
        if (layoutManager == null) {
            return;
        }

        // During the education tutorial step the list scrolls to the tutorial row instead of the
        // saved position.
        if (TutorialManager.STEPS.Companion.getMODIFIER_APPLY_EDUCATION().equals(TutorialManager.getSharedManager(this).getCurrentStep())) {
            layoutManager.scrollToPositionWithOffset(EDUCATION_TUTORIAL_INDEX, 20);
        } else {
            layoutManager.scrollToPositionWithOffset(currentIndex, 20);
        }

        // Tutorial
        recyclerView.post(this::showTutorialViewIfNeeded);
    }

    private HashMap<String, Integer> educationSortIndexes() {
        return new HashMap<String, Integer>() {{
            put("education_stat_modifier_15", -3);
            put("education_stat_modifier_1", -2);
            put("education_stat_modifier_16", -1);
        }};
    }

    @Override
    protected void defaultConfigure() {
        String statIdentifier = getStatIdentifier();
        List<Modifier> modifiers = engine.statModifiersWithIdentifier(statIdentifier);
        // Copied so that sorting never reorders the engine's list. A null result becomes an empty
        // list.
        ArrayList<Modifier> mutableModifiers = modifiers != null
                ? new ArrayList<>(modifiers)
                : new ArrayList<>();
        boolean shouldSortByCycleCost = statIdentifier.equals("transport_stat") ||
                statIdentifier.equals("accommodation_stat");
        if (shouldSortByCycleCost) {
            // Transport and accommodation are listed from cheapest to dearest cycle cost.
            Collections.sort(mutableModifiers, (a, b) -> Double.compare(a.getCycleCost(), b.getCycleCost()));
        } else {
            if (statIdentifier.equals("education_stat")) {
                HashMap<String, Integer> sortIndexes = educationSortIndexes();
                // Pinned identifiers sort first as -3, -2, -1. Other rows use getValue truncated
                // to int, so they stay after the pinned ones only while that is 0 or more. Values
                // such as 2.4 and 2.9 both become 2 and tie. Collections.sort is stable, so tied
                // rows keep the engine's order.
                Collections.sort(mutableModifiers, (a, b) -> {
                    Integer aIndex = sortIndexes.get(a.getIdentifier());
                    if (aIndex == null) {
                        aIndex = Double.valueOf(a.getValue(this)).intValue();
                    }
                    Integer bIndex = sortIndexes.get(b.getIdentifier());
                    if (bIndex == null) {
                        bIndex = Double.valueOf(b.getValue(this)).intValue();
                    }
                    return Integer.compare(aIndex, bIndex);
                });
            } else {
                Collections.sort(mutableModifiers, (a, b) -> Double.compare(a.getValue(this), b.getValue(this)));
            }
        }
        dataSource = mutableModifiers;
        updateStatuses();

        // Picks the later of the current row and the last completed row. For statuses [COMPLETED,
        // COMPLETED, CURRENT, ENABLED] this is max(2, 1) = 2. When neither exists both give -1,
        // and currentIndex keeps its earlier value.
        int lastCurrendOrCompleted = Math.max(
                modifierStatuses.indexOf(ModifierStatus.CURRENT),
                modifierStatuses.lastIndexOf(ModifierStatus.ALREADY_COMPLETED)
        );
        if (lastCurrendOrCompleted != -1) {
            currentIndex = lastCurrendOrCompleted;
        }
    }

    @Override
    public View getCellData(int cellIndex) {
        // Null before the list view exists, or when the row has no view holder.
        if (recyclerView == null) return null;
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(cellIndex);
        if (holder == null) {
            return null;
        }
        return holder.itemView;
    }

    @Override
    protected void updateStatuses() {
        modifierStatuses = new ArrayList<>();
        modifiersVisibility = new ArrayList<>();

        boolean canStartOver = true;
        if (getStatIdentifier().equals("education_stat")) {
            // When both experience values are present, every row that is not current or completed
            // is disabled, even if its defaults would allow it.
            if (stat.getExperience() != null && stat.getExtraExperience() != null) canStartOver = false;
        }

        for (int i = 0; i < dataSource.size(); i++) {
            Modifier modifier = dataSource.get(i);

            boolean isEducation = modifier.getStatIdentifier().equals("education_stat");
            boolean isCurrent = modifier.isCurrent(this);
            boolean isCompleted = isEducation && modifier.alreadyCompleted(this);
            boolean alreadyBeen = isEducation && modifier.alreadyBeen(this);
            // Precedence is tutorial lock, then current, completed, already been, and finally
            // plain availability. The tutorial lock never touches row 0, so the row the tutorial
            // points at stays clickable.
            ModifierStatus status = (i > 0) && isDisabledForTutorial() ?
                    ModifierStatus.DISABLED :
                    (isCurrent ? ModifierStatus.CURRENT :
                            (isCompleted ? ModifierStatus.ALREADY_COMPLETED :
                                    alreadyBeen ?
                                            (modifier.isAvailableWithDefaults(this) && canStartOver ?
                                                    ModifierStatus.ALREADY_BEEN_ENABLED :
                                                    ModifierStatus.ALREADY_BEEN_DISABLED) :
                                            (modifier.isAvailableWithDefaults(this) && canStartOver ? ModifierStatus.ENABLED : ModifierStatus.DISABLED)));
            modifierStatuses.add(status);

            int cycles = stat.getExperienceCycleCount(modifier.getIdentifier());
            // A row counts as visible only if it has logged experience cycles or is the current
            // modifier.
            modifiersVisibility.add(cycles > 0 || isCurrent);
        }

        modifierAdapter.setData(dataSource, clothesImageSuffix, modifiersVisibility, modifierStatuses, stat);
    }

    private boolean isDisabledForTutorial() {
        if (TutorialManager.getSharedManager(this).isFreeGame()) return false;

        String currentStep = TutorialManager.getSharedManager(this).getCurrentStep();
        if (currentStep == null) return false;

        switch (getStatIdentifier()) {
            case "food_stat":
                return currentStep.equals(TutorialManager.STEPS.Companion.getMODIFIER_APPLY_FOOD());
            case "clothes_stat":
                return currentStep.equals(TutorialManager.STEPS.Companion.getMODIFIER_APPLY_CLOTHES());
            case "happiness_stat":
                return currentStep.equals(TutorialManager.STEPS.Companion.getMODIFIER_APPLY_HAPPINESS());
            case "health_stat":
                return currentStep.equals(TutorialManager.STEPS.Companion.getMODIFIER_APPLY_HEALTH());
            case "accommodation_stat":
                return Objects.equals(currentStep, TutorialManager.STEPS.Companion.getMODIFIER_FIND_HOUSE());
        }

        return false;
    }

    @Override
    public void onModifierClick(int index, boolean shouldSkipAlert) {
        // modifierStatuses and dataSource are filled in step by updateStatuses, so one index
        // addresses both.
        selectedModifierStatus = modifierStatuses.get(index);
        selectedModifier = dataSource.get(index);

        Runnable reloadAdapter = () -> modifierAdapter.setData(dataSource, clothesImageSuffix, modifiersVisibility, modifierStatuses, stat);
        Runnable applyMod = () -> {
            engine.applyStatModifier(this, selectedModifier, true);
            checkTutorialStatus();
            updateStatuses();
        };

        String statIdentifier = getStatIdentifier();

        boolean isMarital = statIdentifier.equals("marital_stat");
        boolean isEducation = statIdentifier.equals("education_stat");

        boolean requiresCycles = isEducation &&
                selectedModifier.getRequiredCycles() != null &&
                !selectedModifier.getRequiredCycles().isEmpty();
        boolean requiresJob = isMarital &&
                selectedModifier.getRequirements() != null &&
                !selectedModifier.getRequirements().isEmpty();

        // Clicking the current education modifier shows a rewarded ad instead of applying it.
        // Statuses are rebuilt in the ad callback.
        if (statIdentifier.equals("education_stat") && selectedModifierStatus == ModifierStatus.CURRENT) {
            ModifierExperience experience = stat.getModifierExperience(selectedModifier.getIdentifier());
            engine.getAdsManager(this).showEducationCycleRewardedAd(experience, this::updateStatuses);
        } else if (!requiresCycles && !requiresJob) {
            // Paid modifiers that are not owned go through purchase. On success, education rows
            // are only redrawn and other stats apply the modifier. The session is saved in both
            // cases.
            if (selectedModifier.getDonate() && !PurchaseManager.getSharedManager(this).isPurchasedNonConsumableWithTimingIdentifier(selectedModifier.getIdentifier())) {
                PurchaseManager.getSharedManager(this).purchaseProduct(this,
                        selectedModifier.productModel(this),
                        () -> {
                            if (statIdentifier.equals("education_stat")) {
                                reloadAdapter.run();
                            } else {
                                engine.applyStatModifier(this, selectedModifier, false);
                            }
                            engine.saveSession(this);
                            updateStatuses();
                            showAlertWithText(R.string.alert_message_purchase_buy_success, true);
                        },
                        () -> showAlertWithText(R.string.alert_message_purchase_buy_error, false));
            } else if (shouldSkipAlert) {
                applyMod.run();
            } else {
                showModifierConfirmation(applyMod);
            }
        } else if (shouldSkipAlert) {
            applyMod.run();
        } else {
            // The dialog always shows the first title from the job modifier list, whichever
            // modifier was clicked.
            showModifierRequirementDialog(GameData.getJobModifierTitles(this).get(0), applyMod);
        }
    }

    @Override
    public TutorialParameters getParameters(String forTutorialStep) {
        if (forTutorialStep == null) return null;

        String statIdentifier = getStatIdentifier();

        if (TutorialManager.STEPS.Companion.getMODIFIER_APPLY_HEALTH().equals(forTutorialStep)) {
            if (statIdentifier.equals("health_stat")) {
                return configureParams();
            }
        } else if (TutorialManager.STEPS.Companion.getMODIFIER_APPLY_HAPPINESS().equals(forTutorialStep)) {
            if (statIdentifier.equals("happiness_stat")) {
                return configureParams();
            }
        } else if (TutorialManager.STEPS.Companion.getMODIFIER_APPLY_EDUCATION().equals(forTutorialStep)) {
            if (statIdentifier.equals("education_stat")) {
                // Assumes the education list has at least two rows. If the tutorial row is not
                // ENABLED, the step is finished here and null is returned.
                if (modifierStatuses.get(EDUCATION_TUTORIAL_INDEX) == ModifierStatus.ENABLED) {
                    return configureParams();
                } else {
                    // The tutorial modifier is not available, so the step is skipped
                    TutorialManager.getSharedManager(this).finishCurrentStep();
                }
            }
        } else if (TutorialManager.STEPS.Companion.getMODIFIER_FIND_HOUSE().equals(forTutorialStep)) {
            if (statIdentifier.equals("accommodation_stat")) {
                return configureParams();
            }
        } else if (TutorialManager.STEPS.Companion.getMODIFIER_APPLY_FOOD().equals(forTutorialStep)) {
            if (statIdentifier.equals("food_stat")) {
                return configureParams();
            }
        } else if (TutorialManager.STEPS.Companion.getMODIFIER_APPLY_CLOTHES().equals(forTutorialStep)) {
            if (statIdentifier.equals("clothes_stat")) {
                return configureParams();
            }
        // Back step
        } else if (TutorialManager.STEPS.Companion.getMODIFIER_APPLY_CLOTHES_BACK().equals(forTutorialStep) ||
                TutorialManager.STEPS.Companion.getMODIFIER_APPLY_FOOD_BACK().equals(forTutorialStep) ||
                TutorialManager.STEPS.Companion.getMODIFIER_FIND_HOUSE_BACK().equals(forTutorialStep) ||
                TutorialManager.STEPS.Companion.getMODIFIER_APPLY_EDUCATION_BACK().equals(forTutorialStep) ||
                TutorialManager.STEPS.Companion.getMODIFIER_APPLY_HAPPINESS_BACK().equals(forTutorialStep) ||
                TutorialManager.STEPS.Companion.getMODIFIER_APPLY_HEALTH_BACK().equals(forTutorialStep)) {
            // Back steps highlight the toolbar, and finishing the step leaves the screen.
            View selectedView = findViewById(R.id.toolbar);

            TutorialParameters params = new TutorialParameters();
            params.setTutorialFocus(new TutorialFocus(selectedView, selectedView.findViewById(R.id.toolbar)));
            params.setHighlightOnly(true);
            params.setCompletionBlock(() -> {
                touchGuard();
                onBackButtonClicked();
            });

            return params;
        }

        return null;
    }

    private TutorialParameters configureParams() {
        String statIdentifier = getStatIdentifier();
        // Must match the row scrolled to in onResume: row 1 for education, row 0 for every other
        // stat.
        int viewIndex = statIdentifier.equals("education_stat") ? EDUCATION_TUTORIAL_INDEX : 0;
        View selectedView = getCellData(viewIndex);
        // Null when that row is not laid out, and then no tutorial step is shown.
        if (selectedView != null) {
            TutorialParameters params = new TutorialParameters();
            params.setTutorialFocus(new TutorialFocus(selectedView, selectedView.findViewById(R.id.button)));
            params.setHighlightOnly(true);
            params.setCompletionBlock(() -> {
                touchGuard();
                // touchGuard runs first, then the click is delayed by 200 ms. It passes false, so
                // the normal confirmation or requirement dialog still appears.
                selectedView.postDelayed(() -> onModifierClick(viewIndex, false), 200);
            });

            return params;
        }

        return null;
    }

    @Override
    public void onAvailabilityChanged(boolean available) {
        modifierAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        engine.getAdsManager(this).removeRewardedAdAvailabilityListener(this);
        super.onDestroy();
    }
}
