/* Stand-in for Realm (io.realm.Realm, RealmQuery and RealmResults), which cannot run on this host:
 * the default configuration, and a handle on its store with queries and transactions. */
package unnamed;

import io.realm.OrderedRealmCollection;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.RandomAccess;

/**
 * A handle on the store of the default configuration (see
 * {@link #setDefaultConfiguration(DatabaseConfiguration)}). Objects returned
 * by queries are the stored instances: changes made to them inside
 * {@link #executeTransaction(Transaction)} are saved when it ends.
 */
public class Database implements Closeable {
    private static DatabaseConfiguration defaultConfig;
    private static DatabaseStore defaultStore;

    private final DatabaseStore store;

    private Database(DatabaseStore store) {
        this.store = store;
    }

    /**
     * Sets the default configuration (like Realm.setDefaultConfiguration). The in-memory state of
     * the previous one is dropped, so the next open reads the new configuration's file.
     */
    public static synchronized void setDefaultConfiguration(DatabaseConfiguration config) {
        if (config == null) {
            throw new IllegalArgumentException("config is null");
        }
        defaultConfig = config;
        defaultStore = null;
    }

    /** Returns the store of the default configuration, opening it (and migrating) on first use. */
    static synchronized DatabaseStore defaultStore() {
        if (defaultConfig == null) {
            throw new IllegalStateException("No default configuration; call setDefaultConfiguration first");
        }
        if (defaultStore == null) {
            defaultStore = new DatabaseStore(defaultConfig);
        }
        return defaultStore;
    }

    /**
     * Opens the default configuration's store.
     *
     * @throws IllegalStateException when no default configuration was set
     */
    public static Database getInstance() {
        return new Database(defaultStore());
    }

    /** Starts a query over the stored objects of a class. */
    public <T> Query<T> where(Class<T> type) {
        return new Query<>(store, type);
    }

    /** Runs the transaction, then saves the store and notifies listeners. */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("transaction is null");
        }
        store.executeTransaction(this, transaction);
    }

    /** Stores a new object (the instance itself). Meant to be called inside a transaction. */
    public void insert(Object object) {
        store.insert(object);
    }

    /** Nothing to release: the store stays open and shared until the configuration changes. */
    @Override
    public void close() {
    }

    /** Work run by {@link #executeTransaction(Transaction)}. */
    public interface Transaction {
        void execute(Database database);
    }

    /**
     * Conditions on the stored objects of one class; each condition must hold.
     *
     * @param <T> the stored class
     */
    public static final class Query<T> {
        private final DatabaseStore store;
        private final Class<T> type;
        private final List<Field> fields = new ArrayList<>();
        private final List<Object> values = new ArrayList<>();

        Query(DatabaseStore store, Class<T> type) {
            this.store = store;
            this.type = type;
        }

        /**
         * Keeps objects whose field equals the value: strings and booleans by equals, numbers by
         * numeric value (Integer 1 matches a byte 1).
         */
        public Query<T> equalTo(String fieldName, Object value) {
            fields.add(field(type, fieldName));
            values.add(value);
            return this;
        }

        /** The first matching object, or null. */
        public T findFirst() {
            synchronized (store) {
                for (T object : store.objects(type)) {
                    if (matches(object)) {
                        return object;
                    }
                }
                return null;
            }
        }

        /** All matching objects, as a collection that follows later changes to the store. */
        public OrderedRealmCollection<T> findAll() {
            return new LiveResults<>(this);
        }

        /** The largest value of a numeric field over the matches, or null when none match. */
        public Number max(String fieldName) {
            Field field = field(type, fieldName);
            Number max = null;
            for (T object : snapshot()) {
                Object value = read(field, object);
                if (!(value instanceof Number)) {
                    continue;
                }
                Number number = (Number) value;
                if (max == null || compare(number, max) > 0) {
                    max = number;
                }
            }
            if (max == null) {
                return null;
            }
            if (isIntegral(max)) {
                return Long.valueOf(max.longValue());
            }
            return Double.valueOf(max.doubleValue());
        }

        DatabaseStore store() {
            return store;
        }

        /** The matching objects right now. */
        List<T> snapshot() {
            synchronized (store) {
                List<T> result = new ArrayList<>();
                for (T object : store.objects(type)) {
                    if (matches(object)) {
                        result.add(object);
                    }
                }
                return result;
            }
        }

        private boolean matches(T object) {
            for (int i = 0; i < fields.size(); i++) {
                if (!same(read(fields.get(i), object), values.get(i))) {
                    return false;
                }
            }
            return true;
        }

        private static boolean same(Object stored, Object wanted) {
            if (stored instanceof Number && wanted instanceof Number) {
                return compare((Number) stored, (Number) wanted) == 0;
            }
            return Objects.equals(stored, wanted);
        }

        private static int compare(Number a, Number b) {
            if (isIntegral(a) && isIntegral(b)) {
                return Long.compare(a.longValue(), b.longValue());
            }
            return Double.compare(a.doubleValue(), b.doubleValue());
        }

        private static boolean isIntegral(Number n) {
            return n instanceof Byte || n instanceof Short || n instanceof Integer
                    || n instanceof Long;
        }

        private static Object read(Field field, Object object) {
            try {
                return field.get(object);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        /** Finds a field declared on the class or a superclass. */
        private static Field field(Class<?> type, String name) {
            for (Class<?> c = type; c != null; c = c.getSuperclass()) {
                try {
                    Field field = c.getDeclaredField(name);
                    field.setAccessible(true);
                    return field;
                } catch (NoSuchFieldException e) {
                    // look in the superclass
                }
            }
            throw new IllegalArgumentException("No field " + name + " in " + type.getName());
        }
    }

    /** Query results re-run whenever the store has changed since they were last read. */
    static final class LiveResults<T> extends AbstractList<T>
            implements OrderedRealmCollection<T>, RandomAccess {
        private final Query<T> query;
        private List<T> current;
        private int seenModCount;

        LiveResults(Query<T> query) {
            this.query = query;
        }

        private List<T> current() {
            synchronized (query.store()) {
                int modCount = query.store().modCount();
                if (current == null || modCount != seenModCount) {
                    current = query.snapshot();
                    seenModCount = modCount;
                }
                return current;
            }
        }

        @Override
        public T get(int index) {
            return current().get(index);
        }

        @Override
        public int size() {
            return current().size();
        }
    }
}
