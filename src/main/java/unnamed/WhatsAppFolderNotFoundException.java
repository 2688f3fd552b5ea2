/*
 * Unchecked exception with a fixed message, thrown by WhatsAppFolders when setting up its folder
 * fails.
 */
package unnamed;

public class WhatsAppFolderNotFoundException extends RuntimeException {

    public WhatsAppFolderNotFoundException() {
        super("WhatsApp folder not found");
    }

}
