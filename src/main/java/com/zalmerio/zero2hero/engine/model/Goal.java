/*
 * Defines a player goal loaded from JSON and the steps that run when it is met. `checkIfAchieved`
 * decides success in one of two ways: simulator goals compare an income figure with a number, and
 * other goals evaluate a boolean expression. On success it pays the reward into the money stat,
 * records the identifier in the character's achievements, queues a message and updates the
 * last-two-goals list. `isAchieved` and the display code read that achievement list back from the
 * shared engine's session.
 */
package com.zalmerio.zero2hero.engine.model;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.ExpressionParser;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.engine.session.Session;
import com.zalmerio.zero2hero.manager.FormatHelper;
import com.zalmerio.zero2hero.util.ResourceHelper;

import java.util.List;

/**
 * JSON keys with no matching field are skipped rather than failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Goal {

	@JsonProperty("enabling_expression")
	private String enablingExpression;

	@JsonProperty("identifier")
	private String identifier;

	@JsonProperty("stat_identifier")
	private String statIdentifier;

	@JsonProperty("goal_expression")
	private String goalExpression;

	@JsonProperty("reward")
	private Double reward;

	@JsonProperty("on_ending")
	private Boolean onEnding;

	@JsonProperty("level")
	private Integer level;

	@JsonProperty("is_hidden")
	private Boolean isHidden;

	@JsonProperty("is_extension")
	private Boolean isExtension;

	/**
	 * Nothing here checks whether the goal was already achieved. Each call that evaluates true
	 * pays the reward and appends the identifier again.
	 */
	public boolean checkIfAchieved(Context context, Session session) {
		boolean evaluatesToSuccess;
		boolean casinoSimulatorGoal = statIdentifier.equals("casino_simulator");
		boolean exchangeSimulatorGoal = statIdentifier.equals("exchange_simulator");
		// For the two simulator stats, `goalExpression` must parse as a double. Otherwise
		// `Double.parseDouble` throws.
		if (casinoSimulatorGoal || exchangeSimulatorGoal) {
			// Для такого типа целей, expression всегда является числом, сравниваем его с profit-ом игрока с соответствующих симуляторов
			double requiringProfit = Double.parseDouble(goalExpression);
			// For example, a `goalExpression` of "500" succeeds once the roulette income (casino)
			// or the exchange income reaches 500 or more.
			evaluatesToSuccess = casinoSimulatorGoal ? (session.getRouletteIncome().doubleValue() >= requiringProfit) : (session.getExchangeIncome().doubleValue() >= requiringProfit);
		} else {
			// For every other stat, `goalExpression` is evaluated through
			// `ExpressionParser.parseBoolValue`.
			evaluatesToSuccess = ExpressionParser.parseBoolValue(context, goalExpression);
		}

		// A failed check changes no session state.
		if (!evaluatesToSuccess) return false;

		Stat statToUpdate = session.getStat("money_stat");
		statToUpdate.updateValue(context, reward); // Начисляем награду
		session.getCharacter().getAchievementIdentifiers().add(identifier); // Добавляем цель в достижения игрока

		// Добавляем сообщение в очередь
        String achievementName = ResourceHelper.getLocalizedString(context, identifier.trim().replace(" ", ""));
        // The localization key is the identifier with surrounding whitespace trimmed and inner
        // spaces removed, so "first job" looks up "firstjob".
        String rewardString = String.format(context.getString(R.string.goal_achieved_format), achievementName, FormatHelper.styledMoney(reward));
		session.addEventMessage(new Message(context, rewardString, Message.MessageType.POSITIVE));

        List<Goal> actualGoals = session.getLastTwoCompletedGoals();

        // The newest goal goes first and the third entry is dropped. For example, [B, C] becomes
        // [A, B, C] and then [A, B].
        actualGoals.add(0, this);

        if(actualGoals.size() > 2)
            actualGoals.remove(2);

        session.setLastTwoCompletedGoals(actualGoals);

		return true;
	}

	public boolean isAchieved(Context context) {
		LifeEngine engine = LifeEngine.getSharedEngine(context);
		Session session = engine.getSession();
		// This reads from the shared engine's current session rather than from a passed-in
		// session.
		return session.getCharacter().getAchievementIdentifiers().contains(identifier);
	}

	public boolean isEnabled(Context context) {
		// A null or empty enabling expression means the goal is always enabled, and no parsing is
		// attempted.
		return (TextUtils.isEmpty(enablingExpression) || ExpressionParser.parseBoolValue(context, enablingExpression));
	}

	//====================================
     // region Display
     //====================================

	@JsonIgnore
	public SpannableStringBuilder getAttributedString(Context context, int maxTextWidth) {
		String localizedString = ResourceHelper.getLocalizedString(context, identifier);
		String achievementString = String.format("%s <ic_coins> %s", localizedString, FormatHelper.styledMoney(reward));
		// Achieved goals get the positive icon and others the neutral one. Text is sized 1.2
		// instead of the default 1.1.
		Message message = new Message(context, achievementString, isAchieved(context) ? Message.MessageType.POSITIVE : Message.MessageType.NEUTRAL);
		return message.attributedString(context, maxTextWidth, 1.2F);
	}

     // endregion
     //====================================

	// region Tracking

	static boolean isStatTrackedOnSet(String statIdentifier) {
		return statIdentifier.equals("job_stat") || statIdentifier.equals("transport_stat");
	}
	/**
	 * With `shouldTrack` true, only `education_stat` qualifies. With it false, only the
	 * accommodation, marital and clothes stats do.
	 */
	static boolean isStatTrackedOnCycleCount(String statIdentifier, boolean shouldTrack) {
		if (shouldTrack) {
			return statIdentifier.equals("education_stat");
		} else {
			return statIdentifier.equals("accommodation_stat") ||
					statIdentifier.equals("marital_stat") ||
					statIdentifier.equals("clothes_stat");
		}
	}

	// endregion

	// region Accessors

	public String getStatIdentifier() {
		return statIdentifier;
	}

	public boolean getOnEnding() {
		// Missing JSON values are replaced on first read and written back to the field.
		// `onEnding`, `isHidden` and `isExtension` default to false and `level` to 0.
		if (onEnding == null) {
			onEnding = false;
		}
		return onEnding;
	}

	public int getLevel() {
		if (level == null) {
			level = 0;
		}
		return level;
	}

    public boolean getHidden() {
        if (isHidden == null) {
            isHidden = false;
        }

        return isHidden;
    }

    public void setHidden(Boolean hidden) {
        isHidden = hidden;
    }

    public boolean getExtension() {
	    if(isExtension == null) {
	        isExtension = false;
        }

	    return isExtension;
    }


    public String getIdentifier() {
        return identifier;
    }


    // endregion

}
