/*
 * Locates the WhatsApp profile pictures folder on external storage and decides whether a message
 * gets a bubble. The single instance is built on the first getInstance call. The constructor
 * requires storage mounted read-write, uses the WhatsApp folder under the storage root if it
 * exists and otherwise searches the root's sibling directories, and turns any failure into
 * WhatsAppFolderNotFoundException. shouldShowBubble and isMissingConversation look up stored
 * Conversation records by name and close the database afterwards.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import timber.log.Timber;

public class WhatsAppFolders {

    private boolean readable;
    private boolean writable;

    private Context context;

    private File folder;

    /**
     * Set only after a successful build; a failed build leaves it null, so the next getInstance
     * call tries again.
     */
    private static WhatsAppFolders instance;

    private WhatsAppFolders(Context context){
        this.context = context;
        try{
            initFolders();
        }catch(Exception e){
            Log.e("BubblesForWhatsApp","Init WhatsApp folders. " + e.toString());
            e.printStackTrace();
            // Every exception from setup, checked or not, becomes this unchecked one, so callers
            // of getInstance need no throws clause.
            throw new WhatsAppFolderNotFoundException();
        }
    }

    /**
     * The first caller's context is stored and later used by shouldShowBubble; the context passed
     * on later calls is ignored.
     */
    public static WhatsAppFolders getInstance(Context context){
        if(instance == null){
            instance =new WhatsAppFolders(context);
        }
        return instance;
    }

    private void initFolders() throws FileNotFoundException, StorageUnavailableException {
        checkStorageState();

        // Both read and write access are required, so a read-only mount throws with readable true
        // and writable false.
        if (!readable || !writable) {
            throw new StorageUnavailableException(readable, writable);
        }

        // Example: with the storage root /storage/emulated/0 this checks
        // /storage/emulated/0/WhatsApp, and on success folder becomes
        // /storage/emulated/0/WhatsApp/Profile Pictures.
        File defaultProfilePictures = new File(Environment.getExternalStorageDirectory() + Paths.whatsAppPath);
        if (defaultProfilePictures.exists() && defaultProfilePictures.isDirectory()) {
            // Only the WhatsApp folder is checked for existence, not its Profile Pictures
            // subfolder.
            folder = new File(buildPath(defaultProfilePictures, 1));
        } else {
            findFolderFallback();
        }
    }

    /**
     * Lists the parent of the storage root and looks for a WhatsApp folder inside each entry; with
     * the root /storage/emulated/0, the entries of /storage/emulated are checked.
     */
    private void findFolderFallback() throws FileNotFoundException {
        // Fall back to the WhatsApp folder on another storage root
        String externalRoot = Environment.getExternalStorageDirectory().getParent();
        File externalRootArray[] = new File(externalRoot).listFiles();

        // listFiles returns null when the parent cannot be listed, so that case fails before the
        // search.
        if (externalRootArray == null) {
            throw new FileNotFoundException("WhatsApp folder not found");
        }

        // Uses the entry listed under the storage parent that holds a WhatsApp folder; the listing
        // has no fixed order.
        File whatsAppDir = new File(externalRoot, "WhatsApp");
        // Starts from a WhatsApp folder directly under the parent, which remains the result if no
        // entry matches; each later match replaces the earlier one.
        for (File root : externalRootArray) {
            if (new File(root, "WhatsApp").exists()) {
                whatsAppDir = new File(root, "WhatsApp");
            }
        }
        // Reached when neither any entry nor the parent itself holds a WhatsApp folder.
        if (!whatsAppDir.exists()) {
            throw new FileNotFoundException("Folder not found. " + whatsAppDir.getAbsolutePath());
        }
        // As on the default path, the Profile Pictures subfolder is not checked for existence.
        folder = new File(whatsAppDir, Paths.profilePicturesPath);
    }

    /**
     * Overwrites both flags on each call, so they always reflect the latest storage state.
     */
    private void checkStorageState() {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            readable = true;
            writable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            readable = true;
            writable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but
            // all we need to know is we can neither read nor write
            readable = false;
            writable = false;
        }
    }

    private String buildPath(File root, int from) {
        String path;

        // Both branches append Profile Pictures to the root, so the from argument does not change
        // the result.
        switch (from) {
            case 1:
                path = root.getPath() + Paths.profilePicturesPath;
                break;
            default:
                path = root.getPath() + Paths.profilePicturesPath;
                break;
        }

        return path;
    }

    /**
     * Outside new conversations, returns true only when bubbles are enabled globally and a stored
     * conversation has this exact name and status 1; a group also needs bubbles from groups
     * allowed. Example: a group sender with a matching record but group bubbles turned off gives
     * false.
     */
    public boolean shouldShowBubble(String from, boolean isGroup, boolean newConversation){
        boolean show = true;

        Timber.d("shouldShowBubble -->",new Object[]{});
        // With newConversation set, nothing is queried and the result is true.
        if(!newConversation){
        // First check for custom configurations by contact
            Database database = Database.getInstance();

            // mName and mStatus are the stored field names, and status 1 is BubbleStatus.ENABLED,
            // so DISABLED or UNKNOWN records do not match.
            Conversation mConversationQuery =  database.where(Conversation.class)
                    .equalTo("mName",from)
                    .equalTo("mStatus",Integer.valueOf(1))
                    .findFirst();
            if (BubbleSettings.getInstance(context).isBubbleEnabled()){
                if(isGroup){
                    show = BubbleSettings.getInstance(context).isBubbleFromGroups() && mConversationQuery!=null;
                    Timber.d("is a group and result is %b",show);
                }
                else{
                    show = mConversationQuery != null;
                    Timber.d("is not a group and result is %b",show);
                }
            } else {
                show = false;
            }
            // Closed on the path that opened it; the new-conversation path never opens the
            // database.
            database.close();
            Timber.d("shouldShowBubble <---",new Object[]{});
        }
        return show;
    }

    public boolean isMissingConversation(String name){
        Database database = Database.getInstance();
        // Exact match on the stored name; a conversation with any status counts as present.
        boolean isMissing = database.where(Conversation.class).equalTo("mName",name).findAll().size()==0;
        database.close();
        return isMissing;
    }
}
