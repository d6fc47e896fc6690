/*
 * A compound view that inflates status_text_view and fills one panel with goal, budget or event
 * text from the shared LifeEngine session, chosen by the TextStatusType passed to setType. setType
 * must be called before updateStatus, because updateStatus switches on the stored type. Each
 * branch first sets which parts are visible: the president image, the budget total and the
 * separator. It then builds SpannableStringBuilder text from goal or message attributed strings
 * and hands it to the AttributedTextView fields. The text colours captured at init are used to
 * restore the normal look after an empty-state placeholder has centred and dimmed the text.
 */
package com.zalmerio.zero2hero.view.status;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.GameData;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.engine.model.Goal;
import com.zalmerio.zero2hero.engine.model.Message;
import com.zalmerio.zero2hero.engine.session.Session;
import com.zalmerio.zero2hero.view.base.text.AttributedTextView;

import java.util.ArrayList;
import java.util.List;

public class StatusTextView extends ConstraintLayout {

    @BindView(R.id.top_title) AttributedTextView topTitle;
    @BindView(R.id.top_text) AttributedTextView topText;
    @BindView(R.id.president_image) ImageView presidentImage;
    @BindView(R.id.president_text) AttributedTextView presidentText;
    @BindView(R.id.budget_total_title) AttributedTextView budgetTotalTitle;
    @BindView(R.id.budget_total_text) AttributedTextView budgetTotalText;
    @BindView(R.id.bottom_separator) View bottomSeparator;

    /**
     * Null until setType is called; updateStatus switches on it, so it must be set before the
     * first update.
     */
    private TextStatusType type;
    /**
     * Colour states captured right after inflation, so the normal colours can be restored after
     * white_60 has been applied for an empty state.
     */
    private ColorStateList topTextColors;
    private ColorStateList budgetTotalTextColors;

    public StatusTextView(Context context) {
        super(context);
        init();
    }

