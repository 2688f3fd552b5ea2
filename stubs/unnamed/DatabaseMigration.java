/* Stand-in for Realm (io.realm.RealmMigration), which cannot run on this host: migrates the stored
 * data of an older schema version. */
package unnamed;

/**
 * Upgrades stored data when the configured schema version is newer than the stored one.
 */
public interface DatabaseMigration {

    /**
     * Called once when a store is opened whose stored version is older than the configured one.
     *
     * @param realm the stored raw data, editable through its schema
     * @param oldVersion the stored schema version
     * @param newVersion the configured schema version
     */
    void migrate(DynamicDatabase realm, long oldVersion, long newVersion);
}
