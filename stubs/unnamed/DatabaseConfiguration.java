/* Stand-in for Realm (io.realm.RealmConfiguration), which cannot run on this host: where a store
 * lives, its schema version and its migration. */
package unnamed;

import android.content.Context;

import java.io.File;

/**
 * A store configuration. The store is one JSON file, {@link #FILE_NAME}, in the files dir of the
 * Context given to the builder.
 */
public class DatabaseConfiguration {
    /** Name of the store file inside the files dir. */
    static final String FILE_NAME = "default.realm.json";

    final File directory;
    final long schemaVersion;
    final DatabaseMigration migration;

    DatabaseConfiguration(File directory, long schemaVersion, DatabaseMigration migration) {
        this.directory = directory;
        this.schemaVersion = schemaVersion;
        this.migration = migration;
    }

    /** The store file of this configuration. */
    File file() {
        return new File(directory, FILE_NAME);
    }

    /**
     * Builds a configuration (like RealmConfiguration.Builder). Defaults: schema version 0, no
     * migration.
     */
    public static class Builder {
        private final File directory;
        private long schemaVersion;
        private DatabaseMigration migration;

        /** Uses context.getFilesDir() as the store's folder. */
        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("context is null");
            }
            this.directory = context.getFilesDir();
        }

        /** Sets the schema version. */
        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) {
                throw new IllegalArgumentException("negative schema version: " + schemaVersion);
            }
            this.schemaVersion = schemaVersion;
            return this;
        }

        /** Sets the migration run when the stored version is older. */
        public Builder migration(DatabaseMigration migration) {
            this.migration = migration;
            return this;
        }

        /** Builds the configuration. */
        public DatabaseConfiguration build() {
            return new DatabaseConfiguration(directory, schemaVersion, migration);
        }
    }
}
