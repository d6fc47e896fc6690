/*
 * Shows one achievement cell for a single life stat: once the stat identifier and listener are
 * set, updateStatus reads the shared engine's session and picks an image, its opacity and a title
 * for that stat. A missing stat, or one without an experience, is drawn faded with a default image
 * and title. A stat with an experience shows that experience's image and modifier title at full
 * opacity, and education gets extra handling for in-progress and highest experiences. The upgrade
 * icon is visible only while the session is alive, and a tap on it passes the stat identifier to
 * the listener. init must inflate, then bind, then call viewDidLoad, because the bound fields stay
 * null until binding.
 */
package com.zalmerio.zero2hero.view.status;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.GameData;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.engine.model.Stat;
import com.zalmerio.zero2hero.engine.model.modifier.Modifier;
import com.zalmerio.zero2hero.engine.model.modifier.ModifierExperience;
import com.zalmerio.zero2hero.util.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

public class AchievementItem extends ConstraintLayout {

    @BindView(R.id.achievement_text) TextView achievementText;
    @BindView(R.id.achievement_image) ImageView achievementImage;
    @BindView(R.id.upgrade_view) ImageView updateImage;

    /**
     * Receives upgrade taps; AchievementView sets it on each of its updateStatus passes.
     */
    private AchievementView.AchievementClickListener listener;
    /**
     * Key into the session's stats and into the title and image lookups; it must be set before
     * updateStatus runs or a tap arrives.
     */
    private String statIdentifier;

    public AchievementItem(Context context) {
        super(context);
        init();
    }

    public AchievementItem(Context context,
                           @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AchievementItem(Context context,
                           @Nullable AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called from every constructor, so getLayout runs during construction; an override must
     * return its layout without relying on subclass fields, which are not yet assigned at that
     * point.
     */
    protected void init() {
        inflate(getContext(), getLayout(), this);
        ButterKnife.bind(this, this);
        viewDidLoad();
    }

    public void setStatIdentifier(String statIdentifier) {
        this.statIdentifier = statIdentifier;
    }

    public void setListener(AchievementView.AchievementClickListener listener) {
        this.listener = listener;
    }

    @OnClick(R.id.upgrade_view)
    public void onUpgradeClick() {
        // Passes the identifier stored by setStatIdentifier, so the listener knows which stat the
        // tapped cell shows.
        listener.showModifierActivity(statIdentifier);
    }

    private void viewDidLoad() {
        updateImage.setImageResource(R.drawable.ic_update_modifier);
    }

    /**
     * Each call re-reads the session, so the cell only reflects a session change after it is
     * called again.
     */
    public void updateStatus() {
        updateImage.setVisibility(
                LifeEngine.getSharedEngine(getContext()).getSession().alive() ? VISIBLE : GONE
        );

        Stat stat = LifeEngine
                .getSharedEngine(getContext())
                .getSession()
                .getStat(statIdentifier);

        // Rebuilt on every call, and only these six identifiers have a default title; getString
        // needs an int resource id, so statIdentifier must be one of these keys whenever a default
        // title is used.
        Map<String, Integer> titleMap = new HashMap<String, Integer>() {
            {
                put("job_stat", R.string.label_achievement_job_0);
                put("accommodation_stat", R.string.label_achievement_job_accommodation_0);
                put("education_stat", R.string.label_achievement_job_education_0);
                put("marital_stat", R.string.label_achievement_job_marital_0);
                put("transport_stat", R.string.label_achievement_job_transport_0);
                put("food_stat", R.string.label_achievement_job_food_0);
            }
        };

        // No stat in the session yet: the stat's image name gets a _status suffix, is shown at 0.3
        // opacity, and the default title is used.
        if (stat == null) {
            String imageName = GameData.getImageNameForStatWithIdentifier(statIdentifier) + "_status";

            achievementImage.setAlpha(.3f);
            achievementImage.setImageResource(
                    ResourceHelper.getDrawableResource(getContext(), imageName)
            );

            achievementText.setText(getContext().getString(
                    titleMap.get(statIdentifier)
            ));
        } else {
            String imageName = null;
            ModifierExperience experience = null;

            // The main experience wins, and the extra experience is used only when the main one is
            // null.
            if (stat.getExperience() != null) {
                experience = stat.getExperience();
            } else {
                experience = stat.getExtraExperience();
            }

            // The experience identifier doubles as the drawable name passed to ResourceHelper.
            if (experience != null) {
                imageName = experience.getIdentifier();
            } else {
                imageName = GameData.getImageNameForStatWithIdentifier(statIdentifier);
            }

            achievementImage.setImageResource(
                    ResourceHelper.getDrawableResource(getContext(), imageName)
            );

            // Opacity tracks whether an experience exists: none gives 0.3 and any gives 1.
            if (experience == null) {
                achievementImage.setAlpha(.3f);
            } else {
                achievementImage.setAlpha(1f);
            }

            achievementText.setText(experience != null
                            ? experience.getModifier(getContext()).getTitle(getContext())
                            : getContext().getString(titleMap.get(statIdentifier))
            );

            // For education, the generic result above is overridden based on the highest
            // experience and on whether either experience is unfinished.
            if (statIdentifier.equals("education_stat")) {
                ModifierExperience highest = stat.highestModifierExperience(getContext());

                boolean inProgressFirstExperience = false;
                boolean inProgressExtraExperience = false;

                if (stat.getExperience() != null && !stat.getExperience().isCompleted(getContext())) {
                    inProgressFirstExperience = true;
                }

                if (stat.getExtraExperience() != null && !stat.getExtraExperience().isCompleted(getContext())) {
                    inProgressExtraExperience = true;
                }

                // Example: an unfinished main experience with no highest experience gives the
                // in-progress text, while the image and opacity set above stay and the return
                // skips the rest.
                if ((inProgressExtraExperience || inProgressFirstExperience) && highest == null) {
                    achievementText.setText(R.string.education_stat_in_progress);

                    return;
                }

                // Nothing in progress and no highest experience: revert to the faded default image
                // and title, replacing the experience-based image chosen above.
                if (highest == null) {
                    String imageNameLocal = GameData.getImageNameForStatWithIdentifier(statIdentifier);
                    achievementImage.setAlpha(.3f);

                    achievementImage.setImageResource(
                            ResourceHelper.getDrawableResource(getContext(), imageNameLocal)
                    );

                    achievementText.setText(getContext().getString(
                            titleMap.get(statIdentifier)
                    ));
                } else {
                    Modifier highestModifier = highest.getModifier(getContext());

                    // A highest experience whose modifier is null leaves the generic text and
                    // image from above in place.
                    if (highestModifier == null) {
                        return;
                    }

                    // Title and image come from the highest modifier, and opacity keeps the value
                    // set earlier.
                    achievementText.setText(highestModifier.getTitle(getContext()));
                    achievementImage.setImageResource(
                            ResourceHelper.getDrawableResource(getContext(), highestModifier.getIdentifier())
                    );
                }
            }
        }
    }

    /**
     * Subclasses override this to inflate a different layout, which still needs the three ids that
     * get bound.
     */
    public int getLayout() {
        return R.layout.item_achievement;
    }
}
