/*
 * Base screen for one stat's list of modifiers. onCreate binds views, adapts the layout to tablets
 * and loads the stat named by getStatIdentifier from the engine session. It then builds the title,
 * status bar and RecyclerView and hands off to the subclass's defaultConfigure, createAdapter and
 * updateStatuses. Local broadcasts for a month change or a booster purchase rerun updateStatuses.
 * Tutorial broadcasts, handled only between onResume and onPause, re-show the tutorial overlay.
 * After a modifier is applied, checkTutorialStatus finishes the current tutorial step only when
 * both this screen and the stat's new state match that step.
 */
package com.zalmerio.zero2hero.view.modifier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Guideline;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerio.trickygoblins.R;
import com.zalmerio.zero2hero.engine.GameData;
import com.zalmerio.zero2hero.engine.model.Stat;
import com.zalmerio.zero2hero.engine.model.modifier.Modifier;
import com.zalmerio.zero2hero.engine.model.modifier.ModifierExperience;
import com.zalmerio.zero2hero.engine.session.Session;
import com.zalmerio.zero2hero.manager.tutorial.TutorialManager;
import com.zalmerio.zero2hero.util.Visuals;
import com.zalmerio.zero2hero.view.base.activity.LifeActivity;
import com.zalmerio.zero2hero.view.base.dialog.BaseDialog;
import com.zalmerio.zero2hero.view.game.StatusBarController;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * T is the concrete adapter type the subclass returns from createAdapter; it is kept in
 * modifierAdapter.
 */
public abstract class BaseModifierActivity<T extends RecyclerView.Adapter> extends LifeActivity implements StatusBarController, TutorialManager.TutorialSupply, ModifierSource {

    @BindView(R.id.guideline_v_left) Guideline leftGuideline;
    @BindView(R.id.guideline_v_right) Guideline rightGuideline;
    @BindView(com.zalmerio.zero2hero.R.id.title_text) TextView titleText;

    @BindView(com.zalmerio.zero2hero.R.id.recycler) RecyclerView recyclerView;

    /**
     * Read by isDisabled, where null counts as disabled.
     */
    protected ModifierStatus selectedModifierStatus;
    /**
     * Returned by getModifier; subclasses set it when a row is clicked.
     */
    protected Modifier selectedModifier;
    protected Stat stat;

    protected LinearLayoutManager layoutManager;
    protected T modifierAdapter;
    protected List<ModifierStatus> modifierStatuses;
    /**
     * Row of the current modifier inside its section, set by subclasses and used for scrolling.
     */
    protected int currentIndex;

