/* Stand-in for Realm (the generated ConversationRealmProxyInterface), which cannot run on this
 * host: the accessor methods a stored Conversation provides. */
package unnamed;

/**
 * Accessors of the stored Conversation fields.
 */
public interface ConversationRecord {

    void realmSetStatus(byte status);

    void realmSetRowId(long rowId);

    void realmSetEnabled(boolean enabled);

    void realmSetName(String name);

    void realmSetProfileImage(byte[] profileImage);

    void realmSetNumber(String number);

    long realmGetRowId();

    byte realmGetStatus();

    String realmGetName();

    boolean realmIsEnabled();

    String realmGetNumber();

    byte[] realmGetProfileImage();
}
