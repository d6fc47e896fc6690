// Stand-in for Realm (io.realm) written for this project: a small in-memory store, no JVM build of Realm exists.
// Conditions are ANDed; results are a snapshot of the store taken when findFirst/findAll/count runs.
package io.realm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E> {

    private final RealmStore store;
    private final Class<E> clazz;
    private final List<String[]> equalities = new ArrayList<>();
    private String sortField;
    private Sort sortOrder;

    RealmQuery(RealmStore store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        equalities.add(new String[] {fieldName, value});
        return this;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        this.sortField = fieldName;
        this.sortOrder = sortOrder;
        return this;
    }

    public E findFirst() {
        List<E> matches = matches();
        return matches.isEmpty() ? null : matches.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(store, matches());
    }

    public long count() {
        return matches().size();
    }

    private List<E> matches() {
        List<E> result = new ArrayList<>();
        synchronized (store) {
            for (Object object : store.objects) {
                if (clazz.isInstance(object) && matchesEqualities(object)) {
                    result.add(clazz.cast(object));
                }
            }
        }
        if (sortField != null) {
            Comparator<E> comparator = (a, b) -> compareValues(
                    RealmStore.fieldValue(a, sortField), RealmStore.fieldValue(b, sortField));
            result.sort(sortOrder == Sort.DESCENDING ? comparator.reversed() : comparator);
        }
        return result;
    }

    private boolean matchesEqualities(Object object) {
        for (String[] equality : equalities) {
            // Field names and types are only checked here, against stored objects: a missing field
            // throws only once an object of the class exists, and a non-String field just never
            // matches, where Realm rejects both in equalTo.
            if (!Objects.equals(RealmStore.fieldValue(object, equality[0]), equality[1])) {
                return false;
            }
        }
        return true;
    }

    // Nulls come first in ascending order.
    @SuppressWarnings("unchecked")
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return ((Comparable<Object>) a).compareTo(b);
    }
}
