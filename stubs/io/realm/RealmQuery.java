// Stand-in for Realm's io.realm.RealmQuery (see Realm.java): a list of conditions, read from the
// model classes' fields by name through reflection, and an optional sort.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class RealmQuery<E> {

    private interface Condition {
        boolean test(Object value);
    }

    private static final ConcurrentHashMap<String, Field> FIELDS = new ConcurrentHashMap<>();

    private final Realm realm;
    private final Class<E> clazz;
    // Conditions within a group are joined by AND; or() starts a new group.
    private final List<List<Condition>> groups = new ArrayList<>();
    private String sortField;
    private Sort sortOrder;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        groups.add(new ArrayList<Condition>());
    }

    public RealmQuery<E> equalTo(String field, long value) {
        // A field value of another type just fails this condition here (and passes notEqualTo),
        // whereas Realm throws IllegalArgumentException when the field's type does not match.
        return add(field, v -> v instanceof Number && ((Number) v).longValue() == value);
    }

    public RealmQuery<E> equalTo(String field, int value) {
        return equalTo(field, (long) value);
    }

    public RealmQuery<E> equalTo(String field, boolean value) {
        return add(field, v -> Boolean.valueOf(value).equals(v));
    }

    public RealmQuery<E> notEqualTo(String field, int value) {
        return add(field, v -> !(v instanceof Number && ((Number) v).longValue() == value));
    }

    public RealmQuery<E> greaterThanOrEqualTo(String field, long value) {
        return add(field, v -> v instanceof Number && ((Number) v).longValue() >= value);
    }

    public RealmQuery<E> contains(String field, String value, Case casing) {
        final boolean insensitive = casing == Case.INSENSITIVE;
        final String part = insensitive ? value.toLowerCase(Locale.ROOT) : value;
        return add(field, v -> v instanceof String
                && (insensitive ? ((String) v).toLowerCase(Locale.ROOT) : (String) v).contains(part));
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<Condition>());
        return this;
    }

    public RealmQuery<E> sort(String field, Sort sortOrder) {
        field(field);
        this.sortField = field;
        this.sortOrder = sortOrder;
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    public RealmResults<E> findAllAsync() {
        // Runs the same lazy query as findAll, here; Realm's findAllAsync runs the query on a
        // background thread and returns results that are not loaded at first.
        return findAll();
    }

    public E findFirst() {
        Realm.LOCK.lock();
        try {
            List<E> rows = run();
            return rows.isEmpty() ? null : rows.get(0);
        } finally {
            Realm.LOCK.unlock();
        }
    }

    Realm getRealm() {
        return realm;
    }

    Class<E> getModelClass() {
        return clazz;
    }

    /** Runs the query over the store; the caller holds Realm.LOCK. */
    List<E> run() {
        List<E> rows = new ArrayList<>();
        for (Object o : Realm.objects(clazz)) {
            if (matches(o)) rows.add(clazz.cast(o));
        }
        if (sortField != null) {
            final Field f = field(sortField);
            Comparator<E> byField = (a, b) -> compare(read(f, a), read(f, b));
            rows.sort(sortOrder == Sort.DESCENDING ? byField.reversed() : byField);
        }
        return Collections.unmodifiableList(rows);
    }

    private boolean matches(Object o) {
        for (List<Condition> group : groups) {
            boolean all = true;
            for (Condition c : group) {
                if (!c.test(o)) {
                    all = false;
                    break;
                }
            }
            if (all) return true;
        }
        return false;
    }

    /** Adds a condition on the value of the named field. */
    private RealmQuery<E> add(String field, Condition onValue) {
        final Field f = field(field);
        groups.get(groups.size() - 1).add(o -> onValue.test(read(f, o)));
        return this;
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        return ((Comparable<Object>) a).compareTo(b);
    }

    private Field field(String name) {
        String key = clazz.getName() + '#' + name;
        Field f = FIELDS.get(key);
        if (f != null) return f;
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                f = c.getDeclaredField(name);
                f.setAccessible(true);
                FIELDS.put(key, f);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getSimpleName());
    }

    static Object read(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
