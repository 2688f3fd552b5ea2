/*
 * Path pieces, each starting with the platform file separator, for appending to a root path.
 */
package unnamed;

import java.io.File;

public class Paths {

    public static final String whatsAppPath = File.separator + "WhatsApp";

    public static final String profilePicturesPath = File.separator +  "Profile Pictures";

}
