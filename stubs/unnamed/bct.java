/* Stand-in for Realm (the static default configuration of io.realm.Realm), which cannot run on
 * this host: holds the default configuration and its open store. */
package unnamed;

/**
 * Holds the default configuration that {@link Database#getInstance()} opens.
 */
public final class bct {
    private static bcy defaultConfig;
    private static DatabaseStore defaultStore;

    private bct() {
    }

    /**
     * Sets the default configuration (like Realm.setDefaultConfiguration). The in-memory state of
     * the previous one is dropped, so the next open reads the new configuration's file.
     */
    public static synchronized void b(bcy config) {
        if (config == null) {
            throw new IllegalArgumentException("config is null");
        }
        defaultConfig = config;
        defaultStore = null;
    }

    /** Returns the store of the default configuration, opening it (and migrating) on first use. */
    static synchronized DatabaseStore defaultStore() {
        if (defaultConfig == null) {
            throw new IllegalStateException("No default configuration; call bct.b(config) first");
        }
        if (defaultStore == null) {
            defaultStore = new DatabaseStore(defaultConfig);
        }
        return defaultStore;
    }
}
