/*
 * Job screen: defaultConfigure groups the job_stat modifiers into one section per level,
 * updateStatuses turns them into a flat status list for JobModifierAdapter, and onResume scrolls
 * to the job currently held. Clicking a row applies the job directly when the row is flagged
 * disabled, otherwise after the requirements dialog is accepted, then rechecks the tutorial step
 * and refreshes statuses. getParameters points tutorial steps at the first or second job row or at
 * the toolbar's back button.
 */
package com.zalmerio.zero2hero.view.modifier;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.GameData;
import com.zalmerio.zero2hero.engine.model.modifier.Modifier;
import com.zalmerio.zero2hero.manager.tutorial.TutorialFocus;
import com.zalmerio.zero2hero.manager.tutorial.TutorialManager;
import com.zalmerio.zero2hero.manager.tutorial.TutorialParameters;

import java.util.ArrayList;
import java.util.List;

public class JobModifierActivity extends BaseModifierActivity<JobModifierAdapter> implements JobModifierAdapter.OnJobModifierClickListener {

    /**
     * One list per level; a null entry marks levels skipped between jobs.
     */
    private List<List<Modifier>> dataSource;
    /**
     * Zero-based section of the current job, derived from the stat value.
     */
    private int currentSection;

    @Override
    protected JobModifierAdapter createAdapter() {
        return new JobModifierAdapter(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // scrolling to current section
        int curIndex = currentIndex;
        curIndex++;
        if (currentSection > 0) {
            for (int i = 0; i < currentSection; i++) {
                curIndex += dataSource.get(i).size();
                curIndex++; // Skip section header
            }
        }
        if (layoutManager != null) {
            layoutManager.scrollToPositionWithOffset(curIndex, 0);
        }

        // Delayed so the scroll has a chance to lay out rows, since getCellData finds only
        // laid-out holders.
        recyclerView.postDelayed(this::showTutorialViewIfNeeded, 100);
    }

    @Override
    protected void defaultConfigure() {
        if (this.stat == null) {
            return;
        }
        int statValue = this.stat.getValueInt(this);
        double index = 0;
        List<Modifier> modifiers = engine.statModifiersWithIdentifier("job_stat");
        dataSource = new ArrayList<>();
        for (Modifier modifier : modifiers) {
            double modifierValue = modifier.getValue(this);
            // Section being filled, or null before the first one exists.
            List<Modifier> modifierSection = dataSource.isEmpty() ? null : dataSource.get(dataSource.size() - 1);

            // Trace for values 1, 1, 2, 4: both 1s go to section one, 2 opens section two, and 4
            // skips level 3, so it is added to section two after one null, giving [m3, null, m4].
            if ((int) (index + 1) == modifierValue) { // We have found first job in following level
                modifierSection = new ArrayList<>();
                dataSource.add(modifierSection);
                index = modifierValue;
            } else if (index < modifierValue) { // We have skipped jobs in level (possibly because they were blocked), so fill the gaps with "null"
                // At most one null placeholder per section.
                if (!modifierSection.contains(null)) {
                    modifierSection.add(null);
                }
                index = modifierValue;
            }
            modifierSection.add(modifier); // Adding available or blocked job...
            // ...and if we have been working on it, find current job index in section
            if (index == statValue && modifier.isCurrent(this)) {
                currentIndex = modifierSection.indexOf(modifier);
            }
        }

        // A stat value of 0 leaves currentSection unchanged, which is 0 on the first call.
        if (statValue > 0) this.currentSection = statValue - 1;
        updateStatuses();
    }

    @Override
    protected void updateStatuses() {
        this.modifierStatuses = new ArrayList<>();
        for (List<Modifier> modifierList : dataSource) {
            for (Modifier modifier : modifierList) {
                if (modifier == null) {
                    this.modifierStatuses.add(null);
                    continue;
                }
                // Priority is CURRENT, then ENABLED if available, else DISABLED; placeholders keep
                // null so positions stay aligned with the flattened dataSource.
                ModifierStatus modifierStatus = modifier.isCurrent(this) ? ModifierStatus.CURRENT : modifier.isAvailableWithDefaults(this) ? ModifierStatus.ENABLED : ModifierStatus.DISABLED;
                this.modifierStatuses.add(modifierStatus);
            }
        }

        // Every non-null, non-current entry before the last CURRENT becomes ALREADY_COMPLETED, so
        // [ENABLED, CURRENT, DISABLED] becomes [ALREADY_COMPLETED, CURRENT, DISABLED].
        if (modifierStatuses.contains(ModifierStatus.CURRENT)) {
            int lastIndex = modifierStatuses.lastIndexOf(ModifierStatus.CURRENT);
            for (int i = 0; i < lastIndex; i++) {
                if (modifierStatuses.get(i) != null && modifierStatuses.get(i) != ModifierStatus.CURRENT) {
                    modifierStatuses.set(i, ModifierStatus.ALREADY_COMPLETED);
                }
            }
        }

        this.modifierAdapter.setData(dataSource, this.modifierStatuses);
    }

    @Override
    public void onModifierClick(int section, int row, boolean disabled) {
        // selecting clicked modifier
        this.selectedModifier = dataSource.get(section).get(row);

        // A row flagged disabled is applied at once, without the dialog.
        if (disabled) {
            this.engine.applyStatModifier(this, this.selectedModifier, true);
            this.checkTutorialStatus();
            this.updateStatuses();
            return;
        }

        // show dialog and apply modifier after
        Runnable onAct = () -> {
            // The modifier is applied first so the tutorial check and the status refresh see the
            // new stat.
            this.engine.applyStatModifier(this, this.selectedModifier, true);
            this.checkTutorialStatus();
            this.updateStatuses();
        };

        // The dialog text is chosen by section, one title per level.
        String identifier = GameData.getJobModifierTitles(this).get(section);
        this.showModifierRequirementDialog(identifier, onAct);
    }

    @Override
    public View getCellData(int position) {
        // Null when the row is not laid out, for example when it is off screen.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);

        if (holder == null) {
            return null;
        }

        return holder.itemView;
    }

    @Override
    public TutorialParameters getParameters(String step) {
        TutorialParameters params = new TutorialParameters();

        final int position;
        if (TutorialManager.STEPS.Companion.getMODIFIER_FIND_JOB().equals(step)) {
            // Adapter position 1 is the first job, just after the first section header.
            position = 1;
        } else if (TutorialManager.STEPS.Companion.getMODIFIER_FIND_SECOND_JOB().equals(step)) {
            position = 2;
        } else if (TutorialManager.STEPS.Companion.getMODIFIER_FIND_JOB_BACK().equals(step) ||
                    TutorialManager.STEPS.Companion.getMODIFIER_FIND_SECOND_JOB_BACK().equals(step)) { // Handle back button
            View toolbar = findViewById(R.id.toolbar);
            params.setTutorialFocus(new TutorialFocus(toolbar, toolbar.findViewById(R.id.toolbar)));
            params.setHighlightOnly(true);
            // Highlights the toolbar and, on tap, goes back.
            params.setCompletionBlock(() -> {
                touchGuard();
                onBackButtonClicked();
            });
            return params;
        } else {
            return null;
        }

        final View cellData = getCellData(position);
        // No focus when the row has no view yet, so the tutorial gets null.
        if (cellData == null) {
            return null;
        }

        params.setTutorialFocus(new TutorialFocus(cellData, cellData.findViewById(R.id.button)));
        params.setHighlightOnly(true);
        params.setCompletionBlock(() -> {
            touchGuard();
            // Subtracting 1 turns the adapter position into a row index in section 0, past the
            // header.
            cellData.postDelayed(() -> onModifierClick(0, position - 1, false), 200);
        });

        return params;
    }

    @Override
    public String getStatIdentifier() {
        return "job_stat";
    }
}
