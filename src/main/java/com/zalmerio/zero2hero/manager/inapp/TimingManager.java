/*
 * Keeps countdown timers for timed purchases in one shared instance and persists them to Realm as
 * a TMData record. beginTiming loads saved timers and, if any exist, starts two Handler loops: a
 * one-second tick that counts consumable timers down and broadcasts their values, and a one-minute
 * save. New timings enter through updateTimingForObject. Expired or replaced timers are reported
 * to PurchaseManager as completed, and both loops stop together once no consumable timer remains.
 */
package com.zalmerio.zero2hero.manager.inapp;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TimingManager {

    public static final transient String ACTION_PURCHASE_TIMER_UPDATE = "com.zalmerio.zero2hero.ACTION_PURCHASE_TIMER_UPDATE";
    private static final long SAVING_INTERVAL = 60 * 1000;
    private static final long UPDATING_INTERVAL = 1000;

    private static TimingManager sharedManager;
    private transient LocalBroadcastManager broadcastManager;
    private PurchaseManager purchaseManager;
    private List<String> relationships;
    private TMData data;
    private boolean updateStarted;
    private boolean appIsLaunched;

    private Set<TimingObject> timingObjects = new HashSet<>();
    /**
     * Wall-clock checkpoint; restoreState treats a value later than the current time as a clock
     * that was set back.
     */
    private long checkIn = System.currentTimeMillis();
    /**
     * One Handler runs both the tick and the save loop, so clearing its callbacks stops both.
     */
    private Handler handler = new Handler();

    private TimingManager() {
    }

    public static TimingManager getSharedManager() {

        if (sharedManager == null) {
            sharedManager = new TimingManager();
        }

        return sharedManager;
    }

    void beginTiming(Context context, PurchaseManager purchaseManager, List<String> relationships) {

        this.purchaseManager = purchaseManager;
        this.relationships = relationships;

        broadcastManager = LocalBroadcastManager.getInstance(context);

        restoreState();

        // updateStarted keeps a repeated beginTiming call from starting a second pair of loops.
        if (!timingObjects.isEmpty()) {

            if (!updateStarted) {
                updateStarted = true;
                updateTiming();
                saveStateWithRepeats(true);
            }
        }
    }

    private void restoreState() {

        data = Realm.getDefaultInstance().where(TMData.class).findFirst();

        // Compares the in-memory checkIn, before it is replaced by the stored one below.
        boolean clockMovedBack = checkIn > System.currentTimeMillis();
        if (clockMovedBack) {
            checkIn = System.currentTimeMillis();
        }

        if (data != null) {

            checkIn = data.checkIn;
            timingObjects = new HashSet<>(data.timingObjectSet);

            // After the clock is set back, each end time is rebuilt from the remaining value: a
            // timer with 30000 ms left ends 30000 ms from now, not at its stored end, which now
            // lies further away.
            if (clockMovedBack) {

                for (TimingObject object : timingObjects) {
                    object.updateEndTime();
                }
            }

            // Recomputes values from end times without the one-second decrement, and removes and
            // completes timers that have already run out.
            updateTimingObjectsValuesOrRefresh(false);
        }
    }

    private void onTimingBegin(String identifier) {

        // Identifiers listed in relationships are not registered with PurchaseManager when their
        // timing starts.
        if (!relationships.contains(identifier)) {
            purchaseManager.addTimingId(identifier);
        }
    }

    private void onTimingIteration(Intent intent) {
        broadcastManager.sendBroadcast(intent);
    }

    private void onTimingCompletion(String identifier) {
        purchaseManager.fromTimingOnCompletion(identifier);
    }

    private void saveStateWithRepeats(boolean withRepeats) {

        if (data == null) {
            data = new TMData();
        }

        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(realm1 -> {
            data.checkIn = checkIn;
            data.timingObjectSet = new RealmList<>();
            data.timingObjectSet.addAll(timingObjects);
            realm1.copyToRealmOrUpdate(data);
        });

        boolean hasConsumableInAppPurchases = false;

        for (TimingObject obj : timingObjects) {
            if (!obj.isNonConsumable()) {
                hasConsumableInAppPurchases = true;
                break;
            }
        }

        // Only the looping call schedules itself again; calls with false save once.
        if (hasConsumableInAppPurchases && withRepeats) {
            handler.postDelayed(() -> saveStateWithRepeats(true), SAVING_INTERVAL);
        }

        // Removing all callbacks with null also cancels the pending tick, so the one-second loop
        // ends here too.
        if (!hasConsumableInAppPurchases) {
            updateStarted = false;
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void updateTiming() {

        updateTimingObjectsValuesOrRefresh(true);

        handler.postDelayed(() -> updateTiming(), UPDATING_INTERVAL);
    }

    /**
     * If the identifier already has a timer and the new timing has a positive duration, the old
     * timer is extended: 30000 ms left plus a 60000 ms duration puts its end 90000 ms away.
     * Otherwise the old timer is dropped and reported complete before the new one is added.
     */
    public void updateTimingForObject(Timing timing) {

        TimingObject obj = new TimingObject(timing);

        Set<TimingObject> set = new HashSet<>();

        for (TimingObject object : timingObjects) {

            if (object.getIdentifier().equals(timing.getTimingIdentifier())) {

                set.add(object);
            }
        }

        if (set.size() > 0) {

            TimingObject previousObject = set.iterator().next();

            if (previousObject != null && obj.canCorrectTime()) {
                previousObject.addTime(timing.getDuration());
                getSharedManager().saveStateWithRepeats(false);
                return;
            } else {
                getSharedManager().timingObjects.remove(set.iterator().next());
                getSharedManager().onTimingCompletion(timing.getTimingIdentifier());
            }
        }

        timingObjects.add(obj);

        onTimingBegin(timing.getTimingIdentifier());

        saveStateWithRepeats(false);

        // Loops start only when this is the sole timer and none are running. A lone non-consumable
        // timer starts them, and the save call then stops them at once.
        if (timingObjects.size() == 1 && !updateStarted) {
            updateStarted = true;
            updateTiming();
            saveStateWithRepeats(true);
        }
    }

    private void updateTimingObjectsValuesOrRefresh(boolean withDecrement) {

        Intent intent = new Intent(ACTION_PURCHASE_TIMER_UPDATE);
        Set<TimingObject> toRemove = new HashSet<>(timingObjects.size());

        for (TimingObject object : timingObjects) {
            if (!object.isNonConsumable()) {
                // Non-consumable timers are skipped, so they are never counted down or expired
                // here.
                boolean isAvailable = withDecrement ? object.updateValue() : object.refreshValue();
                if (isAvailable) {
                    // Identifier job_stat is broadcast as extra_job, and every other consumable
                    // uses extra_elixir.
                    intent.putExtra(
                            object.getIdentifier().equals("job_stat") ? "extra_job" : "extra_elixir",
                            object.getValue());
                } else {
                    toRemove.add(object);
                }
            }
        }

        // The broadcast is sent on every pass, even with no extras.
        onTimingIteration(intent);

        // Expired timers are removed after the loop, since removing them while iterating the set
        // would throw ConcurrentModificationException.
        for (TimingObject object : toRemove) {

            timingObjects.remove(object);
            onTimingCompletion(object.getIdentifier());
        }
    }

    boolean hasTimingForObjectWithIdentifier(String identifier) {

        Set<TimingObject> set = new HashSet<>();

        for (TimingObject object : timingObjects) {
            if (object.getIdentifier().equals(identifier)) {
                set.add(object);
            }
        }

        return set.iterator().hasNext() && set.iterator().next() != null;
    }

    Set<String> allIdentifiersForTiming() {

        Set<String> set = new HashSet<>(timingObjects.size());

        for (TimingObject object : timingObjects) {
            set.add(object.getIdentifier());
        }

        return set;
    }

    void applicationResumed() {

        // The first resume only marks the app launched; later ones reload timers from Realm.
        if (appIsLaunched) {
            restoreState();
        } else {
            appIsLaunched = true;
        }
    }

    void applicationPaused() {
        saveStateWithRepeats(false);
    }
}
