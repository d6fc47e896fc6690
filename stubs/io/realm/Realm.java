// Stand-in for Realm (io.realm) written for this project: a small in-memory store, no JVM build of Realm exists.
// Objects are kept by reference, so changes made to them later are seen by every read.
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.util.Objects;

import io.realm.annotations.PrimaryKey;

public class Realm implements Closeable {

    private static RealmConfiguration defaultConfiguration;

    private final RealmStore store;

    private Realm(RealmConfiguration configuration) {
        this.store = RealmStore.of(configuration);
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    public static void init(Context context) {
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        return new Realm(defaultConfiguration);
    }

    // Objects live in the store, not in the instance, so closing one frees nothing.
    @Override
    public void close() {
    }

    // Empties the store of that configuration: its objects and its schema class names.
    public static boolean deleteRealm(RealmConfiguration configuration) {
        RealmStore store = RealmStore.of(configuration);
        synchronized (store) {
            store.objects.clear();
            store.classNames.clear();
        }
        return true;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }

    // Transactions of one store run one at a time; nothing is rolled back on failure.
    public void executeTransaction(Transaction transaction) {
        synchronized (store) {
            transaction.execute(this);
        }
    }

    // Stores the object itself, in place of a stored one of the same class and primary key value.
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        String keyName = primaryKeyName(object.getClass());
        synchronized (store) {
            if (keyName != null) {
                Object key = RealmStore.fieldValue(object, keyName);
                for (int i = 0; i < store.objects.size(); i++) {
                    Object stored = store.objects.get(i);
                    if (stored.getClass() == object.getClass()
                            && Objects.equals(RealmStore.fieldValue(stored, keyName), key)) {
                        store.objects.set(i, object);
                        return object;
                    }
                }
            }
            store.objects.add(object);
        }
        return object;
    }

    private static String primaryKeyName(Class<?> clazz) {
        for (Class<?> type = clazz; type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    return field.getName();
                }
            }
        }
        return null;
    }
}
