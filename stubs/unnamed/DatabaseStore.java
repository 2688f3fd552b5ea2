/* Stand-in for Realm (the native storage engine behind io.realm.Realm), which cannot run on this
 * host: keeps stored objects in memory and in one JSON file written with Gson. */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The objects of one configuration. File layout:
 * {"schemaVersion": 1, "classes": {"Conversation": [{"rowId": 1, "mName": "x", ...}]}}, classes
 * keyed by simple name, objects by field name. All access is synchronized on the store.
 */
final class DatabaseStore {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final File file;
    private final Map<String, JsonArray> raw = new LinkedHashMap<>();
    private final Map<String, List<Object>> live = new LinkedHashMap<>();
    private final CopyOnWriteArraySet<Runnable> listeners = new CopyOnWriteArraySet<>();
    private long schemaVersion;
    private boolean inTransaction;
    private int modCount;

    /** Opens the configuration's file, migrating it if its version is older. */
    DatabaseStore(DatabaseConfiguration config) {
        this.file = config.file();
        load();
        if (!file.exists()) {
            schemaVersion = config.schemaVersion;
        } else if (schemaVersion < config.schemaVersion) {
            if (config.migration != null) {
                config.migration.migrate(new DynamicDatabase(raw), schemaVersion,
                        config.schemaVersion);
            }
            schemaVersion = config.schemaVersion;
            save();
        } else if (schemaVersion > config.schemaVersion) {
            throw new IllegalStateException("Stored schema version " + schemaVersion
                    + " is newer than the configured " + config.schemaVersion);
        }
    }

    /** Changes whenever objects are added, removed or committed; lets results know to refresh. */
    synchronized int modCount() {
        return modCount;
    }

    /** The live stored objects of a class, loaded from the raw data on first use. */
    @SuppressWarnings("unchecked")
    synchronized <T> List<T> objects(Class<T> type) {
        String name = type.getSimpleName();
        List<Object> objects = live.get(name);
        if (objects == null) {
            objects = new ArrayList<>();
            JsonArray stored = raw.remove(name);
            if (stored != null) {
                for (JsonElement element : stored) {
                    objects.add(attach(GSON.fromJson(element, type)));
                }
            }
            live.put(name, objects);
        }
        return (List<T>) objects;
    }

    /** Adds an object; committed now unless a transaction is running. */
    void insert(Object object) {
        if (object == null) {
            throw new IllegalArgumentException("object is null");
        }
        synchronized (this) {
            List<Object> objects = objects(castClass(object));
            for (Object stored : objects) {
                if (stored == object) {
                    return;
                }
            }
            objects.add(attach(object));
            modCount++;
            if (inTransaction) {
                return;
            }
            save();
        }
        notifyListeners();
    }

    /** Removes an object; committed now unless a transaction is running. */
    void remove(Object object) {
        synchronized (this) {
            List<Object> objects = objects(castClass(object));
            boolean removed = false;
            for (int i = 0; i < objects.size(); i++) {
                if (objects.get(i) == object) {
                    objects.remove(i);
                    removed = true;
                    break;
                }
            }
            if (!removed) {
                return;
            }
            if (object instanceof RealmEntity) {
                ((RealmEntity) object).store = null;
            }
            modCount++;
            if (inTransaction) {
                return;
            }
            save();
        }
        notifyListeners();
    }

    /**
     * Runs the transaction, then saves and notifies listeners. If it throws, the in-memory state
     * goes back to the last saved one. A nested call just runs inside the outer transaction.
     */
    void executeTransaction(Database database, Database.Transaction transaction) {
        synchronized (this) {
            if (inTransaction) {
                transaction.execute(database);
                return;
            }
            inTransaction = true;
            try {
                transaction.execute(database);
                modCount++;
                save();
            } catch (RuntimeException | Error e) {
                load();
                throw e;
            } finally {
                inTransaction = false;
            }
        }
        notifyListeners();
    }

    /** Registers a listener called after each commit (on the committing thread). */
    void addListener(Runnable listener) {
        listeners.add(listener);
    }

    void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        for (Runnable listener : listeners) {
            listener.run();
        }
    }

    private Object attach(Object object) {
        if (object instanceof RealmEntity) {
            ((RealmEntity) object).store = this;
        }
        return object;
    }

    @SuppressWarnings("unchecked")
    private static Class<Object> castClass(Object object) {
        return (Class<Object>) object.getClass();
    }

    /** Replaces the in-memory state with the file's (empty when there is no file). */
    private void load() {
        raw.clear();
        live.clear();
        modCount++;
        schemaVersion = 0;
        if (!file.exists()) {
            return;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file),
                StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            if (root.has("schemaVersion")) {
                schemaVersion = root.get("schemaVersion").getAsLong();
            }
            if (root.has("classes")) {
                for (Map.Entry<String, JsonElement> entry
                        : root.getAsJsonObject("classes").entrySet()) {
                    raw.put(entry.getKey(), entry.getValue().getAsJsonArray());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + file, e);
        }
    }

    /** Writes all objects to a temporary file, then renames it over the store file. */
    private void save() {
        JsonObject classes = new JsonObject();
        for (Map.Entry<String, JsonArray> entry : raw.entrySet()) {
            classes.add(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, List<Object>> entry : live.entrySet()) {
            JsonArray objects = new JsonArray();
            for (Object object : entry.getValue()) {
                objects.add(GSON.toJsonTree(object));
            }
            classes.add(entry.getKey(), objects);
        }
        JsonObject root = new JsonObject();
        root.addProperty("schemaVersion", schemaVersion);
        root.add("classes", classes);

        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new UncheckedIOException(new IOException("Cannot create " + parent));
        }
        File temp = new File(file.getPath() + ".tmp");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(temp),
                StandardCharsets.UTF_8)) {
            GSON.toJson(root, writer);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot write " + temp, e);
        }
        if (!temp.renameTo(file)) {
            file.delete();
            if (!temp.renameTo(file)) {
                throw new UncheckedIOException(new IOException("Cannot replace " + file));
            }
        }
    }
}
