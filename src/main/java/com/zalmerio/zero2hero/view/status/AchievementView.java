/*
 * Holds the six achievement cells and refreshes them together. init binds the cells and stores
 * them in a fixed order, and updateStatus pairs each cell by position with a stat identifier,
 * passes on the current listener and asks each cell to redraw. A separator view is shown only
 * while the session is alive. setListener only stores the listener, and the cells receive it on
 * the next updateStatus.
 */
package com.zalmerio.zero2hero.view.status;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.LifeEngine;

import java.util.ArrayList;
import java.util.List;

public class AchievementView extends LinearLayout {

    @BindView(R.id.job_cell) AchievementItem jobCell;
    @BindView(R.id.accomodation_cell) AchievementItem accomodationCell;
    @BindView(R.id.education_cell) AchievementItem educationCell;
    @BindView(R.id.family_cell) AchievementItem familyCell;
    @BindView(R.id.transport_cell) AchievementItem transportCell;
    @BindView(R.id.food_cell) AchievementItem foodCell;
    @BindView(R.id.imageView) View separatorContainer;

    private List<AchievementItem> items;
    private AchievementClickListener listener;

    public AchievementView(Context context) {
        super(context);
        init();
    }

    public AchievementView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AchievementView(Context context,
                           @Nullable AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public AchievementView(Context context,
                           @Nullable AttributeSet attrs,
                           int defStyleAttr,
                           int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.achievements, this);
        ButterKnife.bind(this, this);

        // This order must match the identifier list in updateStatus, since cells and identifiers
        // are paired by index; familyCell, for example, is fourth and gets marital_stat.
        ArrayList<AchievementItem> items = new ArrayList<>();

        items.add(jobCell);
        items.add(accomodationCell);
        items.add(educationCell);
        items.add(familyCell);
        items.add(transportCell);
        items.add(foodCell);

        this.items = items;
    }

    public void updateStatus() {
        List<String> statIdentifiers = new ArrayList<String>() {
            {
                add("job_stat");
                add("accommodation_stat");
                add("education_stat");
                add("marital_stat");
                add("transport_stat");
                add("food_stat");
            }
        };

        // The identifier list has the same length as the cell list, six, so get(i) stays in range.
        for (int i = 0; i < items.size(); i++) {
            AchievementItem item = items.get(i);

            item.setStatIdentifier(statIdentifiers.get(i));
            // The listener is handed over before the redraw, so taps reach whichever listener was
            // stored at the time of this call.
            item.setListener(listener);
            item.updateStatus();
        }

        separatorContainer.setVisibility(LifeEngine
                .getSharedEngine(getContext())
                .getSession()
                .alive() ? VISIBLE : GONE
        );
    }

    public void setListener(AchievementClickListener listener) {
        this.listener = listener;
    }

    /**
     * Called with the identifier of the cell whose upgrade icon was tapped.
     */
    public interface AchievementClickListener {
        void showModifierActivity(String statIdentifier);
    }
}
