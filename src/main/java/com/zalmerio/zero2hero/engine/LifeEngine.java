/*
 * Runs the game's simulated life clock. One shared engine holds the loaded session and the game
 * tables read through GameData: stat modifiers, event groups, default modifiers and happiness
 * multipliers. It moves time forward by posting a delayed task on its own background Handler
 * thread. Each task first posts the next one, then advances the session clock by a day, applies
 * birthdays and that day's scheduled event, and runs the monthly settlement when the month label
 * changes. The monthly settlement cuts costly activities while money is short, applies monthly
 * modifiers, drops jobs that fail their requirements, queues warnings on the Router, saves to
 * Realm and broadcasts the change. resume, pause and the activity lifecycle hooks start and stop
 * that loop, and state changes reach the UI through local broadcasts.
 */
package com.zalmerio.zero2hero.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalmerio.zero2hero.R;
import com.zalmerio.zero2hero.db.SessionDataModel;
import com.zalmerio.zero2hero.engine.model.Message;
import com.zalmerio.zero2hero.engine.model.Stat;
import com.zalmerio.zero2hero.engine.model.Time;
import com.zalmerio.zero2hero.engine.model.event.Event;
import com.zalmerio.zero2hero.engine.model.event.EventGroup;
import com.zalmerio.zero2hero.engine.model.modifier.DisposableModifier;
import com.zalmerio.zero2hero.engine.model.modifier.Modifier;
import com.zalmerio.zero2hero.engine.model.modifier.ModifierExperience;
import com.zalmerio.zero2hero.engine.model.multiplier.Multiplier;
import com.zalmerio.zero2hero.engine.model.multiplier.SubjectDescription;
import com.zalmerio.zero2hero.engine.model.multiplier.SubjectMultiplier;
import com.zalmerio.zero2hero.engine.session.Character;
import com.zalmerio.zero2hero.engine.session.Session;
import com.zalmerio.zero2hero.manager.AppManager;
import com.zalmerio.zero2hero.manager.BoosterPacksManager;
import com.zalmerio.zero2hero.manager.FormatHelper;
import com.zalmerio.zero2hero.manager.GameManager;
import com.zalmerio.zero2hero.manager.ads.AdsManager;
import com.zalmerio.zero2hero.manager.analytics.Analytics;
import com.zalmerio.zero2hero.manager.router.Router;
import com.zalmerio.zero2hero.manager.router.Warning;
import com.zalmerio.zero2hero.manager.router.WarningType;
import com.zalmerio.zero2hero.manager.social.GameCenterManager;
import com.zalmerio.zero2hero.manager.tutorial.TutorialManager;
import com.zalmerio.zero2hero.util.ResourceHelper;
import com.zalmerio.zero2hero.util.SharedPrefsHelper;
import com.zalmerio.zero2hero.view.base.activity.BaseActivityInterface;
import com.zalmerio.zero2hero.view.base.activity.LifeActivityInterface;
import com.zalmerio.zero2hero.view.base.dialog.DialogAcceptListener;
import com.zalmerio.zero2hero.view.base.dialog.FeedbackDialog;
import com.zalmerio.zero2hero.view.game.GameActivityKt;
import com.zalmerio.zero2hero.view.game.StatusActivity;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.temporal.ChronoUnit;

/**
 * One instance per process. Day ticks run on the LifeEngineThread worker, while the public methods
 * run on whichever thread calls them.
 */
public class LifeEngine {
    /**
     * Sent by setResumed only when the running state actually flips, with the new state under
     * EXTRA_RESUME.
     */
    public static final String ACTION_RESUME = "com.zalmerio.zero2hero.RESUME";
    /**
     * Broadcast after every simulated day, including the day that closes a month.
     */
    public static final String ACTION_CHANGE_DAY = "com.zalmerio.zero2hero.CHANGE_DAY";
    /**
     * Broadcast once per month change, after the session has been saved.
     */
    public static final String ACTION_CHANGE_MONTH = "com.zalmerio.zero2hero.CHANGE_MONTH";
    public static final String ACTION_BOUGHT_BOOSTER = "com.zalmerio.zero2hero.BOUGHT_BOOSTER";
    public static final String EXTRA_RESUME = "extra_resume";
    /**
     * How far the session clock moves per tick, one day in milliseconds. The real delay between
     * ticks is separate and comes from GameManager's day length.
     */
    private final static long REAL_DAY_LENGTH_IN_MS = 86400000L;
    /**
     * Created lazily by getSharedEngine and never replaced afterwards.
     */
    private static LifeEngine sharedEngine;
    private List<EventGroup> statEventGroups;
    /**
     * Modifier lists keyed by stat identifier. checkIfNewJobAvailable depends on the order of the
     * job_stat list.
     */
    private Map<String, List<Modifier>> statModifiers;
    /**
     * One default modifier per stat. It is given to new sessions as the starting experience and
     * returned when a lookup has no modifier identifier.
     */
    private Map<String, Modifier> defaultStatModifiers;
    private List<Multiplier> happinessMultipliers;
    private List<SubjectMultiplier> happinessSubjectMultipliers;
    private Session session;
    /**
     * Whether day ticks are running. Change it only through setResumed so the ACTION_RESUME
     * broadcast stays in step.
     */
    private boolean resumed = false;
    /**
     * Set while the host activity is paused. resumeIfNotPausedByLifeCycle refuses to restart the
     * clock while it is true.
     */
    private boolean pausedOnLifeCycle = false;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Bound to the LifeEngineThread looper, so every day tick runs off the main thread. Clearing
     * it with a null token cancels all pending ticks.
     */
    private Handler workerHandler;
    /**
     * Month label of the last processed day. processNewDay treats a different label as a month
     * boundary. It starts empty and is set whenever a session is created or loaded.
     */
    private String lastProcessedMonth = "";
    private AdsManager adsManager;

