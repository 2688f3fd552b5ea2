/* Stand-in for Realm (io.realm.DynamicRealm), which cannot run on this host: gives a migration
 * access to the stored raw data. */
package unnamed;

import com.google.gson.JsonArray;

import java.util.Map;

/**
 * The stored data of a store being migrated, seen as raw objects rather than model classes.
 */
public class DynamicDatabase {
    private final DatabaseSchema schema;

    /** Wraps the raw objects of each class, keyed by the class's simple name. */
    DynamicDatabase(Map<String, JsonArray> classes) {
        this.schema = new DatabaseSchema(classes);
    }

    /** Returns the schema; its edits change the stored raw data directly. */
    public DatabaseSchema getSchema() {
        return schema;
    }
}
