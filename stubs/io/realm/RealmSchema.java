// Stand-in for Realm (io.realm) written for this project: a small in-memory store, no JVM build of Realm exists.
// Only class names are kept: a name is contained once created and until removed or the realm is deleted.
package io.realm;

public class RealmSchema {

    private final RealmStore store;

    RealmSchema(RealmStore store) {
        this.store = store;
    }

    public boolean contains(String className) {
        synchronized (store) {
            return store.classNames.contains(className);
        }
    }

    public void remove(String className) {
        synchronized (store) {
            store.classNames.remove(className);
        }
    }

    public void create(String className) {
        synchronized (store) {
            store.classNames.add(className);
        }
    }
}
