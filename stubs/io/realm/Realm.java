// Stand-in for Realm (io.realm.Realm): a small in-memory object store, one per process, shared by
// every instance and thread. Objects are kept by reference; a write transaction holds one lock.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public final class Realm {

    static final ReentrantLock LOCK = new ReentrantLock();
    private static final Map<Class<?>, List<Object>> STORE = new HashMap<>();
    // Results with change listeners, checked after each commit. Guarded by LOCK.
    static final Set<RealmResults<?>> LISTENED = Collections.newSetFromMap(new IdentityHashMap<RealmResults<?>, Boolean>());
    // Bumped by every write and every commit; results re-run their query when it moved.
    static volatile long version;
    // Set by close(); results of a closed instance can no longer be read, as in Realm.
    volatile boolean closed;

    private Realm() {
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public <E> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public void beginTransaction() {
        if (LOCK.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        LOCK.lock();
    }

    public void commitTransaction() {
        checkInTransaction();
        try {
            version++;
            for (RealmResults<?> results : new ArrayList<>(LISTENED)) {
                results.checkChanged();
            }
        } finally {
            LOCK.unlock();
        }
    }

    public <E> E copyToRealm(E object) {
        checkInTransaction();
        List<Object> list = STORE.get(object.getClass());
        if (list == null) {
            list = new ArrayList<>();
            STORE.put(object.getClass(), list);
        }
        for (Object o : list) {
            if (o == object) return object;
        }
        list.add(object);
        version++;
        return object;
    }

    /** Results queried through this instance stop calling their listeners, as in Realm. */
    public void close() {
        closed = true;
        LOCK.lock();
        try {
            for (RealmResults<?> results : new ArrayList<>(LISTENED)) {
                if (results.getRealm() == this) results.removeAllChangeListeners();
            }
        } finally {
            LOCK.unlock();
        }
    }

    static void checkInTransaction() {
        if (!LOCK.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify the Realm outside of a write transaction");
        }
    }

    /** The stored objects of a class; the caller holds LOCK. */
    static List<Object> objects(Class<?> clazz) {
        List<Object> list = STORE.get(clazz);
        return list != null ? list : Collections.emptyList();
    }

    static void remove(Class<?> clazz, Collection<?> objects) {
        List<Object> list = STORE.get(clazz);
        if (list == null || objects.isEmpty()) return;
        Set<Object> gone = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        gone.addAll(objects);
        List<Object> kept = new ArrayList<>();
        for (Object o : list) {
            if (!gone.contains(o)) kept.add(o);
        }
        STORE.put(clazz, kept);
        version++;
    }
}
