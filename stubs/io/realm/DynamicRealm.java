// Stand-in for Realm (io.realm) written for this project: a small in-memory store, no JVM build of Realm exists.
package io.realm;

public class DynamicRealm {

    private final RealmSchema schema;
    private boolean closed;

    private DynamicRealm(RealmConfiguration configuration) {
        this.schema = new RealmSchema(RealmStore.of(configuration));
    }

    public static DynamicRealm getInstance(RealmConfiguration configuration) {
        return new DynamicRealm(configuration);
    }

    public RealmSchema getSchema() {
        return schema;
    }

    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }
}
