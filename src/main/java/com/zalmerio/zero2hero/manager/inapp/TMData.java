/*
 * Realm record holding the timers' saved checkpoint and timer list; each new instance gets a
 * random UUID primary key.
 */
package com.zalmerio.zero2hero.manager.inapp;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.UUID;

public class TMData extends RealmObject {

    @PrimaryKey
    public String primary;

    public Long checkIn;
    public RealmList<TimingObject> timingObjectSet;

    public TMData() {
        this.primary = UUID.randomUUID().toString();
    }
}
