/*
 * Realm entity storing one session's serialized data under a unique identifier, with its creation
 * time; only the identifier and the data have getters.
 */
package com.zalmerio.zero2hero.db;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class SessionDataModel extends RealmObject {

    @SuppressWarnings("unused")
    public SessionDataModel() {
    }

    public SessionDataModel(final String identifier, final long creationTimestamp, final String sessionData) {
        this.identifier = identifier;
        this.creationTimestamp = creationTimestamp;
        this.sessionData = sessionData;
    }

    @PrimaryKey
    private String identifier;
    /**
     * Boxed Long, filled by autoboxing the constructor's primitive long.
     */
    private Long creationTimestamp;
    private String sessionData;

    public String getIdentifier() {
        return identifier;
    }

    public String getSessionData() {
        return sessionData;
    }

}
