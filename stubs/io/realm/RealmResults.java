// Stand-in for Realm (io.realm) written for this project: a small in-memory store, no JVM build of Realm exists.
package io.realm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RealmResults<E> extends ArrayList<E> {

    private final RealmStore store;

    RealmResults(RealmStore store, List<E> objects) {
        super(objects);
        this.store = store;
    }

    // Removes these very objects (by reference) from the store; the results are empty afterwards.
    public boolean deleteAllFromRealm() {
        boolean deleted = false;
        synchronized (store) {
            for (E object : this) {
                for (Iterator<Object> it = store.objects.iterator(); it.hasNext(); ) {
                    if (it.next() == object) {
                        it.remove();
                        deleted = true;
                        break;
                    }
                }
            }
        }
        clear();
        return deleted;
    }
}
