/*
 * Realm-stored countdown for one timing identifier, kept by TimingManager. The end time is
 * absolute wall-clock milliseconds and value is the remaining time that gets broadcast; most
 * changes are written back with copyToRealmOrUpdate inside a transaction.
 */
package com.zalmerio.zero2hero.manager.inapp;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class TimingObject extends RealmObject {
    @PrimaryKey
    private String identifier;
    private Long absoluteTimeEnd;
    private Long value;
    private Boolean nonConsumable;

    public TimingObject() {
    }

    TimingObject(Timing timing) {
        // A duration of zero or less makes a non-consumable timer with no value or end time.
        this.nonConsumable = timing.getDuration() <= 0;
        this.identifier = timing.getTimingIdentifier();

        if(!nonConsumable) {
            this.value = timing.getDuration();
            this.absoluteTimeEnd = System.currentTimeMillis() + timing.getDuration();
        }
    }

    public String getIdentifier() {
        return identifier;
    }

    boolean isNonConsumable() {
        return nonConsumable;
    }

    public long getValue() {
        return value;
    }

    public boolean updateValue() {

        long timeLeft = absoluteTimeEnd - System.currentTimeMillis();

        if(timeLeft <= 0) {
            return false;
        }

        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(realm1 -> {
            // Each tick subtracts a fixed 1000 ms rather than reading the clock; refreshValue
            // resets value to the true remaining time.
            value = value - 1000;
            realm1.copyToRealmOrUpdate(TimingObject.this);
        });

        return true;
    }

    boolean refreshValue() {

        long timeLeft = absoluteTimeEnd - System.currentTimeMillis();

        if(timeLeft <= 0) {
            return false;
        }

        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(realm1 -> {
            value = timeLeft;
            realm1.copyToRealmOrUpdate(TimingObject.this);
        });

        return true;
    }

    /**
     * Keeps the remaining value and moves the end to now plus that value; does nothing for
     * non-consumable timers.
     */
    void updateEndTime() {

        if(value == null) {
            return;
        }

        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(realm1 -> {
            absoluteTimeEnd = System.currentTimeMillis() + value;
            realm1.copyToRealmOrUpdate(TimingObject.this);
        });
    }

    /**
     * False for non-consumable timers, whose end time is null.
     */
    boolean canCorrectTime() {
        return absoluteTimeEnd != null && absoluteTimeEnd > 0;
    }

    void addTime(long time) {

        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(realm1 -> {
            // A missing end time starts from now, so the added time counts from the present.
            if(absoluteTimeEnd == null) {
                absoluteTimeEnd = System.currentTimeMillis();
            }

            absoluteTimeEnd += time;
        });
    }
}
