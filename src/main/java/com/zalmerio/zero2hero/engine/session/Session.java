package com.zalmerio.zero2hero.engine.session;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.engine.GameData;
import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.engine.model.Goal;
import com.zalmerio.zero2hero.engine.model.Message;
import com.zalmerio.zero2hero.engine.model.Stat;
import com.zalmerio.zero2hero.engine.model.Time;
import com.zalmerio.zero2hero.engine.model.event.Event;
import com.zalmerio.zero2hero.engine.model.modifier.Modifier;
import com.zalmerio.zero2hero.engine.model.modifier.ModifierExperience;
import com.zalmerio.zero2hero.engine.model.multiplier.Multiplier;
import com.zalmerio.zero2hero.engine.model.multiplier.Subject;
import com.zalmerio.zero2hero.engine.model.multiplier.SubjectDescription;
import com.zalmerio.zero2hero.engine.model.multiplier.SubjectMultiplier;
import com.zalmerio.zero2hero.manager.FormatHelper;
import com.zalmerio.zero2hero.manager.analytics.Analytics;
import com.zalmerio.zero2hero.manager.inapp.PurchaseManager;
import com.zalmerio.zero2hero.manager.social.ShareOfferStatus;
import com.zalmerio.zero2hero.util.AppUtil;
import com.zalmerio.zero2hero.util.ResourceHelper;
import com.zalmerio.zero2hero.util.SharedPrefsHelper;
import com.zalmerio.zero2hero.view.status.LifeState;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Unknown JSON keys are skipped when a save is read, and null fields are left out when it is
 * written, so a Double that was null, such as rouletteNewValue, reads back as null.
 */
