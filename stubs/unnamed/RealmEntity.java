/* Stand-in for Realm (io.realm.RealmObject), which cannot run on this host: base class of stored
 * model objects. */
package unnamed;

/**
 * Base class of stored model objects. Subclass fields are stored by name; they need a no-arg
 * constructor.
 */
public abstract class RealmEntity {
    /** The store holding this object; null while unmanaged. Not stored. */
    transient DatabaseStore store;

    /**
     * Removes this object from its store. Call inside a transaction; outside one the removal is
     * committed at once.
     *
     * @throws IllegalStateException when the object was never inserted or loaded
     */
    public void delete() {
        DatabaseStore owner = store;
        if (owner == null) {
            throw new IllegalStateException("Object is not stored");
        }
        owner.remove(this);
    }
}
