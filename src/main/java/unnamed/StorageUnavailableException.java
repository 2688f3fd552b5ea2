/*
 * Checked exception for external storage that is missing or read-only; the two-argument form also
 * records whether the storage was mounted and writable.
 */
package unnamed;

public class StorageUnavailableException extends Exception {

    private static final long serialVersionUID = 1214831810815386269L;
    private boolean mounted;
    private boolean writable;

    public StorageUnavailableException() {
        super("External storage not present or read only");
    }

    public StorageUnavailableException(boolean mounted, boolean writable) {
        super("External storage not present or read only");
        this.mounted = mounted;
        this.writable = writable;
    }
}