    public StatusTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StatusTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.status_text_view, this);
        ButterKnife.bind(this, this);
        // Runs after ButterKnife.bind, which is what makes topText and budgetTotalText non-null
        // here.
        topTextColors = topText.getTextColors();
        budgetTotalTextColors = budgetTotalText.getTextColors();
    }

    public void setType(TextStatusType type) {
        this.type = type;
    }

    public void updateStatus() {
        Context context = getContext();
        LifeEngine engine = LifeEngine.getSharedEngine(getContext());
        Session session = engine.getSession();

        List<Goal> goals;
        List<Message> messages;
        switch (type) {
            case GOALS:
                bottomSeparator.setVisibility(VISIBLE);
                budgetTotalTitle.setVisibility(GONE);
                budgetTotalText.setVisibility(GONE);
                topText.setGravity(Gravity.LEFT);
                topText.setTextColor(topTextColors);

                goals = GameData.getGoals(context);

                // Collects the non-extension goals on job_stat from GameData; the last of them is
                // the president goal. GameData must hold at least one such goal, because the last
                // element is read without a size check.
                List<Goal> presidentGoals = new ArrayList<>();
                for (Goal goal : goals) {
                    if (goal.getStatIdentifier().equals("job_stat") && !goal.getExtension()) {
                        presidentGoals.add(goal);
                    }
                }

                Goal presidentGoal = presidentGoals.get(presidentGoals.size() - 1);

                SpannableStringBuilder topBuilder = new SpannableStringBuilder();

                // The two most recently completed goals head the list, each followed by a newline.
                List<Goal> lastTwoCompletedGoals = LifeEngine.getSharedEngine(context).getSession().getLastTwoCompletedGoals();
                for (Goal goal : lastTwoCompletedGoals) {
                    topBuilder.append(goal.getAttributedString(context, (int) topText.getTextSize()));
                    topBuilder.append("\n");
                }

                // Distinct stat identifiers in first-seen order, e.g. session goals on stats A, B,
                // A give [A, B], which sets the order of the lines below.
                List<String> allGoalsStatIds = new ArrayList<>();

                for (Goal goal : session.getGoals()) {
                    String statId = goal.getStatIdentifier();
                    if (!allGoalsStatIds.contains(statId)) {
                        allGoalsStatIds.add(statId);
                    }
                }

                // For each stat, show the first visible regular goal and the first visible extension goal
                for (String statId : allGoalsStatIds) {
                    // False is visited before true, so each stat adds at most two lines: its
                    // regular goal first, then its extension goal.
                    for (Boolean extension : new ArrayList<Boolean>() {{
                        add(false);
                        add(true);
                    }}) {

                        List<Goal> statAndExtensionGoals = new ArrayList<>();
                        for (Goal goal : session.getGoals()) {
                            // Keeps session order and excludes hidden goals and the president
                            // achievement goal, so the first match below is the earliest visible
                            // goal of this kind.
                            if (goal.getStatIdentifier().equals(statId) && !goal.getIdentifier().equals("goal_achievement_job_president") && goal.getExtension() == extension && !goal.getHidden()) {
                                statAndExtensionGoals.add(goal);
                            }
                        }

                        List<Goal> shownGoals = new ArrayList<>();
                        if (statAndExtensionGoals.size() > 0) {
                            shownGoals.add(statAndExtensionGoals.get(0));
                        }

                        for (Goal goal : shownGoals) {
                            topBuilder.append(goal.getAttributedString(context, (int) topText.getTextSize()));
                            topBuilder.append("\n");
                        }
                    }
                }

                topText.setAttributedText(topBuilder);

                // The president goal is shown in its own text view, sized from that view's text
                // size truncated to int.
                presidentText.setAttributedText(presidentGoal.getAttributedString(context, (int) presidentText.getTextSize()));

                // The image is shown only while the president goal is not yet achieved.
                presidentImage.setVisibility(presidentGoal.isAchieved(context) ? GONE : VISIBLE);

                topTitle.setText(R.string.label_goals);
                break;
            case EVENTS:
                bottomSeparator.setVisibility(GONE);
                presidentImage.setVisibility(GONE);
                budgetTotalTitle.setVisibility(GONE);
                budgetTotalText.setVisibility(GONE);

                topTitle.setText(R.string.label_events);

                SpannableStringBuilder eventsBuilder = new SpannableStringBuilder();

                // A newline follows each message that does not equal the last log entry, so the
                // text has no trailing newline.
                for (Message message : session.getEventLog()) {
                    eventsBuilder.append(message.attributedString(context, (int) topText.getTextSize()));
                    if (!session.getEventLog().get(session.getEventLog().size() - 1).equals(message)) {
                        eventsBuilder.append("\n");
                    }
                }

                // An empty log gets a placeholder that is centred and dimmed to white_60.
                if (session.getEventLog().size() == 0) {
                    eventsBuilder.append(context.getString(R.string.label_no_events));
                    topText.setGravity(Gravity.CENTER);
                    topText.setTextColor(context.getResources().getColor(R.color.white_60));
                } else {
                    topText.setGravity(Gravity.LEFT);
                    topText.setTextColor(topTextColors);
                }

                topText.setAttributedText(eventsBuilder);
                break;
            case BUDGET:
                bottomSeparator.setVisibility(VISIBLE);
                presidentImage.setVisibility(GONE);
                budgetTotalTitle.setVisibility(VISIBLE);
                budgetTotalText.setVisibility(VISIBLE);

                topTitle.setText(R.string.label_budget);
                budgetTotalTitle.setText(R.string.label_total);

                // Budget lines fill topText, and TOTAL_ONLY lines fill budgetTotalText below. Each
                // list gets its own placeholder when empty.
                messages = session.statusMessagesWithType(context, Session.StatusMessagesType.BUDGET_ONLY);
                SpannableStringBuilder topStatusBuilder = new SpannableStringBuilder();

                for (Message message : messages) {
                    topStatusBuilder.append(message.attributedString(context, (int) topText.getTextSize()));
                    if (!messages.get(messages.size() - 1).equals(message)) {
                        topStatusBuilder.append("\n");
                    }
                }

                List<Message> totalMessages = session.statusMessagesWithType(context, Session.StatusMessagesType.TOTAL_ONLY);
                SpannableStringBuilder totalStatusBuilder = new SpannableStringBuilder();

                for (Message message : totalMessages) {
                    // The total lines are sized with topText's text size, not budgetTotalText's.
                    totalStatusBuilder.append(message.attributedString(context, (int) topText.getTextSize()));
                    if (!totalMessages.get(totalMessages.size() - 1).equals(message)) {
                        totalStatusBuilder.append("\n");
                    }
                }

                if (messages.size() == 0) {
                    topStatusBuilder.append(context.getString(R.string.label_none_budget));
                    topText.setGravity(Gravity.CENTER);
                    topText.setTextColor(context.getResources().getColor(R.color.white_60));
                } else {
                    // Gravity and colour are reset here because an earlier empty state may have
                    // centred and dimmed the text.
                    topText.setGravity(Gravity.LEFT);
                    topText.setTextColor(topTextColors);
                }

                // The total view keeps its own saved colours, so its empty state is handled
                // separately from the top text.
                if (totalMessages.size() == 0) {
                    totalStatusBuilder.append(context.getString(R.string.label_none_total));
                    budgetTotalText.setGravity(Gravity.CENTER);
                    budgetTotalText.setTextColor(context.getResources().getColor(R.color.white_60));
                } else {
                    budgetTotalText.setGravity(Gravity.LEFT);
                    budgetTotalText.setTextColor(budgetTotalTextColors);
                }

                topText.setAttributedText(topStatusBuilder);
                budgetTotalText.setAttributedText(totalStatusBuilder);
                break;

        }
    }
}
