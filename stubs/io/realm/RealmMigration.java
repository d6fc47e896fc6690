// Stand-in for Realm (io.realm) written for this project: a small in-memory store, no JVM build of Realm exists.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
