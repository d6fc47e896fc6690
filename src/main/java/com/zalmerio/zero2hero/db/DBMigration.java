/*
 * Realm migration that, for stored versions below 2, removes the SessionModel class and creates an
 * empty SessionDataModel class.
 */
package com.zalmerio.zero2hero.db;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

public class DBMigration implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        if (oldVersion < 2) {
            final RealmSchema schema = realm.getSchema();

            schema.remove("SessionModel");
            schema.create("SessionDataModel");
        }
    }
}
