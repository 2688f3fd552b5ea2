/* Stand-in for Realm (io.realm.RealmSchema), which cannot run on this host: the classes of the
 * stored raw data. */
package unnamed;

import com.google.gson.JsonArray;

import java.util.Map;

/**
 * The stored classes of a store being migrated.
 */
public class DatabaseSchema {
    private final Map<String, JsonArray> classes;

    DatabaseSchema(Map<String, JsonArray> classes) {
        this.classes = classes;
    }

    /**
     * Returns the schema of the class with this simple name (e.g. "Conversation"). A class with
     * no stored objects gets an empty entry.
     */
    public DatabaseObjectSchema get(String className) {
        JsonArray objects = classes.get(className);
        if (objects == null) {
            objects = new JsonArray();
            classes.put(className, objects);
        }
        return new DatabaseObjectSchema(objects);
    }
}