    private BroadcastReceiver tutorialUpdateReceiver;
    /**
     * Registered in onCreate for two actions and unregistered in onDestroy; a single unregister
     * call removes it for both filters.
     */
    private BroadcastReceiver monthChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Skips the refresh when the view field is null, the state the binding's unbind leaves
            // behind.
            if (recyclerView == null) return;
            updateStatuses();
        }
    };

    @Override
    public String name() {
        // For example, the job screen yields modifier_job_stat.
        return "modifier_" + getStatIdentifier();
    }

    private void registerTutorialReceiver() {
        tutorialUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Posting defers the check to the main thread queue, after any pending work
                // already queued on the list.
                recyclerView.post(BaseModifierActivity.this::showTutorialViewIfNeeded);
            }
        };

        LocalBroadcastManager.getInstance(this).registerReceiver(tutorialUpdateReceiver, TutorialManager.getTutorialFilterIntent());
    }

    /**
     * Nulls the field so a repeated call, as in onPause followed by onDestroy, does nothing.
     */
    private void ungregisterTutorialReceiver() {
        if (tutorialUpdateReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(tutorialUpdateReceiver);
            tutorialUpdateReceiver = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
        setContentView(com.zalmerio.zero2hero.R.layout.activity_modifier);
        ButterKnife.bind(this);
        // Runs after bind so the guidelines are set; rootView and statusBarPager come from the
        // parent activity.
        tuneForAspect();

        Session session = engine.getSession();
        // Without a session or character the screen stays empty: no stat, no adapter and no month
        // receiver.
        if (session == null) return;
        if (session.getCharacter() == null) return;
        // Order matters: setupUI reads stat for the title and creates the adapter, and
        // defaultConfigure runs last because subclasses push data into that adapter.
        stat = session.getStat(getStatIdentifier());
        modifierStatuses = new ArrayList<>();
        setupUI();
        defaultConfigure();
        LocalBroadcastManager.getInstance(this).registerReceiver(monthChangeReceiver, new IntentFilter("com.zalmerio.zero2hero.CHANGE_MONTH"));
        LocalBroadcastManager.getInstance(this).registerReceiver(monthChangeReceiver, new IntentFilter("com.zalmerio.zero2hero.BOUGHT_BOOSTER"));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Tutorial broadcasts are handled only while this screen is in the foreground.
        registerTutorialReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();

        ungregisterTutorialReceiver();
    }

    private void setupRecycler() {
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        modifierAdapter = createAdapter();
        recyclerView.setAdapter(modifierAdapter);
    }

    private void tuneForAspect() {
        if (rootView == null) {
            Log.i("Base Mod Activity", "Root view is null, cannot tune for tablet");
            return;
        }
        ConstraintSet set = new ConstraintSet();
        set.clone(rootView);
        // The status bar pager keeps a width:height of 7:1 on tablets and 5:1 elsewhere.
        set.setDimensionRatio(statusBarPager.getId(), Visuals.isTablet() ? "7:1" : "5:1");
        set.applyTo(rootView);

        if (Visuals.isTablet()) {
            // Narrows the content to the middle 76 percent of the width on tablets; phones keep
            // the layout's guideline values.
            leftGuideline.setGuidelinePercent(0.12f);
            rightGuideline.setGuidelinePercent(0.88f);
        }
    }

    protected void setupUI() {
        titleText.setText(stat.localizedTitle(this));
        statusBarPager.setup(false);
        setupRecycler();
    }

    public String getStatIdentifier() {
        // Null when the launching intent lacks the extra; subclasses may override this with a
        // fixed id.
        return getIntent().getStringExtra("stat_identifier");
    }

    protected void showTutorialViewIfNeeded() {
        TutorialManager tutorial = TutorialManager.getSharedManager(this);
        if (tutorial.isFreeGame()) return;

        // During the second-job game-screen step, the overlay appears only on the job screen and
        // only once the second job in the job_stat list can be taken.
        if (Objects.equals(tutorial.getCurrentStep(), TutorialManager.STEPS.Companion.getGAMESCREEN_FIND_SECOND_JOB())) {
            if (!getStatIdentifier().equals("job_stat")) { // Check only if we're in "second job" step
                return;
            }

            List<Modifier> jobs = GameData.getStatModifiers(this).get("job_stat");
            Modifier modifier = jobs.get(1); // Check second job only

            if (!modifier.isAvailableWithDefaults(this)) {
                return;
            }
        }

        // Posted so the tutorial is shown after pending view work on the list.
        recyclerView.post(() -> tutorial.showIfNeeded(this));
    }

    private Stat getStat(String statIdentifier) {
        return engine.getSession().getStat(statIdentifier);
    }

    protected void checkTutorialStatus() {
        TutorialManager tutorialManager = TutorialManager.getSharedManager(this);
        if (tutorialManager.isFreeGame()) return;

        // Both checks must pass: shouldComplete ties the step to this screen's stat, and
        // checkStatusIfNeededForStep ties it to the stat's resulting state.
        boolean shouldComplete = shouldComplete();
        boolean statusMatches = checkStatusIfNeededForStep(tutorialManager.getCurrentStep());
        if (statusMatches && shouldComplete) {
            tutorialManager.finishCurrentStep();
        }
    }

     /**
    * Check if given stat has certain requirement to complete specific step
    */
    private boolean checkStatusIfNeededForStep(String step) {
        if (TutorialManager.STEPS.Companion.getMODIFIER_FIND_HOUSE().equals(step)) {
            Stat stat = getStat("accommodation_stat");
            int value = stat.getValueInt(this);
            // The house step counts as done once the accommodation stat's integer value is exactly
            // 1.
            return value == 1;
        } else if (TutorialManager.STEPS.Companion.getMODIFIER_FIND_JOB().equals(step)) {
            Stat stat = getStat("job_stat");
            ModifierExperience experience = stat.getExperience();
            // Done only when the job being worked is the specific first-level job named here.
            return experience != null && experience.getIdentifier().equals("job_stat_modifier_1_1");
        } else if (TutorialManager.STEPS.Companion.getMODIFIER_APPLY_FOOD().equals(step)) {
            Stat stat = getStat("food_stat");
            int value = stat.getValueInt(this);
            return value == 1;
        } else if (TutorialManager.STEPS.Companion.getMODIFIER_APPLY_CLOTHES().equals(step)) {
            Stat stat = getStat("clothes_stat");
            int value = stat.getValueInt(this);
            return value == 1;
        } else if (TutorialManager.STEPS.Companion.getMODIFIER_FIND_SECOND_JOB().equals(step)) {
            Stat stat = getStat("job_stat");
            ModifierExperience experience = stat.getExperience();
            return experience != null && experience.getIdentifier().equals("job_stat_modifier_1_2");
        }

        // Other steps are never completed by a stat status
        return false;
    }

    private boolean shouldComplete() {
        String statId = getStatIdentifier();
        String step = TutorialManager.getSharedManager(this).getCurrentStep();

        // No current step means there is nothing to complete.
        if (step == null) return false;

        // Each stat screen can complete only its own step, so food_stat completes only the
        // apply-food step; unknown ids return false.
        switch (statId) {
            case "accommodation_stat":
                return step.equals(TutorialManager.STEPS.Companion.getMODIFIER_FIND_HOUSE());
            case "job_stat":
                return step.equals(TutorialManager.STEPS.Companion.getMODIFIER_FIND_JOB()) ||
                        step.equals(TutorialManager.STEPS.Companion.getGAMESCREEN_FIND_SECOND_JOB()); // Second job completion occurs when we have been moved to GameScreen

            case "food_stat":
                return step.equals(TutorialManager.STEPS.Companion.getMODIFIER_APPLY_FOOD());

            case "clothes_stat":
                return step.equals(TutorialManager.STEPS.Companion.getMODIFIER_APPLY_CLOTHES());

            case "happiness_stat":
                return step.equals(TutorialManager.STEPS.Companion.getMODIFIER_APPLY_HAPPINESS());

            case "health_stat":
                return step.equals(TutorialManager.STEPS.Companion.getMODIFIER_APPLY_HEALTH());

            case "education_stat":
                return step.equals(TutorialManager.STEPS.Companion.getMODIFIER_APPLY_EDUCATION());

            default:
                return false;
        }
    }

    /**
     * Subclass hooks: defaultConfigure builds the data and is called once from onCreate,
     * createAdapter is called from setupRecycler, updateStatuses runs on creation and on month or
     * booster broadcasts, and getCellData returns a row's view.
     */
    protected abstract void defaultConfigure();
    protected abstract T createAdapter();
    protected abstract void updateStatuses();
    protected abstract View getCellData(int position);

    /**
     * The runnable runs only when the user accepts; cancel does nothing and a null runnable is
     * allowed.
     */
    protected void showModifierRequirementDialog(String identifier, Runnable runnable) {
        ModifierRequirementsDialog requirementsDialog = ModifierRequirementsDialog.newInstance(identifier);
        requirementsDialog.setListener(new BaseDialog.OnAcceptListener() {
            @Override public void onAcceptClick() {
                if (runnable != null) runnable.run();
            }
            @Override public void onCancelClick() {}
        });
        showFragment(requirementsDialog, "dialog_modifier_info");
    }

    /**
     * Same accept-only contract as the requirements dialog, shown under the same fragment tag.
     */
    protected void showModifierConfirmation(Runnable runnable) {
        ModifierConfirmationDialog confirmationDialog = new ModifierConfirmationDialog();
        confirmationDialog.setListener(new BaseDialog.OnAcceptListener() {
            @Override public void onAcceptClick() {
                if (runnable != null) runnable.run();
            }
            @Override public void onCancelClick() {}
        });
        showFragment(confirmationDialog, "dialog_modifier_info");
    }

    @Override
    public Modifier getModifier() {
        return selectedModifier;
    }

    @Override
    public boolean isDisabled() {
        // True when nothing is selected or the selected row is disabled.
        return selectedModifierStatus == null || selectedModifierStatus == ModifierStatus.DISABLED;
    }

    @Override
    protected void adjustForInsets(DisplayCutout cutout) {
        statusBarPager.adjustForInsets(cutout);
        // Pads only left and right by the cutout's safe insets; top and bottom padding become
        // zero.
        rootView.setPadding(cutout.getSafeInsetLeft(), 0, cutout.getSafeInsetRight(), 0);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy and nulls the field so the receiver is removed only
        // once.
        if (monthChangeReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(monthChangeReceiver);
            monthChangeReceiver = null;
        }
        ungregisterTutorialReceiver();
        // Detaches the adapter from the list before the activity is torn down.
        recyclerView.setAdapter(null);
        super.onDestroy();
    }
}
