// Stand-in for Realm (io.realm) written for this project: a small in-memory store, no JVM build of Realm exists.
// Each configuration is its own store (see RealmStore); configurations are compared by identity.
package io.realm;

public class RealmConfiguration {

    private final long schemaVersion;

    private RealmConfiguration(long schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    public static class Builder {

        private long schemaVersion;

        public Builder() {
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(schemaVersion);
        }
    }
}
