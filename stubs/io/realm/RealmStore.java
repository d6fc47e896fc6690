// Stand-in for Realm (io.realm) written for this project: a small in-memory store, no JVM build of Realm exists.
// Package-private: the objects and schema class names of one configuration, kept for the process.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class RealmStore {

    private static final Map<RealmConfiguration, RealmStore> STORES = new HashMap<>();

    final List<Object> objects = new ArrayList<>();
    final Set<String> classNames = new HashSet<>();

    static synchronized RealmStore of(RealmConfiguration configuration) {
        RealmStore store = STORES.get(configuration);
        if (store == null) {
            store = new RealmStore();
            STORES.put(configuration, store);
        }
        return store;
    }

    // Reads a (possibly private) field by name, looking in superclasses too.
    static Object fieldValue(Object object, String name) {
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // keep looking in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No field '" + name + "' in " + object.getClass().getName());
    }
}
