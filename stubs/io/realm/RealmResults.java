// Stand-in for Realm's io.realm.RealmResults (see Realm.java): a live query result. It re-runs its
// query when the store changed since the last read, and calls its listeners on the main looper
// after each commit that changed its members, their order or their fields.
package io.realm;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.util.DiffUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RealmResults<E> extends AbstractList<E> implements OrderedRealmCollection<E> {

    private static final ConcurrentHashMap<Class<?>, List<Field>> ALL_FIELDS = new ConcurrentHashMap<>();

    private final RealmQuery<E> query;
    private volatile List<E> rows;
    private volatile long seen = -1;
    private final List<OrderedRealmCollectionChangeListener<RealmResults<E>>> listeners = new CopyOnWriteArrayList<>();
    // What the listeners last saw: each member followed by its field values. Guarded by Realm.LOCK.
    private List<Object[]> notified;
    // A check is posted and has not run yet. Guarded by Realm.LOCK.
    private boolean pending;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    /**
     * There is no thread check here; Realm throws IllegalStateException when results are read from
     * a thread other than the one whose Realm made them.
     */
    private List<E> rows() {
        if (query.getRealm().closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
        List<E> r = rows;
        // A commit from any thread makes the next read here re-run the query, while a Realm
        // instance sees other threads' commits only once it advances to them.
        if (r != null && seen == Realm.version) return r;
        Realm.LOCK.lock();
        try {
            long v = Realm.version;
            r = query.run();
            rows = r;
            seen = v;
            return r;
        } finally {
            Realm.LOCK.unlock();
        }
    }

    @Override
    public E get(int index) {
        return rows().get(index);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return rows().iterator();
    }

    public boolean deleteAllFromRealm() {
        Realm.checkInTransaction();
        List<E> r = rows();
        Realm.remove(query.getModelClass(), r);
        return !r.isEmpty();
    }

    /**
     * A null listener is simply stored here; Realm rejects it with IllegalArgumentException.
     */
    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        Realm.LOCK.lock();
        try {
            if (listeners.isEmpty()) {
                notified = state();
                Realm.LISTENED.add(this);
            }
            listeners.add(listener);
        } finally {
            Realm.LOCK.unlock();
        }
    }

    public void removeAllChangeListeners() {
        Realm.LOCK.lock();
        try {
            listeners.clear();
            Realm.LISTENED.remove(this);
        } finally {
            Realm.LOCK.unlock();
        }
    }

    Realm getRealm() {
        return query.getRealm();
    }

    /** Used by RealmRecyclerViewAdapter: the members as the listeners last saw them. */
    @SuppressWarnings("unchecked")
    List<E> notifiedRows() {
        List<E> rows = new ArrayList<>();
        for (Object[] row : notified) {
            rows.add((E) row[0]);
        }
        return rows;
    }

    /** Used by RealmRecyclerViewAdapter to drop its own listener only. */
    void removeChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        Realm.LOCK.lock();
        try {
            listeners.remove(listener);
            if (listeners.isEmpty()) Realm.LISTENED.remove(this);
        } finally {
            Realm.LOCK.unlock();
        }
    }

    /**
     * Called by Realm.commitTransaction, holding the lock. The change set is worked out when the
     * listeners run, once for all commits made before then, so they reach them as one change, as
     * in Realm.
     */
    void checkChanged() {
        if (pending) return;
        pending = true;
        // Listeners always run on the main looper here, whereas Realm calls them on the looper of
        // the thread that registered them.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                OrderedCollectionChangeSet changes;
                Realm.LOCK.lock();
                try {
                    pending = false;
                    if (query.getRealm().closed) return;
                    List<Object[]> now = state();
                    if (same(now, notified)) return;
                    changes = changes(notified, now);
                    notified = now;
                } finally {
                    Realm.LOCK.unlock();
                }
                for (OrderedRealmCollectionChangeListener<RealmResults<E>> listener : listeners) {
                    listener.onChange(RealmResults.this, changes);
                }
            }
        });
    }

    /** The rows deleted, inserted and changed between two states; a moved row is deleted and inserted. */
    private static OrderedCollectionChangeSet changes(final List<Object[]> before, final List<Object[]> now) {
        DiffUtil.Callback compare = new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return before.size();
            }

            @Override
            public int getNewListSize() {
                return now.size();
            }

            @Override
            public boolean areItemsTheSame(int oldPosition, int newPosition) {
                return before.get(oldPosition)[0] == now.get(newPosition)[0];
            }

            @Override
            public boolean areContentsTheSame(int oldPosition, int newPosition) {
                return Arrays.equals(before.get(oldPosition), now.get(newPosition));
            }
        };
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(compare, false);
        final List<OrderedCollectionChangeSet.Range> deletions = new ArrayList<>();
        final List<OrderedCollectionChangeSet.Range> insertions = new ArrayList<>();
        final List<OrderedCollectionChangeSet.Range> changes = new ArrayList<>();
        for (int i = 0; i < before.size(); i++) {
            if (diff.convertOldPositionToNew(i) == DiffUtil.DiffResult.NO_POSITION) add(deletions, i);
        }
        for (int i = 0; i < now.size(); i++) {
            int old = diff.convertNewPositionToOld(i);
            if (old == DiffUtil.DiffResult.NO_POSITION) add(insertions, i);
            else if (!compare.areContentsTheSame(old, i)) add(changes, i);
        }
        return new OrderedCollectionChangeSet() {
            @Override
            public Range[] getDeletionRanges() {
                return deletions.toArray(new Range[0]);
            }

            @Override
            public Range[] getInsertionRanges() {
                return insertions.toArray(new Range[0]);
            }

            @Override
            public Range[] getChangeRanges() {
                return changes.toArray(new Range[0]);
            }
        };
    }

    /** Adds a position to the ranges, extending the last range when it follows on. */
    private static void add(List<OrderedCollectionChangeSet.Range> ranges, int index) {
        OrderedCollectionChangeSet.Range last = ranges.isEmpty() ? null : ranges.get(ranges.size() - 1);
        if (last != null && last.startIndex + last.length == index) {
            ranges.set(ranges.size() - 1, new OrderedCollectionChangeSet.Range(last.startIndex, last.length + 1));
        } else {
            ranges.add(new OrderedCollectionChangeSet.Range(index, 1));
        }
    }

    private List<Object[]> state() {
        List<Object[]> state = new ArrayList<>();
        for (E e : rows()) {
            List<Field> fields = fields(e.getClass());
            Object[] row = new Object[fields.size() + 1];
            row[0] = e;
            for (int i = 0; i < fields.size(); i++) {
                row[i + 1] = RealmQuery.read(fields.get(i), e);
            }
            state.add(row);
        }
        return state;
    }

    private static boolean same(List<Object[]> a, List<Object[]> b) {
        if (a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++) {
            if (!Arrays.equals(a.get(i), b.get(i))) return false;
        }
        return true;
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = ALL_FIELDS.get(clazz);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers())) continue;
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
            ALL_FIELDS.put(clazz, fields);
        }
        return fields;
    }
}