    /**
     * Loads the game tables first, then starts a dedicated looper thread that is never quit here.
     * No session exists until one is created or loaded.
     */
    private LifeEngine(Context context) {
        reloadGameData(context);
        HandlerThread handlerThread = new HandlerThread("LifeEngineThread");
        handlerThread.start();
        workerHandler = new Handler(handlerThread.getLooper());
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * With a null context or a null session the tutorial notification is skipped, which is what
     * unloading and deleting rely on.
     */
    private void setSession(Context context, Session session) {
        this.session = session;
        if (session != null && context != null) {
            TutorialManager.getSharedManager(context).onSessionLoaded();
        }
    }

    /**
     * Creates the instance on the first call only. Contexts passed on later calls are ignored.
     */
    public static LifeEngine getSharedEngine(Context context) {
        if (sharedEngine == null) {
            sharedEngine = new LifeEngine(context);
        }
        return sharedEngine;
    }

    public Session getSession() {
        return session;
    }

    /**
     * Replaces every cached game table and resets GameManager. Session creation and loading call
     * it first, so each session starts from freshly read tables.
     */
    public void reloadGameData(Context context) {
        statModifiers = GameData.getStatModifiers(context);
        statEventGroups = GameData.getStatEvents(context);
        defaultStatModifiers = GameData.getDefaultStatModifiers(context);
        happinessMultipliers = GameData.getHappinessMultipliers(context);
        happinessSubjectMultipliers = GameData.getHappinessSubjectMultipliers(context);

        GameManager.getSharedManager().reset(context);
    }

    /**
     * Passes true for unloadCurrentSession, so the new session is handed to
     * GameData.modifySession. It also passes true for paused and freshStart, so the clock stays
     * stopped.
     */
    public void startDefaultSession(Context context) {
        beginNewSessionWithName(context, "John Doyle", false, true, true);
    }

    /**
     * Builds a new character from the default stats and a clock set to now, then installs it as
     * the current session. The session never starts running here: it is always left stopped.
     */
    public void beginNewSessionWithName(Context context, String name, Boolean unloadCurrentSession, Boolean paused, Boolean freshStart) {
        reloadGameData(context);

        List<Stat> defaultStats = GameData.getDefaultStats(context);
        for (Stat stat : defaultStats) {
            Set<String> modifiers = defaultStatModifiers.keySet();
            if (modifiers.contains(stat.getIdentifier())) {
                Modifier gameModifier = defaultStatModifiers.get(stat.getIdentifier());
                // A stat that has a default modifier starts with that modifier as its experience.
                // Other stats start without one.
                stat.setExperience(context, new ModifierExperience(gameModifier));
            }
        }

        Time time = new Time(new Date());
        // Seeding the month label with the starting month keeps the first tick from being treated
        // as a month change.
        lastProcessedMonth = time.currentMonth();

        Character character = new Character(name, defaultStats, time.getTimestamp());
        Session session = new Session(context, character, time, paused);
        if (unloadCurrentSession) {
            // Only runs when unloadCurrentSession is true. Otherwise the session is created
            // without passing through GameData.modifySession.
            GameData.modifySession(context, session);
        }
        session.setNewSession(freshStart);
        setSession(context, session);
        // Called after setSession because changeMultipliers returns early while the session is
        // null.
        changeMultipliers(context);
        Log.d("LifeEngine", "");
        Log.d("LifeEngine", String.format("Month %s", time.currentMonth()));
        // Starts stopped and clears any day still scheduled on the worker.
        pauseCountingDays();

        if (paused) {
            // pauseCountingDays has already stopped the loop, so this adds only the pause log line
            // and a repeated cancel.
            pause();
        }
    }

    /**
     * Reads the stored JSON row for the identifier and rebuilds the session with Jackson. If no
     * row matches or parsing fails, it returns quietly and the current session stays in place.
     */
    public void loadSessionWithIdentifier(Context context, String identifier) {
        reloadGameData(context);

        Realm realm = Realm.getDefaultInstance();
        Session session;
        try {
            SessionDataModel sessionModel = realm.where(SessionDataModel.class).equalTo("identifier", identifier).findFirst();
            if (sessionModel == null) {
                return;
            }
            // Parsed before the finally block closes Realm, because the managed row object is only
            // readable while its Realm is open.
            session = new ObjectMapper().readValue(sessionModel.getSessionData(), Session.class);
        } catch (IOException e) {
            e.getCause();
            Log.d("LifeEngine", e.getLocalizedMessage());
            return;
        } finally {
            // Runs on every path, including the early return when no row is found.
            realm.close();
        }

        // Taken from the restored clock, so the first tick after loading only counts as a month
        // change if the month really rolls over.
        lastProcessedMonth = session.getTime().currentMonth();
        setSession(context, session);

        // restore runs after setSession, so the session is already current when it rebuilds its
        // state.
        session.restore(context);
    }

    /**
     * Serializes the whole session to JSON and writes one row keyed by the session identifier. If
     * serialization fails it returns without writing, and the last-session preference is left
     * untouched.
     */
    public synchronized void saveSession(Context context) {
        if (session == null) {
            return;
        }

        String sessionData;
        try {
            sessionData = new ObjectMapper().writeValueAsString(session);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            return;
        }

        SessionDataModel sessionModel = new SessionDataModel(session.identifier, session.creationTime, sessionData);

        Realm realm = Realm.getDefaultInstance();
        try {
            // copyToRealmOrUpdate inserts the row or replaces the one with the same primary key,
            // so repeated saves overwrite rather than duplicate.
            realm.executeTransaction(r -> r.copyToRealmOrUpdate(sessionModel));
        } finally {
            realm.close();
        }

        // Recorded only after the write succeeds, so the preference always names a session that
        // has a stored row.
        SharedPrefsHelper.setString(context, "last_session", session.identifier);
    }

    /**
     * Removes every row with this identifier, then stops the clock and drops the in-memory session
     * whether or not it was the one deleted.
     */
    public void deleteSessionWithIdentifier(String identifier) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> (r.where(SessionDataModel.class).equalTo("identifier", identifier).findAll()).deleteAllFromRealm());
        pause();
        setSession(null, null);
    }

    /**
     * Returns sessions newest first by creationTimestamp. Rows whose JSON fails to parse are
     * logged and skipped, so the list can be shorter than the number of stored rows.
     */
    public List<Session> allSessions() {
        List<Session> sessions = new ArrayList<>();

        Realm realm = Realm.getDefaultInstance();
        RealmResults<SessionDataModel> sessionDataModels = realm.where(SessionDataModel.class).sort("creationTimestamp", Sort.DESCENDING).findAll();

        for (SessionDataModel sessionModel : sessionDataModels) {
            Session session = null;
            try {
                session = new ObjectMapper().readValue(sessionModel.getSessionData(), Session.class);
            } catch (IOException e) {
                e.getCause();
                Log.d("@DASH", e.getLocalizedMessage());
            }
            if (session != null) {
                sessions.add(session);
            }
        }
        return sessions;
    }

    /**
     * Stops the clock before clearing the session, so no tick sees a half-unloaded state. A tick
     * that does run finds the session null and returns early.
     */
    public void unloadCurrentSession() {
        pause();
        setSession(null, null);
    }

    /**
     * Returns null when the tables are not loaded or the stat identifier has no list.
     */
    public List<Modifier> statModifiersWithIdentifier(String statIdentifier) {
        if (statModifiers == null) {
            return null;
        }
        return statModifiers.get(statIdentifier);
    }

    /**
     * Used when something other than the lifecycle wants to restart the clock. It is ignored while
     * the activity is paused, and onActivityResume restarts it later.
     */
    public void resumeIfNotPausedByLifeCycle(Context context) {
        Log.d("LifeEngine", "Try to resume if not paused by lifecycle");
        if (pausedOnLifeCycle) {
            Log.d("LifeEngine", "Try failed, ignore resuming");
            return;
        }
        resume(context);
    }

    /**
     * Does nothing while already running or before the tutorial reaches free game. Otherwise it
     * marks the engine running, schedules the first tick and shows any queued warnings.
     */
    public void resume(Context context) {
        if (resumed) {
            return;
        }
        if (!TutorialManager.getSharedManager(context).isFreeGame()) {
            return;
        }

        Log.i("LifeEngine", "LifeEngine is resumed");
        setResumed(true);
        // The first day only advances after a full day-length delay, not immediately.
        postNewDayProcess(context);
        Router.getSharedRouter().showWarnings();
    }

    public void pause() {
        Log.i("LifeEngine", "LifeEngine is paused");
        pauseCountingDays();
    }

    /**
     * Clears the lifecycle flag before resuming. resume itself does not check that flag, but
     * resumeIfNotPausedByLifeCycle does.
     */
    public void onActivityResume(Context context) {
        Log.d("LifeEngine", "Resumed by lifecycle");
        pausedOnLifeCycle = false;
        if (!resumed) {
            resume(context);
        }
    }

    /**
     * Sets the flag even when the clock is already stopped, so a later
     * resumeIfNotPausedByLifeCycle stays blocked until onActivityResume.
     */
    public void onActivityPause() {
        Log.d("LifeEngine", "Paused by lifecycle");
        pausedOnLifeCycle = true;
        if (resumed) {
            pause();
        }
    }

    /**
     * Schedules one tick after GameManager's day length, read at the moment of posting, so a
     * changed day length takes effect from the next tick. Exceptions are logged and swallowed.
     */
    private void postNewDayProcess(Context context) {
        workerHandler.postDelayed(() -> {
            try {
                processNewDay(context);
            } catch (Exception e) {
                Log.i("LifeEngine", "handle day failed: " + e.getLocalizedMessage());
            }
        }, GameManager.getSharedManager().getDayLength(context));
    }

    private void pauseCountingDays() {
        setResumed(false);
        // A null token removes every pending runnable on the worker, so no scheduled day survives
        // a pause.
        workerHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Without a birth timestamp, it returns the current age plus one only on the day whose
     * day-and-month matches the birthday, and 0 on every other day. Since 0 never exceeds the age,
     * no birthday fires on those days.
     */
    private int ageYears(Time time) {
        if (session.getCharacter().getBirthDateTimestamp() == null) {
            if (time.currentDayAndMonth().equals(session.getCharacter().birthDayAndMonth())) {
                return session.getCharacter().age().intValue() + 1;
            } else {
                return 0;
            }
        } else {
            // The birth date is moved back by the age offset, 17 years when none is stored, and
            // whole years up to the clock date are counted. Both times use the device's raw zone
            // offset, so daylight saving is ignored. Example: birth 1 Jan of year Y, offset 17,
            // clock on 2 Jan of Y+3 gives 20.
            Calendar calendar = Calendar.getInstance();
            LocalDateTime currentDate = LocalDateTime.ofEpochSecond(time.getTimestamp() / 1000L, 0,
                    ZoneOffset.ofTotalSeconds(calendar.getTimeZone().getRawOffset() / 1000));
            LocalDateTime birthDate = LocalDateTime.ofEpochSecond(
                    session.getCharacter().getBirthDateTimestamp() / 1000L, 0,
                    ZoneOffset.ofTotalSeconds(calendar.getTimeZone().getRawOffset() / 1000))
                    .minusYears(session.getCharacter().getAgeOffset() != null ? session.getCharacter().getAgeOffset().intValue() : 17L);
            return (int) ChronoUnit.YEARS.between(birthDate, currentDate);
        }
    }

    /**
     * One simulated day. It advances the clock, applies birthdays and the day's event, refreshes
     * cooldowns and broadcasts. Then it either closes the month or just refreshes expired
     * multiplier descriptions.
     */
    private void processNewDay(Context context) {
        if (session == null) {
            return;
        }
        // Opened here and closed by endEventsBlock in both branches below. On a month change it
        // closes before the tutorial, save and broadcast steps.
        session.startEventsBlock();
        // The next tick is posted before any of the day's work, so an exception later in this
        // method does not stop the loop.
        postNewDayProcess(context);
        Time time = session.getTime();
        time.updateWithInterval(REAL_DAY_LENGTH_IN_MS);

        Integer ageYears = ageYears(time);
        // Handles several missed years at once by passing the difference. Example: age 20 with a
        // computed 22 gives a gain of 2.
        if (ageYears.intValue() > session.getCharacter().age().intValue()) {
            processBirthdayWithAge(context, ageYears.intValue() - session.getCharacter().age().intValue());
        }

        // The event map is keyed by day of month, so at most one event can fire per day.
        int day = Integer.parseInt(time.currentDay());
        Event event = session.getEventMap().get(day);
        if (event != null) {
            processEvent(context, event);
        }

        session.updateCooldownedModifiers();
        sendNewDayBroadcast();

        // The month counts as changed when the label differs from the last processed one, not when
        // a fixed number of days has passed.
        if (!lastProcessedMonth.equals(time.currentMonth())) {
            lastProcessedMonth = time.currentMonth();
            session.cleanEventLogIfNeeded();
            processNewMonth(context);
            session.updateSimulatorEnterValuesIfNeeded();
            Character character = session.getCharacter();
            Stat moneyStat = session.getStat("money_stat");
            // Reads the money stat after processNewMonth, so the analytics show end-of-month
            // values.
            Analytics.logMonthEndAnalytics(context, character.income(context), character.getPlannedSpend(), moneyStat.getValue(context));
            session.endEventsBlock();

            TutorialManager.getSharedManager(context).monthFinished();

            // Saved once per month, after the tutorial hook, so the stored session includes the
            // whole settlement.
            saveSession(context);
            Intent intent = new Intent(ACTION_CHANGE_MONTH);
            localBroadcastManager.sendBroadcast(intent);
            Router.getSharedRouter().showWarnings();
            Log.i("LifeEngine", String.format("Month %s", time.currentMonth()));
        } else {
            // On ordinary days, each subject description whose fire time has passed calls
            // updateMultipliersLog. Two expired descriptions give two calls.
            for (SubjectDescription subjectDescription : session.getHappinessMultiplierSubjectDescriptions()) {
                if (subjectDescription.fireTimestamp < time.getTimestamp()) {
                    session.updateMultipliersLog(context);
                }
            }
            session.endEventsBlock();
        }
    }

    private void processBirthday(Context context) {
        session.getCharacter().incrementAgeStat(context);
        changeMultipliers(context);
        GameCenterManager.getSharedManager().updateCurrentSessionScore(Router.getSharedRouter().getActivity());
    }

    /**
     * Raises the age stat by the gain, recomputes happiness multipliers, and pushes the score
     * through the Router's current activity.
     */
    private void processBirthdayWithAge(Context context, int ageGain) {
        session.getCharacter().incrementAgeStat(context, ageGain);
        changeMultipliers(context);
        GameCenterManager.getSharedManager().updateCurrentSessionScore(Router.getSharedRouter().getActivity());
    }

    /**
     * Monthly settlement, in order: job modifiers, cutting the costliest activities until money
     * covers planned spend, the other stats' modifiers, job requirement checks, threshold
     * warnings, and finally the one-off prompts. Health, happiness and life are read before the
     * general modifiers run, so later steps can compare the month's start with its end.
     */
    private void processNewMonth(Context context) {
        final Stat jobStat = session.getStat("job_stat");
        // The job stat runs ahead of the spending check and is excluded from the general stats
        // loop below.
        if (jobStat != null) {
            jobStat.handleModifiers(context);
            updateStatEvents(context, jobStat.getIdentifier());
        }

        Set<String> changedStats = new HashSet<>();
        List<Stat> allDecreasedStats = new ArrayList<>();
        List<Stat> allExceptDecreasedStats = new ArrayList<>();
        // Both lists start with the same stats. allExceptDecreasedStats keeps the GameData order
        // and is used only when a job is dropped.
        for (String statIdentifier : GameData.getSortedStatIdentifiersToDecrease()) {
            Stat stat = session.getStat(statIdentifier);
            allDecreasedStats.add(stat);
            allExceptDecreasedStats.add(stat);
        }

        // Sorts so the stat with the highest cycle cost comes first, which is the first one
        // stopped when money runs short. Ties are broken by the extra experience's cycle cost, and
        // stats without a main experience come last.
        Collections.sort(allDecreasedStats, (o1, o2) -> {
            if (o1.getExperience() != null && o2.getExperience() != null) {
                int index = Double.compare(o2.getExperience().getModifier(context).getCycleCost(), o1.getExperience().getModifier(context).getCycleCost());
                if (index != 0) {
                    return index;
                }
                if (o1.getExtraExperience() != null && o2.getExtraExperience() != null) {
                    return Double.compare(o2.getExtraExperience().getModifier(context).getCycleCost(), o1.getExtraExperience().getModifier(context).getCycleCost());
                }
            }
            return Boolean.compare(o1.getExperience() == null, o2.getExperience() == null);
        });

        final Stat moneyStat = session.getStat("money_stat");
        Character character = session.getCharacter();
        // Each pass stops one modification on the costliest remaining stat and recomputes planned
        // spend. A stat leaves the list only once both its experiences are gone, so a stat with
        // two running experiences can be cut twice. The loop ends when money covers spend or the
        // list is empty.
        while (moneyStat.getValue(context) < character.getPlannedSpend() && allDecreasedStats.size() > 0) {
            Stat decreasedStat = allDecreasedStats.get(0);
            changedStats.add(decreasedStat.getIdentifier());
            decreasedStat.stopModification(context);
            if (decreasedStat.getExperience() == null && decreasedStat.getExtraExperience() == null) {
                allDecreasedStats.remove(0);
            }
            character.updatePlannedSpend(context);
        }
        Log.i("LifeEngine", String.format("Decreased modifiers for stats: %s", changedStats));

        // Any subject multiplier in the game data forces a recompute every month, even when no
        // stat was cut.
        if (changedStats.size() > 0 || happinessSubjectMultipliers.size() > 0) {
            changeMultipliers(context);
        }

        Stat healthStat = session.getStat("health_stat");
        Stat happinessStat = session.getStat("happiness_stat");
        Stat lifeStat = session.getStat("life_stat");

        // Captured before the general modifiers run, so they hold this month's starting values.
        double healthValue = healthStat.getValue(context);
        double happinessValue = happinessStat.getValue(context);
        double lifeValue = lifeStat.getValue(context);

        // job, age and money are skipped here. The job stat was already handled above.
        for (Stat stat : character.getStats()) {
            if (!new ArrayList<String>() {
                {
                    add("job_stat");
                    add("age_stat");
                    add("money_stat");
                }
            }.contains(stat.getIdentifier())) {
                stat.handleModifiers(context);
                updateStatEvents(context, stat.getIdentifier());

                // The education screen is told to refresh after every monthly pass of the
                // education stat, whether or not its value changed.
                if (stat.getIdentifier().equalsIgnoreCase("education_stat")) {
                    Intent changeEducationIntent = new Intent("com.zalmerio.zero2hero.ACTION_CHANGE_EDUCATION");
                    changeEducationIntent.putExtra("update_education", true);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(changeEducationIntent);
                }
            }
        }

        Message decreaseMessage = null;
        boolean deleteJob = false;
        // The main job gets a grace counter. The first failing month sets it to 2, each later
        // failing month lowers it by one, and at 0 the job is dropped. Example: failing in three
        // months gives 2, 1, 0, so the drop happens in the third.
        if (jobStat.getExperience() != null && !jobStat.getExperience().getModifier(context).isAvailable(context)) {
            if (session.mainJobNotSatisfyingDays == null) {
                session.mainJobNotSatisfyingDays = 2.0; // with 2 left for not satisfying requirements
            } else {
                session.mainJobNotSatisfyingDays--;
            }
            if (session.mainJobNotSatisfyingDays.intValue() == 0) {
                session.mainJobNotSatisfyingDays = null;
                deleteJob = true;
                String jobIdentifier = jobStat.getExperience().getIdentifier();
                session.logMessage(jobIdentifier, "DECREASED JOB");
                String notSatisfiedRequirementsFormat = context.getString(R.string.job_stat_requirements_invalid);
                String notSatisfiedRequirements = jobStat.getExperience().notSatisfiedRequirements(context, notSatisfiedRequirementsFormat, true);
                decreaseMessage = new Message(context, notSatisfiedRequirements, Message.MessageType.NEGATIVE);
                session.addEventMessage(decreaseMessage);
            }
            // Marked on every failing month, not only the month the job is dropped.
            session.setStatusChange();
        }

        // Same grace counter for the extra job. Its message is built only if the main job produced
        // none this month, so at most one job message is shown.
        if (jobStat.getExtraExperience() != null && !jobStat.getExtraExperience().getModifier(context).isAvailable(context)) {
            if (session.addJobNotSatisfyingDays == null) {
                session.addJobNotSatisfyingDays = 2.0; // with 2 left for not satisfying requirements
            } else {
                session.addJobNotSatisfyingDays--;
            }
            if (session.addJobNotSatisfyingDays.intValue() == 0) {
                session.addJobNotSatisfyingDays = null;
                deleteJob = true;
                String jobIdentifier = jobStat.getExtraExperience().getIdentifier();
                session.logMessage(jobIdentifier, "DECREASED JOB");
                if (decreaseMessage == null) {
                    String notSatisfiedRequirementsFormat = context.getString(R.string.job_stat_add_requirements_invalid);
                    String notSatisfiedRequirements = jobStat.getExtraExperience().notSatisfiedRequirements(context, notSatisfiedRequirementsFormat, true);
                    decreaseMessage = new Message(context, notSatisfiedRequirements, Message.MessageType.NEGATIVE);
                    session.addEventMessage(decreaseMessage);
                }
            }
        }

        Warning jobWarning = null;
        Warning moneyWarning = null;
        // Dropping a job also stops the modification of every decreasable stat in GameData order,
        // then removes both job experiences by identifier.
        if (deleteJob) {
            for (Stat stat : allExceptDecreasedStats) {
                stat.stopModification(context);
            }
            ModifierExperience experience = jobStat.getExperience();
            if (experience != null) {
                jobStat.stopModification(context, experience.getIdentifier());
            }
            experience = jobStat.getExtraExperience();
            if (experience != null) {
                jobStat.stopModification(context, experience.getIdentifier());
            }
            session.logMessage("All stats", "DECREASED");
            jobWarning = new Warning(decreaseMessage, WarningType.WarningTypeJob);
        } else {
            // When no job was dropped, each stat cut for money gets a priority-2 message, and all
            // of them share one default warning.
            List<Message> messagesForLog = new ArrayList<>();
            for (String decreasedStatIdentifier : changedStats) {
                String key = GameData.getLocalizedKeyForDecreasedStatModifier(decreasedStatIdentifier);
                String imageName = GameData.getImageNameForStatWithIdentifier(decreasedStatIdentifier);
                String text = String.format("<%s> %s", imageName, ResourceHelper.getLocalizedString(context, key));
                Message message = new Message(context, text);
                message.setPriority(2);
                messagesForLog.add(message);
                session.addEventMessage(message);
            }

            if (messagesForLog.size() > 0) {
                String decreasedStatsForLog = TextUtils.join(", ", changedStats);
                session.logMessage(decreasedStatsForLog, "DECREASED");
                moneyWarning = new Warning(messagesForLog, WarningType.WarningTypeDefault);
            }
            changeMultipliers(context);
        }

        // Life is divided by 12 and compared as whole numbers, so a message fires only when the
        // whole part changes. Example: 239 to 240 gives 19.9 to 20 and a message, while 240 to 241
        // gives none.
        double previousLifeValue = lifeValue / 12;
        double currentLifeValue = lifeStat.getValue(context) / 12;
        if ((int) previousLifeValue != (int) currentLifeValue) {
            String label = context.getString(R.string.label_format_status_life);
            String age = FormatHelper.age(context, currentLifeValue);
            String text = String.format("<ic_life> %s", String.format(label, age));
            Message ageMessage = new Message(context, text);
            session.addEventMessage(ageMessage);

            session.logMessage(String.format("%f changed to %f | full: %f", previousLifeValue, currentLifeValue, currentLifeValue + 1), "ENGINE");
        }

        final List<Integer> borders = new ArrayList<Integer>() {{
            add(10);
            add(25);
            add(50);
        }};

        // a border is reported when the stat drops below it during this month
        Integer healthStatusMessageValue = null;
        Integer happinessStatusMessageValue = null;
        // Borders are checked from 10 up, and the first one crossed is kept. Example: happiness
        // falling from 60 to 5 reports 10, the lowest border crossed, not 50.
        for (int border : borders) {
            double currentHealthValue = healthStat.getValue(context);
            double currentHappinessValue = happinessStat.getValue(context);
            if (happinessStatusMessageValue == null && border <= happinessValue && border > currentHappinessValue) {
                happinessStatusMessageValue = border;
            }
            if (healthStatusMessageValue == null && border <= healthValue && border > currentHealthValue) {
                healthStatusMessageValue = border;
            }
        }

        Warning healthWarning = null;
        if (healthStatusMessageValue != null) {
            String imageName = GameData.getImageNameForStatWithIdentifier("health_stat");
            // The border value picks the resource key, e.g. 25 reads
            // character_stat_health_changed_25.
            String text = String.format("<%s> %s", imageName,
                    ResourceHelper.getLocalizedString(context, String.format("character_stat_health_changed_%d", healthStatusMessageValue)));
            Message message = new Message(context, text);
            healthWarning = new Warning(message, WarningType.WarningTypeHealth);
        }
        Warning happinessWarning = null;
        if (happinessStatusMessageValue != null) {
            String text = String.format("<ic_unhappiness> %s",
                    ResourceHelper.getLocalizedString(context, String.format("character_stat_happiness_changed_%d", happinessStatusMessageValue)));
            Message message = new Message(context, text);
            happinessWarning = new Warning(message, WarningType.WarningTypeHappiness);
        }

        // Warnings are queued only while the character is alive, in a fixed order: status,
        // happiness, health, job, money.
        if (session.alive()) {
            List<Warning> warnings = new ArrayList<>();
            List<Message> messages = session.statusMessagesWithType(context, Session.StatusMessagesType.WARNINGS_ONLY_SINGLE_JOB);

            if (messages.size() > 0) {
                Warning warning = new Warning(messages, WarningType.WarningTypeDefault);
                warnings.add(warning);
            }
            if (happinessWarning != null) {
                warnings.add(happinessWarning);
            }
            if (healthWarning != null) {
                warnings.add(healthWarning);
            }
            if (jobWarning != null) {
                warnings.add(jobWarning);
            }
            if (moneyWarning != null) {
                warnings.add(moneyWarning);
            }

            if (!warnings.isEmpty()) {
                Router.getSharedRouter().addWarnings(warnings);
            }
        }
        // Recomputed again because the job drop and the stat changes above can change the spend.
        character.updatePlannedSpend(context);
        String log = String.format(
                "Money: %f | Salary: %f | Expense: %f | Health: %f | Happiness: %f | Life: %f",
                moneyStat.getValue(context),
                session.getStat("job_stat").income(context),
                character.getPlannedSpend(),
                session.getStat("health_stat").getValue(context),
                session.getStat("happiness_stat").getValue(context),
                session.getStat("life_stat").getValue(context)
        );
        session.logMessage(log, "NEW MONTH");

        checkForFeedback(jobStat);
        checkForCrossPromo(context, jobStat);
        // The extra job's booster pack is tried only when the main job's call returns false, so at
        // most one pack is offered per month through this path.
        if (!BoosterPacksManager.getSharedManager(context).showBoosterPack(jobStat.getExperience())) {
            BoosterPacksManager.getSharedManager(context).showBoosterPack(jobStat.getExtraExperience());
        }
        checkForPassportIssue(context);
        checkForMegaBonus(context, session, jobStat);
        checkIfNewJobAvailable(context);
    }

    /*
     * Special occupations
     */
    private void checkForCrossPromo(Context context, Stat stat) {
        // Acts only while the extra job is that specific occupation and reports a renewed cycle of
        // exactly 1.
        if (stat.getExtraExperience() == null) {
            return;
        }
        if (stat.getExtraExperience().getIdentifier().equals("job_stat_modifier_1_1_4")) {
            int cycleCount = stat.getExtraExperience().getRenewedCycle();
            if (cycleCount == 1) {
                AppManager.getSharedManager(context).checkCrossPromoAppStatus(true);
            }
        }
    }

    /**
     * Offers the feedback dialog when the main job is that specific occupation at renewed cycle 1
     * and a base activity is shown. Accepting the dialog rewards the session that is current at
     * click time.
     */
    private void checkForFeedback(Stat stat) {
        if (stat.getExperience() == null) {
            return;
        }
        if (stat.getExperience().getIdentifier().equals("job_stat_modifier_1_6")) {
            int cycleCount = stat.getExperience().getRenewedCycle();
            if (cycleCount == 1) {
                BaseActivityInterface activity = Router.getSharedRouter().getBaseActivityInterface();
                if (activity != null) {
                    FeedbackDialog dialog = new FeedbackDialog();
                    dialog.setAcceptListener(new DialogAcceptListener() {
                        @Override
                        public void onAcceptClick() {
                            // The dialog can outlive the session, so a click after unloading does
                            // nothing.
                            if (session == null) {
                                return;
                            }

                            String currentSessionIdentifier = session.identifier;
                            rewardSession(activity.get(), currentSessionIdentifier);
                        }

                        @Override
                        public void onCancelClick() {

                        }
                    });
                    activity.showFragment(dialog, "dialog_feedback");
                }
            }
        }
    }

    /**
     * True once a passport flag is stored for this session, or after the tutorial once the name
     * differs from the default. It needs a loaded session.
     */
    public boolean isEditNameEnabled(Context context) {
        if (SharedPrefsHelper.getBoolean(context, String.format("passport_issued_%s", session.identifier), false)) {
            return true;
        }
        return TutorialManager.getSharedManager(context).isFreeGame() && !session.getCharacter().getName().equals("John Doyle");
    }

    public void showChangeName(Context context) {
        if (!isEditNameEnabled(context)) {
            return;
        }
        BaseActivityInterface baseActivityInterface = Router.getSharedRouter().getBaseActivityInterface();
        // The dialog opens only on the status screen. Other screens ignore the request.
        if (baseActivityInterface instanceof StatusActivity) {
            ((StatusActivity) baseActivityInterface).showNameChangeDialog();
        }
    }

    /**
     * Prompts for a name only after the tutorial, while the name is still the default, no passport
     * flag is stored for this session, and the game screen is showing.
     */
    private void checkForPassportIssue(Context context) {
        if (!TutorialManager.getSharedManager(context).isFreeGame()) {
            Log.d("PassportIssue", "Tutorial not ended, no passport issue");
            return;
        }
        if (!session.getCharacter().getName().equals("John Doyle")) {
            Log.d("PassportIssue", "Name is already custom, no passport issue");
            return;
        }
        if (SharedPrefsHelper.getBoolean(context, String.format("passport_issued_%s", session.identifier), false)) {
            Log.d("PassportIssue", "Passport already issued");
            return;
        }

        BaseActivityInterface baseActivityInterface = Router.getSharedRouter().getBaseActivityInterface();
        if (baseActivityInterface instanceof GameActivityKt) {
            //passport issue, show dialog
            Analytics.logEvent(context, Analytics.AnalyticsEvent.PASSPORT_NAME_ASKED);
            ((LifeActivityInterface) baseActivityInterface).showNameChangeDialog();
        }
    }

    /**
     * Shown once the job experience with that identifier has reached its second cycle and the
     * stored next-show time for this session is unset or already passed. The date is moved forward
     * before the dialog opens, so the next month does not show it again.
     */
    private void checkForMegaBonus(Context context, Session session, Stat stat) {
        if (!TutorialManager.getSharedManager(context).isFreeGame()) {
            Log.d("MegaBonus", "MegaBonus not shown because Tutorial is in progress");
            return;
        }
        ModifierExperience modifierExperience = stat.getModifierExperience("job_stat_modifier_1_2");
        if (modifierExperience != null && modifierExperience.getCurrentCycle() >= 2) {
            long timestamp = SharedPrefsHelper.getLong(context, String.format("mega_bonus_date_%s", session.identifier), -1L);
            // Compares against the game clock, not real time, so the cooldown is measured in
            // simulated days.
            if (timestamp == -1L || session.getTime().getTimestamp() > timestamp) {
                BaseActivityInterface baseActivityInterface = Router.getSharedRouter().getBaseActivityInterface();
                if (baseActivityInterface instanceof LifeActivityInterface) {
                    updateMegaBonusDate(context);
                    ((LifeActivityInterface) baseActivityInterface).showDonateForAdDialog();
                }
            }
        }
    }

    /**
     * Stores the game-clock time when the mega bonus may next appear, per session.
     */
    public void updateMegaBonusDate(Context context) {
        int days = 10;
        if (SharedPrefsHelper.getBoolean(context, "first_purchase_tracked", false)) {
            days = 20;
        }
        // Treated as milliseconds and converted to whole game days by the day length. Example: 10
        // with a 60000 ms day length gives 600000 / 60000 = 10 game days, and 20 once a first
        // purchase is tracked. Integer division drops any remainder.
        int cooldown = days * 60 * 1000;
        int cooldownDays = cooldown / (int) GameManager.getSharedManager().getDayLength(context);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(session.getTime().getTimestamp()));
        calendar.add(Calendar.DAY_OF_MONTH, cooldownDays);
        Date newDate = calendar.getTime();
        SharedPrefsHelper.setLong(context, String.format("mega_bonus_date_%s", session.identifier),
                newDate.getTime());
    }

    public double adRewardSum(Context context) {
        // 20% of the job income, never below 500. Example: income 4000 gives 800, while income
        // 1000 gives 200 and so returns 500.
        return Math.max(session.getStat("job_stat").income(context) * 0.2, 500);
    }

    /**
     * Groups the job modifiers by level in list order. A value exactly one above the current level
     * starts a new group. A higher jump adds a single null marker to the current group and keeps
     * filling it. Modifiers before the first level-1 value are dropped. Example: values 1, 1, 2, 4
     * give [a, b] and [c, null, d].
     */
    private void checkIfNewJobAvailable(Context context) {
        final List<List<Modifier>> groups = new ArrayList<>();

        double prev = 0;
        for (Modifier modifier : statModifiersWithIdentifier("job_stat")) {
            final double value = modifier.getValue(context);

            List<Modifier> last;
            if (groups.isEmpty()) {
                last = null;
            } else {
                last = groups.get(groups.size() - 1);
            }
            if ((int) (prev + 1) == value) {
                last = new ArrayList<>();
                groups.add(last);
                prev = value;
            } else if (prev < value) {
                if (last != null && !last.contains(null)) {
                    last.add(null);
                }
                prev = value;
            }

            if (last != null) {
                last.add(modifier);
            }
        }

        final Stat jobStat = session.getStat("job_stat");
        String currentlyTakenExperienceIdentifier = null;
        // The extra job is preferred when both are set, so the search starts after the extra job.
        if (jobStat.getExtraExperience() != null) {
            currentlyTakenExperienceIdentifier = jobStat.getExtraExperience().getIdentifier();
        } else if (jobStat.getExperience() != null) {
            currentlyTakenExperienceIdentifier = jobStat.getExperience().getIdentifier();
        }

        String newJobIdentifier = null;
        if (currentlyTakenExperienceIdentifier != null) {
            boolean foundCurrentExperience = false;
            // Walks all groups in order, skipping the null markers. After finding the current job,
            // it returns the first later modifier whose required cycle counts are all met.
            for (List<Modifier> mods : groups) {
                for (Modifier m : mods) {
                    if (m == null) {
                        continue;
                    }

                    if (!foundCurrentExperience) {
                        if (m.getIdentifier().equalsIgnoreCase(currentlyTakenExperienceIdentifier)) {
                            foundCurrentExperience = true;
                        }

                        continue;
                    }

                    boolean allRequired = true;
                    Map<String, Integer> requiredOccupations = m.getRequiredCycles();
                    // An empty requirements map leaves allRequired true, so such a modifier is
                    // chosen as soon as it comes after the current job.
                    for (String key : requiredOccupations.keySet()) {
                        int cyclesNow = jobStat.getExperienceCycleCount(key);
                        int needed = requiredOccupations.get(key);
                        if (cyclesNow < needed) {
                            allRequired = false;
                            break;
                        }
                    }

                    if (allRequired) {
                        newJobIdentifier = m.getIdentifier();
                        break;
                    }
                }


                if (newJobIdentifier != null) {
                    break;
                }
            }
        }

        // Announced only when it differs from the last job offered for this session, so the same
        // job is never announced twice in a row.
        final String lastOfferedJob = SharedPrefsHelper.getString(context, String.format("last_offered_job_%s", session.identifier), "");
        if (newJobIdentifier != null && !newJobIdentifier.equals(lastOfferedJob)) {
            String messageText = context.getString(R.string.new_job_available);

            Message unlockMessage = new Message(context, messageText, null, Message.MessageType.POSITIVE, true);
            unlockMessage.setPriority(1);
            session.addEventMessage(unlockMessage);
            Log.d("NewJobMessage", "job is ready: " + newJobIdentifier);
            SharedPrefsHelper.setString(context, String.format("last_offered_job_%s", session.identifier), newJobIdentifier);
        }
    }

    /**
     * If identifier of session is equal to the identifier that the user wanted to reward
     * will give the user a reward for the feedback.
     */
    private void rewardSession(AppCompatActivity activity, String identifier) {
        // The reward is a fixed 2000 added to the money stat, and the message shows the same
        // amount in money format.
        if (identifier.equals(session.identifier)) {
            String feedbackReward = String.format(activity.getString(R.string.feedback_reward), FormatHelper.styledMoney(2000.0D));
            Message message = new Message(activity, feedbackReward, Message.MessageType.POSITIVE);
            session.addEventMessage(message);
            Stat stat = session.getStat("money_stat");
            stat.updateValue(activity, 2000.0D);
        }
    }

    /**
     * Events for an unknown stat are ignored. A stopper event does not change values: it rebuilds
     * the stat's events, recomputes multipliers and, for the job stat, queues a job warning. Other
     * events are applied to the character. Both paths add the event's message and recompute
     * planned spend.
     */
    private void processEvent(Context context, Event event) {
        Character character = session.getCharacter();
        Stat stat = session.getStat(event.getStatIdentifier());
        if (stat == null) {
            return;
        }

        double value = event.getValue(context);
        String logicValue = event.getOnlineOnly() ? "true" : "false";
        Message message = new Message(context, event);

        if (event.getStopper()) {
            Log.i("Life Engine", String.format("Stat \"%s\" has no modifiers", stat.getIdentifier()));
            // Rebuilding the stat's events also removes this event and the stat's other scheduled
            // events from the map.
            updateStatEvents(context, event.getStatIdentifier());

            String log = String.format("Status: STOPPER | From: %s (no modifiers) | %s", event.getStatIdentifier(), event.getDescriptionKey());
            session.logMessage(log, "EVENTS");

            changeMultipliers(context);
            if (event.getStatIdentifier().equals("job_stat")) {
                Warning warning = new Warning(message, WarningType.WarningTypeJob);
                Router.getSharedRouter().addWarning(warning);
            }
        } else {
            Log.i("Life engine", String.format("Stat \"%s\" changed by \"%s\" via random event", event.getStatIdentifier(), value));
            character.applyEvent(context, event);
            String log = String.format("Status: %s | From: %s | Diff: %s | Online: %s | %s", event.getPositive() ? "+" : "-", event.getStatIdentifier(), value, logicValue, event.getDescriptionKey());
            session.logMessage(log, "EVENTS");
        }
        session.addEventMessage(message);
        character.updatePlannedSpend(context);
    }

    /**
     * Registers a cooldown when the modifier has one, applies it, then recomputes planned spend.
     * Disposable modifiers skip the event and multiplier refresh.
     */
    public void applyStatModifier(Context context, Modifier modifier, boolean reversedValue) {
        if (session == null) {
            return;
        }
        if (modifier.getCoolDown() > 0) {
            session.addModifierToCooldown(modifier);
        }
        session.getCharacter().applyModifier(context, modifier, modifier.getStatIdentifier(), reversedValue);
        if (!(modifier instanceof DisposableModifier)) {
            updateStatEvents(context, modifier.getStatIdentifier());
            changeMultipliers(context);
        }
        session.getCharacter().updatePlannedSpend(context);
    }

    private void changeMultipliers(Context context) {
        if (session == null) {
            return;
        }
        // Guards against a table that failed to load, so the loop runs over nothing instead.
        if (happinessMultipliers == null) {
            happinessMultipliers = new ArrayList<>();
        }
        // A multiplier with a nonzero value is added. A null or zero value removes the multiplier
        // for its stat.
        for (Multiplier m : happinessMultipliers) {
            Double value = m.getValue(context);
            if (value != null && value != 0) {
                session.addHappinessMultiplier(context, m);
            } else {
                session.removeHappinessMultiplierForStat(context, m.getStatIdentifier());
            }
        }
        session.updateHappinessMultiplierSubjectDescriptions(context);
    }

    /**
     * Rebuilds the scheduled random events of one stat. A stat with both experiences uses both
     * experience values as levels, and any other stat uses its own value. Each nonzero level takes
     * events from the first event group for that stat that lists the level. The stat's old events
     * are removed before new ones are placed.
     */
    public void updateStatEvents(Context context, String statIdentifier) {
        Log.d("RandomEvents", "Update events for stat: " + statIdentifier);
        Stat stat = session.getStat(statIdentifier);

        List<Double> statExperienceValues = new ArrayList<>();
        if (stat != null) {
            if (stat.getExperience() != null && stat.getExtraExperience() != null) {
                statExperienceValues.add(stat.getExperience().getValue(context));
                statExperienceValues.add(stat.getExtraExperience().getValue(context));
            } else {
                statExperienceValues.add(stat.getValue(context));
            }
        }


        List<Event> newEvents = new ArrayList<>();
        for (double statValue : statExperienceValues) {
            // zero value modifiers do not have any events
            if (statValue == 0) {
                continue;
            }
            for (EventGroup eventGroup : statEventGroups) {
                // Stops at the first matching group, so a level listed in two groups only uses the
                // first.
                if (eventGroup.statIdentifier.equals(statIdentifier) && eventGroup.modifierLevels.contains(statValue)) {
                    if (eventGroup.positiveEvents != null) {
                        for (Event event : eventGroup.positiveEvents) {
                            // The sign is written onto the Event itself, and that same instance is
                            // placed on every day it is scheduled for.
                            event.setPositive(true);
                            newEvents.add(event);
                        }
                    }
                    if (eventGroup.negativeEvents != null) {
                        for (Event event : eventGroup.negativeEvents) {
                            event.setPositive(false);
                            newEvents.add(event);
                        }
                    }
                    break;
                }
            }
        }

        // clear old events from map before adding new ones (if any)
        List<Integer> statKeys = new ArrayList<>();
        // Keys are gathered first and removed afterwards, so the map is not changed while its key
        // set is being walked.
        for (Integer key : session.getEventMap().keySet()) {
            if (session.getEventMap().get(key).getStatIdentifier().equals(statIdentifier)) {
                statKeys.add(key);
            }
        }
        for (Integer key : statKeys) {
            session.getEventMap().remove(key);
        }

        // Without an education experience, old events are cleared but no new ones are scheduled.
        if (statIdentifier.equals("education_stat")) {
            if (stat.getExperience() == null) {
                return;
            }
        }

        boolean isOnline = FormatHelper.isReachable(context);
        int day, days;
        days = session.getTime().daysCount();
        for (Event event : newEvents) {
            boolean online = event.getOnlineOnly();
            if (online && !isOnline) {
                Log.d("RandomEvents", "Online only event, internet is not reachable, discarded");
                continue;
            }
            // An event is tried count times, so it can occupy several days of the month.
            for (int i = 0; i < event.getCount(); i++) {
                if (!event.isActive(context)) {
                    Log.d("RandomEvents", "Event is not active");
                    continue;
                }
                int eventsCount = session.getEventMap().size();
                // Caps the map at the month's day count, across all stats together.
                if (eventsCount >= days) {
                    Log.d("RandomEvents", "Month is full of events!");
                    continue;
                }

                int lastDay = days - 1;
                int dayRange = lastDay;
                if (dayRange < 1) {
                    dayRange = 1;
                }
                // Picks a day from 2 to days, with at least day 2: a month is scheduled on its
                // first day, after that day's event. Example: a 30-day month gives days 2 to 30.
                day = new Random().nextInt(dayRange) + 2;

                // Rerolls while the drawn day is taken. The count check ends the loop once every
                // one of the lastDay slots could be full. The last draw is then used, and put
                // replaces that day's event.
                while (session.getEventMap().get(day) != null && eventsCount < lastDay) {
                    day = new Random().nextInt(dayRange) + 2;
                }
                session.getEventMap().put(day, event);
                Log.d("RandomEvents", "Added event");
            }
        }

        Log.d("LifeEngine", String.format("Event map updated for stat \"%s\"", statIdentifier));
    }

    /**
     * A null modifier identifier returns the stat's default modifier. Otherwise it searches the
     * stat's list and returns null when nothing matches.
     */
    public Modifier getModifierWithIdentifier(String modifierIdentifier, String statIdentifier) {
        if (modifierIdentifier == null) {
            return defaultStatModifiers.get(statIdentifier);
        }

        List<Modifier> modifiers = statModifiers.get(statIdentifier);
        for (Modifier modifier : modifiers) {
            if (modifier.getIdentifier().equals(modifierIdentifier)) {
                return modifier;
            }
        }
        return null;
    }

    public List<SubjectMultiplier> getHappinessSubjectMultipliers() {
        return happinessSubjectMultipliers;
    }

    public Map<String, Modifier> getDefaultStatModifiers() {
        return defaultStatModifiers;
    }

    private void sendNewDayBroadcast() {
        Intent intent = new Intent(ACTION_CHANGE_DAY);
        localBroadcastManager.sendBroadcast(intent);
    }

    public boolean isResumed() {
        return resumed;
    }

    /**
     * Broadcasts only on a real change, so repeated pause or resume calls send nothing.
     */
    public void setResumed(boolean resumed) {
        if (this.resumed == resumed) {
            return;
        }
        this.resumed = resumed;
        Intent intent = new Intent(ACTION_RESUME);
        intent.putExtra(EXTRA_RESUME, resumed);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Created with the first activity passed in. Activities passed on later calls are ignored.
     */
    public AdsManager getAdsManager(Activity activity) {
        if (adsManager == null) {
            adsManager = new AdsManager(activity);
        }
        return adsManager;
    }
}
