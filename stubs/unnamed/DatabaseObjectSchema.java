/* Stand-in for Realm (io.realm.RealmObjectSchema), which cannot run on this host: edits the
 * fields of every stored object of one class. */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * The fields of one stored class; each edit applies to all of its stored objects.
 */
public class DatabaseObjectSchema {
    private final JsonArray objects;

    DatabaseObjectSchema(JsonArray objects) {
        this.objects = objects;
    }

    /** Drops the field from every stored object of this class. */
    public DatabaseObjectSchema removeField(String fieldName) {
        for (JsonElement object : objects) {
            object.getAsJsonObject().remove(fieldName);
        }
        return this;
    }

    /**
     * Adds the field to every stored object of this class: null, or 0 / false for a primitive
     * type.
     */
    public DatabaseObjectSchema addField(String fieldName, Class<?> fieldType) {
        JsonElement initial = JsonNull.INSTANCE;
        if (fieldType == boolean.class) {
            initial = new JsonPrimitive(false);
        } else if (fieldType.isPrimitive() && fieldType != char.class && fieldType != void.class) {
            initial = new JsonPrimitive(0);
        }
        for (JsonElement object : objects) {
            JsonObject fields = object.getAsJsonObject();
            if (!fields.has(fieldName)) {
                fields.add(fieldName, initial);
            }
        }
        return this;
    }
}