@JsonIgnoreProperties (ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Session {

	@JsonIgnore
	public static final transient String DEFAULT_CHAR_NAME = "John Doyle";

	public enum StatusMessagesType {
		GAME,
		BUDGET_ONLY,
		TOTAL_ONLY,
		WARNINGS_ONLY,
		WARNINGS_ONLY_SINGLE_JOB
	}

	@JsonProperty ("eventMap")
	private Map<Integer, Event> eventMap;

	@JsonProperty ("eventLog")
	private List<Message> eventLog;

	@JsonProperty ("multipliersLog")
	private List<Message> multipliersLog;

	@JsonProperty ("lastTwoCompletedGoals")
	private List<Goal> lastTwoCompletedGoals;

	@JsonProperty ("rouletteBetsPerNumber")
	private Map<Integer, Integer> rouletteBetsPerNumber;

	@JsonProperty ("happinessMultipliers")
	private List<Multiplier> happinessMultipliers;

	@JsonProperty ("happinessMultiplierSubjectDescriptions")
	private Set<SubjectDescription> happinessMultiplierSubjectDescriptions;

	@JsonProperty ("cooldownedModifiers")
	private Map<String, Integer> cooldownedModifiers;

	@JsonIgnore
	private static final int MONTHS_TO_UPDATE_SIMULATOR_ENTER_TIME = 3;

	@JsonProperty("settings")
	private SessionSettings _settings;
	/* -- properties -- */
	@JsonProperty ("character")
	private Character character;
	@JsonProperty ("time")
	private Time time;
	@JsonIgnore
	private transient Analytics analytics;
	@JsonProperty ("creationTime")
	public long creationTime;
	@JsonProperty ("identifier")
	public String identifier;
	// Stored as a LifeState ordinal and read back through LifeState.values(), so reordering or
	// inserting LifeState constants changes what existing saves mean.
	@JsonProperty ("lifeState")
	private int lifeState;
	@JsonProperty ("tutorialEnabled")
	private boolean tutorialEnabled;
	@JsonProperty("rouletteIncome")
	private Double rouletteIncome;
	@JsonProperty("exchangeIncome")
	private Double exchangeIncome;
	@JsonProperty("mainJobNotSatisfyingDays")
	public Double mainJobNotSatisfyingDays;
	@JsonProperty("addJobNotSatisfyingDays")
	public Double addJobNotSatisfyingDays;
	// Stored as a ShareOfferStatus ordinal, so the same ordering rule as lifeState applies.
	@JsonProperty("shareOfferStatus")
	public int shareOfferStatus;
	@JsonProperty("goals")
	private List<Goal> goals;
	@JsonProperty("rouletteNewValue")
	private Double rouletteNewValue;
	@JsonProperty("exchangeNewValue")
	private Double exchangeNewValue;
	// Both intervals are timestamps from time.getTimestamp(). They stay 0 until the first value is
	// entered.
	@JsonProperty("exchangeEnterValueTimeInterval")
	private long exchangeEnterValueTimeInterval;
	@JsonProperty("rouletteEnterValueTimeInterval")
	private long rouletteEnterValueTimeInterval;
	@JsonProperty("loggingDays")
	private int loggingDays;
	private List<Message> inBlockEventsLog;
	@JsonIgnore
	private boolean newSession = false;
	private boolean isCasinoPro;
	private boolean isTradingPro;


	@JsonIgnore
	private transient LocalBroadcastManager broadcastManager;

	@JsonIgnore
	public static final transient String ACTION_UPDATE_STATUS = "com.zalmerio.zero2hero.ACTION_UPDATE_STATUS";
	@JsonIgnore
	public static final transient String ACTION_UPDATE_EVENTS_LOG = "com.zalmerio.zero2hero.ACTION_UPDATE_EVENTS_LOG";
	/* -- methods -- */

	public Session() {
		super();

		eventMap = new HashMap<>();
		eventLog = new ArrayList<>();
		multipliersLog = new ArrayList<>();

		lastTwoCompletedGoals = new ArrayList<>();
		rouletteBetsPerNumber = new HashMap<>();

		happinessMultipliers = new ArrayList<>();
		happinessMultiplierSubjectDescriptions = new HashSet<>();

		cooldownedModifiers = new HashMap<>();
		_settings = new SessionSettings();
	}

	public Session(Context c, Character character, Time time, Boolean tutorialEnableFlag) {
		super();

		this.character = character;
		this.time = time;

		this.analytics = Analytics.createAnalytics();

		this.eventMap = new HashMap<>();
		this.eventLog = new ArrayList<>();
		this.multipliersLog = new ArrayList<>();

		this.happinessMultipliers = new ArrayList<>();
		this.happinessMultiplierSubjectDescriptions = new HashSet<>();

		this.cooldownedModifiers = new HashMap<>();

		// This must come before createIdentifier(), which hashes creationTime together with the
		// character name.
		this.creationTime = time.getTimestamp();
		this.identifier = createIdentifier();

		this.lifeState = LifeState.ALIVE.ordinal();
		this.tutorialEnabled = tutorialEnableFlag;

		rouletteIncome = 0d;
		exchangeIncome = 0d;

		shareOfferStatus = ShareOfferStatus.DISABLED.ordinal();

		goals = new ArrayList<>(GameData.getGoals(c));
		lastTwoCompletedGoals = new ArrayList<>();
		rouletteBetsPerNumber = new HashMap<>();
		_settings = new SessionSettings();

		// restore wires the broadcast manager, which setStatusChange needs before it can send
		// anything.
		restore(c);
	}

	// The analytics and broadcast manager are transient, so they have to be re-created after every
	// load. Experience lists are rebuilt only when they are empty, so a second call rebuilds
	// nothing, and a missing stat is skipped.
	public void restore(Context c) {
		this.analytics = Analytics.createAnalytics();
		broadcastManager = LocalBroadcastManager.getInstance(c);

		Stat jobStat = getStat("job_stat");
		Stat educationStat = getStat("education_stat");

		boolean jobStatExperiencesEmpty = jobStat != null && jobStat.getModifierExperiencesList().isEmpty();
		boolean educationStatExperiencesEmpty = educationStat != null && educationStat.getModifierExperiencesList().isEmpty();
		if (educationStatExperiencesEmpty) {
			educationStat.restoreExperience(c);
		}
		if (jobStatExperiencesEmpty) {
			jobStat.restoreExperience(c);
		}
	}

	public Character getCharacter() {
		return this.character;
	}

	public Time getTime() {
		return this.time;
	}

	public Double getRouletteIncome() {
		return this.rouletteIncome;
	}

	public Double getExchangeIncome() {
		return exchangeIncome;
	}

	public List<Goal> getLastTwoCompletedGoals() {
		return lastTwoCompletedGoals;
	}

	public void setLastTwoCompletedGoals(List<Goal> newGoals) {
		lastTwoCompletedGoals = newGoals;
	}

	public Analytics getAnalytics() {
		return this.analytics;
	}

	private String createIdentifier() {
		return AppUtil.md5(String.format("%s%s", this.creationTime, this.character.getName()));
	}

	public Map<Integer, Integer> rouletteBetsPerNumber() {
		return rouletteBetsPerNumber;
	}

	// This overwrites the income rather than adding to it, then rechecks only the non-ending
	// casino goals.
	public void setRouletteIncome(Context c, Integer rouletteIncome) {
		this.rouletteIncome = rouletteIncome.doubleValue();

		checkGoalsForStat(c, "casino_simulator", false);
	}

	public void setExchangeIncome(Context c, Double exchangeIncome) {
		this.exchangeIncome = exchangeIncome;

		checkGoalsForStat(c, "exchange_simulator", false);
	}

	public void setRouletteNewValue(Double rouletteNewValue) {
		this.rouletteNewValue = rouletteNewValue;
	}

	// READY and ENABLED are always stored. Any other status is ignored while the current one is
	// DISABLED or already equal to it, so an acceptance pays its bonus only when it changes the
	// status.
	public void setShareOfferStatus(Context c, ShareOfferStatus newStatus) {
		if (newStatus == ShareOfferStatus.READY || newStatus == ShareOfferStatus.ENABLED) {
			this.shareOfferStatus = newStatus.ordinal();
			return;
		}

		if (this.shareOfferStatus != ShareOfferStatus.DISABLED.ordinal()) {
			if (this.shareOfferStatus != newStatus.ordinal()) {
				if (newStatus == ShareOfferStatus.ACCEPTED_VK || newStatus == ShareOfferStatus.ACCEPTED_FB) {
					Stat jobStat = getStat("job_stat");
					Double jobIncome = jobStat.income(c);

					Double bonusMoney;
					// Income is truncated to an int first. The bonus is 1000 while 20% of income
					// stays below 1000, otherwise half the income. For example, income 3000 gives
					// 1000 and income 10000 gives 5000.
					if (0.2 * jobIncome.intValue() < 1000) {
						bonusMoney = 1000d;
					} else {
						bonusMoney = 0.5 * jobIncome.intValue();
					}

					Stat moneyStat = getStat("money_stat");
					moneyStat.updateValue(c, bonusMoney);

					String moneyString = FormatHelper.money(bonusMoney);
					String messageString = String.format(c.getString(R.string.share_offer_accepted), moneyString);

					this.addEventMessage(new Message(c, messageString, moneyString, Message.MessageType.POSITIVE));
				}

				Boolean allAccepted =
					this.shareOfferStatus == ShareOfferStatus.ACCEPTED_VK.ordinal() && newStatus == ShareOfferStatus.ACCEPTED_FB;

				Boolean allAcceptedSnS =
					this.shareOfferStatus == ShareOfferStatus.ACCEPTED_FB.ordinal() && newStatus == ShareOfferStatus.ACCEPTED_VK;

				if (allAccepted || allAcceptedSnS) {
					this.shareOfferStatus = ShareOfferStatus.DISABLED.ordinal();
				} else {
					this.shareOfferStatus = newStatus.ordinal();
				}
			}
		}
	}

	public void setProBetsLeft(Context c, int betsLeft) {
		SharedPrefsHelper.setInt(c, "pro_bets_left", betsLeft);
	}

	public int proBetsLeft(Context c) {
		return SharedPrefsHelper.getInt(c, "pro_bets_left", 0);
	}

	public void setProSpinsLeft(Context c, int spinsLeft) {
		SharedPrefsHelper.setInt(c, "pro_spins_left", spinsLeft);
	}

	public int proSpinsLeft(Context c) {
		return SharedPrefsHelper.getInt(c, "pro_spins_left", 0);
	}

	// Remaining pro spins live in app-wide preferences under a fixed key, so they carry over
	// between sessions. While any are left, the education check is skipped.
	public boolean isCasinoPro(Context c) {
		if (proSpinsLeft(c) > 0) {
			return true;
		}

		return hasCasinoProProduct(c);
	}

	public boolean isTradingPro(Context c) {
		if (proBetsLeft(c) > 0) {
			return true;
		}

		return hasTradingProProduct(c);
	}

	// The result is cached once it becomes true and is never re-evaluated after that.
	public boolean hasCasinoProProduct(Context c) {
		if (!isCasinoPro) {
			Stat educationStat = getStat("education_stat");
			isCasinoPro = educationStat.hasCompletedModifier(c, "education_stat_modifier_15");
		}

		return isCasinoPro;
	}

	public boolean hasTradingProProduct(Context c) {
		if (!isTradingPro) {
			Stat educationStat = getStat("education_stat");
			isTradingPro = educationStat.hasCompletedModifier(c, "education_stat_modifier_16");
		}

		return isTradingPro;
	}

	// Matching goals are collected into a separate list so that this.goals can shrink while the
	// loop runs without a ConcurrentModificationException. A goal is removed only if it is
	// achieved and its onEnding flag equals isOnEnding.
	public void checkGoalsForStat(Context c, String statIdentifier, boolean isOnEnding) {
		List<Goal> goalsForStat = new ArrayList<>();

		for (Goal goal : this.goals) {
			if (goal.getStatIdentifier().equals(statIdentifier)) {
				goalsForStat.add(goal);
			}
		}

		Stat stat = this.getStat(statIdentifier);

		// Education goals are checked in reverse order
		if (statIdentifier.equals("education_stat")) {
			Collections.reverse(goalsForStat);
		}
		for (Goal goal : goalsForStat) {
			if (goal.checkIfAchieved(c, this) && goal.getOnEnding() == isOnEnding) {
				this.goals.remove(goal);
			}

			// Goals at level 0 keep their hidden flag. The others are hidden once the stat's value
			// is above their level, whether or not they were just removed.
			if (goal.getLevel() != 0) {
				goal.setHidden(goal.getLevel() < stat.getValue(c));
			}
		}
	}

	@JsonIgnore
	public String getCharacterImageName(Context c) {
		Stat clothesStat = getStat("clothes_stat");
		String clotheImageNameSuffixCommon = FormatHelper.clothesStatSuffixForSession(c, this);

		// default avatar
		if (clothesStat.getExperience() == null) {
			return String.format("clothes_stat_modifier_0%s", clotheImageNameSuffixCommon);
		}

		String clothesName = clothesStat.getExperience().getIdentifier();
		return String.format("%s%s", clothesName, clotheImageNameSuffixCommon);
	}

	// Analytics records only the non-ALIVE outcomes, while the status broadcast is sent for every
	// state.
	public void endWithReason(Context c, LifeState lifeState) {
		this.lifeState = lifeState.ordinal();

		setStatusChange();

		if (lifeState != LifeState.ALIVE) {
			Analytics.logEvent(c, Analytics.AnalyticsEvent.GAME_TIME_PER_COMPLETED_SESSION);
		}
	}

	public double totalCapital(Context c) {
		Stat s = this.getStat("money_stat");

		return s.getValue(c);
	}

	public SessionSettings getSettings() {
		return this._settings;
	}

	// A second start keeps the existing buffer, so blocks do not nest and the first end flushes
	// everything collected so far.
	public void startEventsBlock() {
		if (inBlockEventsLog == null) {
			inBlockEventsLog = new ArrayList<>();
		}
	}

	public void endEventsBlock() {
		if ((inBlockEventsLog != null) && (inBlockEventsLog.size() > 0)) {
			// Collections.sort is stable, so messages with equal priority keep the order they
			// arrived in. The whole block is then placed ahead of older entries, lowest priority
			// first.
			Collections.sort(inBlockEventsLog, (e1, e2) ->
				Integer.compare(e1.getPriority(), e2.getPriority())
			);

			this.eventLog.addAll(0, inBlockEventsLog);

			inBlockEventsLog = null;
			onEventLogChange();
		}
	}

	// Outside a block the message goes to index 0, which keeps eventLog newest-first.
	public void addEventMessage(Message m) {
		if (inBlockEventsLog == null) {
			this.eventLog.add(0, m);
			onEventLogChange();
		} else {
			inBlockEventsLog.add(m);
		}
	}

	// At most one multiplier per stat identifier: any existing one for the same stat is removed
	// before the new one is added.
	public void addHappinessMultiplier(Context c, Multiplier multiplier) {

		this.removeHappinessMultiplierForStat(c, multiplier.getStatIdentifier());
		this.happinessMultipliers.add(multiplier);

		updateMultipliersLog(c);
		logMessage(String.format("Added multiplier %s (%s)",
			multiplier.getValue(c),
			multiplier.getStatIdentifier()),
			"MULTIPLIERS");
	}

	// Duplicates are detected by subjectIdentifier rather than by the set's own equality.
	private void addHappinessMultiplierSubjectDescriptionIfPossible(Context c, SubjectDescription sub) {
		SubjectDescription subAlreadyExists = null;
		for (SubjectDescription sd : this.happinessMultiplierSubjectDescriptions) {
			if (sub.subjectIdentifier.equals(sd.subjectIdentifier)) {
				subAlreadyExists = sd;
				break;
			}
		}

		if (subAlreadyExists != null) {
			return;
		}

		this.happinessMultiplierSubjectDescriptions.add(sub);

		updateMultipliersLog(c);
		logMessage(String.format("Added multiplier subject %s",
			sub.subjectIdentifier),
			"MULTIPLIERS");
	}

	public void removeHappinessMultiplierForStat(Context c, String statIdentifier) {
		Multiplier s = null;

		for (Multiplier ms : this.happinessMultipliers) {
			if (statIdentifier.equals(ms.getStatIdentifier())) {
				s = ms;
				break;
			}
		}

		if (s != null) {
			this.happinessMultipliers.remove(s);
			updateMultipliersLog(c);
			logMessage(String.format("Removed multiplier %s (%s)",
				s.getValue(c),
				s.getStatIdentifier()),
				"MULTIPLIERS");
		}
	}

	private void removeHappinessMultiplierSubjectWithDescription(Context c, SubjectDescription description) {
		SubjectDescription sub = null;

		for (SubjectDescription sd : this.happinessMultiplierSubjectDescriptions) {
			if (description.subjectIdentifier.equals(sd.subjectIdentifier)) {
				sub = sd;
				break;
			}
		}

		if (sub != null) {
			this.happinessMultiplierSubjectDescriptions.remove(sub);
			updateMultipliersLog(c);
			logMessage(String.format("Removed multiplier subject %s",
				description.subjectIdentifier),
				"MULTIPLIERS");
		}
	}

	// The log is rebuilt from scratch on every call. A description whose fireTimestamp is still in
	// the future, or that another subject multiplier holds, is skipped. Subject lines come first,
	// then the plain multipliers.
	public void updateMultipliersLog(Context c) {
		List<Message> messages = new ArrayList<>();

		for (SubjectMultiplier sm: LifeEngine.getSharedEngine(c).getHappinessSubjectMultipliers()) {
			for (SubjectDescription sd : this.happinessMultiplierSubjectDescriptions) {
				Subject subject = sm.subjectForSubjectDescription(sd);
				if (time.getTimestamp() < sd.fireTimestamp || subject == null) {
					continue;
				}
				Number value = subject.value;

				int mul = value.intValue();
				// The suffix appears only when the value truncates above 0, so 0.5 shows no "X"
				// while 2.5 shows " - X2.5".
				String mulString = mul > 0 ? String.format(" - X%s", value) : " ";

				String titleWithMultiplier = String.format("%s <ic_unhappiness>%s",
					ResourceHelper.getLocalizedString(c, sd.subjectIdentifier),
					mulString);

				messages.add(new Message(c, titleWithMultiplier));
			}
		}

		for (int i = 0; i < this.happinessMultipliers.size(); i++) {
			Multiplier m = this.happinessMultipliers.get(i);
			messages.add(new Message(c, m));
		}

		multipliersLog = messages;
		setStatusChange();
	}

	// Additions and removals are collected first and applied only after the loops, because
	// changing the set while iterating it would throw.
	public void updateHappinessMultiplierSubjectDescriptions(Context c) {
		List<SubjectMultiplier> multsToAdd = new ArrayList<>();
		List<SubjectDescription> multsToRemove = new ArrayList<>();

		if (this.happinessMultiplierSubjectDescriptions == null) {
			this.happinessMultiplierSubjectDescriptions = new HashSet<>();
		}

		for (SubjectMultiplier sm : LifeEngine.getSharedEngine(c).getHappinessSubjectMultipliers()) {
			for (SubjectDescription sd : this.happinessMultiplierSubjectDescriptions) {
				if (!sm.canUse(c) && sm.subjectForSubjectDescription(sd) != null) {
					multsToRemove.add(sd);
				}
			}

			if (sm.canUse(c)) {
				multsToAdd.add(sm);
			}
		}

		for (SubjectMultiplier sub : multsToAdd) {
			SubjectDescription subjectDescription = sub.appropriateSubjectDescription(c);
			addHappinessMultiplierSubjectDescriptionIfPossible(c, subjectDescription);
		}

		for (SubjectDescription subToRemove : multsToRemove) {
			removeHappinessMultiplierSubjectWithDescription(c, subToRemove);
		}
	}

	// The multipliers are summed, not multiplied, so with none present the result is 0. Each
	// description adds the value of its own subject multiplier, whatever its fireTimestamp.
	public double happinessMultiplierValue(Context c) {
		double result = 0d;

		for (int i = 0; i < this.happinessMultipliers.size(); i++) {
			result += this.happinessMultipliers.get(i).getValue(c);
		}

		for (SubjectDescription sd : this.happinessMultiplierSubjectDescriptions) {
			for (SubjectMultiplier sm: LifeEngine.getSharedEngine(c).getHappinessSubjectMultipliers()) {
				Subject subject = sm.subjectForSubjectDescription(sd);
				if (subject != null) {
					result += subject.value;
				}
			}
		}

		return result;
	}

	// The counter advances on every call. Cleaning happens on the fifth call at first, then on
	// every fourth call after each reset.
	public void cleanEventLogIfNeeded() {
		if (loggingDays >= 4) {
			List<Message> messagesToRemove = new ArrayList<>();

			List<Integer> monthsNow = new ArrayList<>();

			int currentMonthNumber = Integer.parseInt(time.currentMonth());

			// The window is the current month and the three before it, wrapping past January:
			// current month 2 gives 2, 1, 12 and 11. currentMonth() must parse as 1 to 12.
			for (int i = 0; i < 4; i++) {
				int month = currentMonthNumber - i;
				month = month <= 0 ? 12 + month : month;

				monthsNow.add(month);
			}

			for (Message ms : eventLog) {
				if (!monthsNow.contains(ms.month())) {
					messagesToRemove.add(ms);
				}
			}

			eventLog.removeAll(messagesToRemove);

			onEventLogChange();
			loggingDays = 0;
		}

		loggingDays++;
	}

	// Each entry value is cleared once three or more months, by monthsBetweenDates, have passed
	// since it was first entered. A roulette reset also drops the per-number bets.
	public void updateSimulatorEnterValuesIfNeeded() {
		Date currentMonth = new Date(this.time.getTimestamp());
		Date exchangePreviousDate = new Date(exchangeEnterValueTimeInterval);
		Date roulettePreviousDate = new Date(rouletteEnterValueTimeInterval);

		int monthsBetweenForExchange = this.monthsBetweenDates(exchangePreviousDate, currentMonth);
		if (monthsBetweenForExchange >= MONTHS_TO_UPDATE_SIMULATOR_ENTER_TIME) {
			this.exchangeNewValue = null;
			logMessage("Reset", "EXCHANGE");
		}

		int monthsBetweenForRoulette = this.monthsBetweenDates(roulettePreviousDate, currentMonth);
		if (monthsBetweenForRoulette >= MONTHS_TO_UPDATE_SIMULATOR_ENTER_TIME) {
			this.rouletteNewValue = null;
			this.rouletteBetsPerNumber.clear();

			logMessage("Reset", "CASINO");
		}
	}

	// The result is the calendar month difference plus one, or plus zero or minus one when the end
	// day is before the start day. For example, Jan 15 to Jan 20 gives 1, Jan 15 to Mar 15 gives
	// 3, Jan 31 to Mar 1 gives 2, and Mar 31 to Apr 1 gives 0.
	private int monthsBetweenDates(Date dateFrom, Date dateTo) {
		Calendar start = Calendar.getInstance();
		start.setTime(dateFrom);
		Calendar end = Calendar.getInstance();
		end.setTime(dateTo);

		int monthDiff = 1;
		if (end.get(Calendar.DAY_OF_MONTH) - start.get(Calendar.DAY_OF_MONTH) < 0) {
			int q = end.getActualMaximum(Calendar.DAY_OF_MONTH) + end.get(Calendar.DAY_OF_MONTH) - start.get(Calendar.DAY_OF_MONTH);
			monthDiff = q > 0 ? 0 : -1;
		}

		return (end.get(Calendar.MONTH) - start.get(Calendar.MONTH)) + (end.get(Calendar.YEAR) - start.get(Calendar.YEAR)) * 12 + monthDiff;
	}

	/* -- statuses -- */
	public List<Message> statusMessagesWithType(Context c, StatusMessagesType statusMessagesType) {
		ArrayList<Message> messages = new ArrayList<>();
		Stat jobStat = getStat("job_stat");

		switch (statusMessagesType) {
			case GAME:
				addWarningsAndMultipliers(c, messages, jobStat);
				addIncomeAndSpendFull(c, messages, jobStat, false);
				addModifiersCosts(c, messages);
				break;
			case BUDGET_ONLY:
				addModifiersCosts(c, messages);
				break;
			case TOTAL_ONLY:
				addIncomeAndSpendFull(c, messages, jobStat, true);
				break;
			case WARNINGS_ONLY:
				addWarningsForStatusSingle(c, messages, jobStat, false, false);
				break;
			case WARNINGS_ONLY_SINGLE_JOB:
				addWarningsForStatusSingle(c, messages, jobStat, false, true);
				break;
		}

		return messages;
	}

	// A null day counter counts as 0, and the "_2" text is used only when the counter is exactly
	// 2. In single-job mode the extra-job warning is dropped whenever the main job warning is
	// shown.
	private void addWarningsForStatusSingle(Context c, List<Message> messages, Stat jobStat, Boolean removeTag, Boolean singleJobMode) {
		ModifierExperience jobExperience = jobStat.getExperience();
		ModifierExperience extraJobExperience = jobStat.getExtraExperience();

		boolean jobExperienceInvalid = false;
		if (jobExperience != null) {
			jobExperienceInvalid = !jobExperience.getModifier(c).isAvailable(c);
		}

		if (jobExperienceInvalid) {
			int mainJobNotSatisfyingDaysInt = mainJobNotSatisfyingDays != null ? mainJobNotSatisfyingDays.intValue() : 0;

			String warningStringFormat = mainJobNotSatisfyingDaysInt == 2 ?
				ResourceHelper.getLocalizedString(c, "job_stat_requirements_invalid_warning_2") :
				ResourceHelper.getLocalizedString(c, "job_stat_requirements_invalid_warning_1");

			String warningString = jobExperience.notSatisfiedRequirements(c, warningStringFormat, false);
			messages.add(new Message(c, formatForStatusIfNeed(warningString, removeTag)));
		}

		boolean extraJobExperienceInvalid = false;
		if (extraJobExperience != null) {
			extraJobExperienceInvalid = !extraJobExperience.getModifier(c).isAvailable(c);
		}

		// && binds tighter than ||, so this reads as (not single and extra invalid) or (single and
		// extra invalid and main valid).
		if (!singleJobMode && extraJobExperienceInvalid || singleJobMode && (extraJobExperienceInvalid && !jobExperienceInvalid)) {
			int addJobNotSatisfyingDaysInt = addJobNotSatisfyingDays != null ? addJobNotSatisfyingDays.intValue() : 0;

			String warningStringFormat = addJobNotSatisfyingDaysInt == 2 ?
				ResourceHelper.getLocalizedString(c, "job_stat_add_requirements_invalid_warning_2") :
				ResourceHelper.getLocalizedString(c, "job_stat_add_requirements_invalid_warning_1");

			String warningString = extraJobExperience.notSatisfiedRequirements(c, warningStringFormat, false);

			if (removeTag) {
				messages.add(new Message(c, warningString));
			} else {
				messages.add(new Message(c, formatForStatusIfNeed(warningString, removeTag)));
			}
		}
	}

	// Moves the job tag to the front: "Low skill <ic_job>" becomes "<ic_job> Low skill". Only the
	// tag with a leading space is stripped.
	private String formatForStatusIfNeed(String string, Boolean removeTagFlag) {
		String result = string;

		if (!removeTagFlag) {
			result = String.format("<ic_job> %s", string.replace(" <ic_job>", ""));
		}

		return result;
	}

	private void addWarningsAndMultipliers(Context c, List<Message> messages, Stat jobStat) {
		Boolean removeJobsTags = true;
		addWarningsForStatusSingle(c, messages, jobStat, removeJobsTags, false);

		messages.addAll(multipliersLog);
	}

	// The income line appears only if at least one job is held. A bonus multiplier of 0 means no
	// bonus, not zero income: income 2000 with 1.5 shows 3000 (2000 x 1.5).
	private void addIncomeAndSpendFull(Context c, List<Message> messages, Stat jobStat, Boolean onlySubjects) {
		if (!((jobStat.getExperience() == null) && (jobStat.getExtraExperience() == null))) {
			Double income = 0d;

			if (jobStat.getExperience() != null) {
				income += jobStat.getExperience().getModifier(c).getIncome();
			}

			if (jobStat.getExtraExperience() != null) {
				income += jobStat.getExtraExperience().getModifier(c).getIncome();
			}

			Double multiplier = PurchaseManager.getSharedManager(c).bonusValueForStat("job_stat");
			Double totalIncome = multiplier != 0 ? income * multiplier : income;

			String bonusesString = FormatHelper.styledMoney(totalIncome);
			if (multiplier != 0) {
				bonusesString = String.format("%s (%s x %s)",
					bonusesString,
					FormatHelper.styledMoney(income),
					multiplier);
			}

			String messageString = String.format(c.getString(R.string.label_format_income), bonusesString);
			messages.add(new Message(c, messageString, bonusesString));
		}

		// Only the int part is tested, so a planned spend of 0.5 is not listed.
		if (character.getPlannedSpend().intValue() > 0) {
			String plannedSpendString = String.format("- %s", FormatHelper.money(character.getPlannedSpend()));
			String messageString = String.format(c.getString(R.string.label_format_planned_spend), plannedSpendString);

			messages.add(new Message(c, messageString, plannedSpendString));
		}

		// rouletteIncome and exchangeIncome are unboxed here, so they must not be null. These
		// lines appear only in the TOTAL_ONLY view.
		if ((rouletteIncome != 0) && onlySubjects) {
			String rouletteMoneyLocaleString = rouletteIncome > 0 ?
				"label_format_roulette_money_positive" : "label_format_roulette_money_negative";

			String rouletteMoney = FormatHelper.money(rouletteIncome);
			String messageString = String.format(ResourceHelper.getLocalizedString(c, rouletteMoneyLocaleString), rouletteMoney);
			messages.add(new Message(c, messageString, rouletteMoney));
		}

		if ((exchangeIncome != 0) && onlySubjects) {
			String exchangeMoneyLocaleString = exchangeIncome > 0 ?
				"label_format_exchange_money_positive" : "label_format_exchange_money_negative";

			String exchangeMoney = FormatHelper.money(exchangeIncome);
			String messageString = String.format(ResourceHelper.getLocalizedString(c, exchangeMoneyLocaleString), exchangeMoney);
			messages.add(new Message(c, messageString, exchangeMoney));
		}
	}

	private void addModifiersCosts(Context c, List<Message> messages) {
		List<String> identifiers = GameData.getSortedStatIdentifiersToDecrease();

		for (String identifier : identifiers) {
			Double moneyCost = getStat(identifier).modifierCycleCost(c);

			// Costs that are null or zero are left out, and the remaining costs are shown negated.
			if ((moneyCost == null) || (moneyCost == 0)) {
				continue;
			}

			String moneyCostString = FormatHelper.money(-moneyCost);
			Stat stat = this.getStat(identifier);

			String tagMessage = String.format("%s %s %s <ic_coins> %s",
				stat.localizedTitle(c),
				String.format("<%s>", GameData.getImageNameForStatWithIdentifier(identifier)),
				stat.localizedModifierTitle(c),
				moneyCostString);
			Message m = new Message(c, tagMessage, moneyCostString);

			messages.add(m);
		}
	}

	// Re-adding a modifier that is already cooling down restarts its countdown.
	public void addModifierToCooldown(Modifier m) {
		this.cooldownedModifiers.put(m.getIdentifier(), m.getCoolDown());
	}

	// Each call is one tick. put on an existing key is not a structural change, so it is allowed
	// inside the keySet loop, but removals wait until after the loop. A starting cooldown of 0 or
	// less falls below zero and is never removed here.
	public void updateCooldownedModifiers() {
		List<String> identifiersToRemove = new ArrayList<>(this.cooldownedModifiers.size());

		for (String identifier : this.cooldownedModifiers.keySet()) {
			Integer cooldown = this.cooldownedModifiers.get(identifier);
			Integer cooldownNew = cooldown - 1;
			if (cooldownNew == 0) {
				identifiersToRemove.add(identifier);
			}
			this.cooldownedModifiers.put(identifier, cooldownNew);
		}

		for (String identifier : identifiersToRemove) {
			this.cooldownedModifiers.remove(identifier);
		}
	}

	// Returns the ticks left while the modifier is cooling down, and -1 when m is null or has no
	// cooldown entry.
	public int canUseModifier(Modifier m) {
		if (m == null) {
			return -1;
		}

		Integer cooldown = this.cooldownedModifiers.get(m.getIdentifier());
		if (cooldown == null) {
			return -1;
		}

		return this.cooldownedModifiers.keySet().contains(m.getIdentifier()) ? cooldown : -1;
	}

	public Map<Integer, Event> getEventMap() {
		return this.eventMap;
	}

	public ShareOfferStatus shareOfferStatus() {
		return ShareOfferStatus.values()[shareOfferStatus];
	}

	public Set<SubjectDescription> getHappinessMultiplierSubjectDescriptions() {
		return this.happinessMultiplierSubjectDescriptions;
	}

	public String getIdentifier() {
		return this.identifier;
	}

	public List<Message> getEventLog() {
		return this.eventLog;
	}

	public LifeState lifeStateEnum() {
		return LifeState.values()[this.lifeState];
	}

	// The broadcast fires one second later on the calling thread's Looper, so this must be called
	// from a thread that has one. broadcastManager is checked only when the post runs.
	private void onEventLogChange() {
		int delay = 1000;

		new Handler().postDelayed(() -> {
			if (broadcastManager != null) {
				Intent intent = new Intent(ACTION_UPDATE_EVENTS_LOG);
				broadcastManager.sendBroadcast(intent);
			}
		}, delay);
	}

	// The broadcast is sent at once with no null check, so restore(Context) must have run first.
	public void setStatusChange() {
		Intent intent = new Intent(ACTION_UPDATE_STATUS);
		broadcastManager.sendBroadcast(intent);
	}

	public List<Goal> getGoals() {
		return this.goals;
	}

	public Double getRouletteNewValue() {
		return this.rouletteNewValue;
	}

	// Negative values are ignored. The first accepted value starts the three-month window and is
	// counted: null then 50 gives 50.
	public void updateRouletteNewValue(double value) {
		if (value < 0) {
			return;
		}

		if (this.rouletteNewValue == null) {
			this.rouletteEnterValueTimeInterval = time.getTimestamp();
			this.rouletteNewValue = 0d;
		}

		this.rouletteNewValue += value;
	}

	public Double getExchangeNewValue() {
		return exchangeNewValue;
	}

	public void updateExchangeNewValue(double value) {
		if (value < 0) {
			return;
		}

		// Here the first accepted value only starts the window and sets 0: null then 50 gives 0,
		// and a further 20 gives 20.
		if (this.exchangeNewValue == null) {
			this.exchangeEnterValueTimeInterval = time.getTimestamp();
			exchangeNewValue = 0d;
			return;
		}

		this.exchangeNewValue += value;
	}

	// Returns null when there is no character. Most callers in this class dereference the result
	// without checking.
	@JsonIgnore
	public Stat getStat(String identifier) {
		if (character == null) {
			return null;
		}

		return character.statWithIdentifier(identifier);
	}

	public boolean alive() {
		return this.lifeState == LifeState.ALIVE.ordinal();
	}

	public boolean isNewSession() {
		return newSession;
	}

	public void setNewSession(boolean newSession) {
		this.newSession = newSession;
	}

	public boolean isTutorialEnabled() {
		return this.tutorialEnabled;
	}

	public void logMessage(String message, String tag) {
	}
}
