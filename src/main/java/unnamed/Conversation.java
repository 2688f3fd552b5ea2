/*
 * Holds one conversation's stored record: row id, a status byte, name, an enabled flag, a number
 * and raw profile image bytes. The public getters and setters go through the realm accessor
 * methods, which read and write the fields directly. The status byte maps to BubbleStatus.
 * Equality compares names only when both records are enabled, both lack an image, or both count as
 * default numbers.
 */
package unnamed;

/**
 * Stores the bubble configuration of a conversation.
 */
public class Conversation extends RealmEntity implements ConversationRecord{

    private long rowId;
    /**
     * Holds a BubbleStatus value byte: -1, 0 or 1; any other byte reads back as UNKNOWN.
     */
    private byte mStatus;
    private String mName;
    private boolean enabled;
    private String number;
    private byte[] mProfileImage;

    public enum BubbleStatus{
        UNKNOWN((byte)-1),
        DISABLED((byte)0),
        ENABLED((byte)1);
        /**
         * The -1 default is overwritten by the constructor argument of every constant.
         */
        public byte value = -1;

        BubbleStatus(byte v){
            value = v;
        }
    }


    public Conversation() {
    }

    public Conversation(long rowId, byte status, String name, boolean enabled, String number, byte[] profileImage){
        this.rowId = rowId;
        this.mStatus = status;
        this.mName = name;
        this.enabled = enabled;
        this.number = number;
        this.mProfileImage = profileImage;
    }

    public byte[] getProfileImage(){
        return realmGetProfileImage();
    }

    public void setProfileImage(byte[] profileImage){
        realmSetProfileImage(profileImage);
    }

    public boolean hasProfileImage(){
        return realmGetProfileImage() != null;
    }

    public boolean isEnabled() {
        return realmIsEnabled();
    }

    public long getRowId() {
        return realmGetRowId();
    }

    public BubbleStatus getBubbleStatus(){
        BubbleStatus status;
        // Example: a stored byte of 1 gives ENABLED, while 5 reaches the default branch and gives
        // UNKNOWN, the same as -1.
        switch(realmGetStatus()){
            case -1:
                status = BubbleStatus.UNKNOWN;
                break;
            case 0:
                status = BubbleStatus.DISABLED;
                break;
            case 1:
                status = BubbleStatus.ENABLED;
                break;
            default:
                status = BubbleStatus.UNKNOWN;
        }
        return status;
    }

    public void setBubbleStatus(BubbleStatus value) {
        // Stores only the constant's byte; a null argument throws a NullPointerException.
        realmSetStatus(value.value);
    }

    public String getName(){
        return realmGetName();
    }

    public String getNumber(){
        return realmGetNumber();
    }

    public void setNumber(String number){
        realmSetNumber(number);
    }

    public boolean isDefaultNumber(){
         // True for any enabled conversation whatever its number; otherwise true only when the
         // number is the literal default_number, and a null number gives false.
         return realmIsEnabled() || "default_number".equals(realmGetNumber());
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == this) return true;
        if(obj == null || !(obj instanceof Conversation)) return false;

        boolean result;

        Conversation other = (Conversation)obj;

        // When both are enabled the names decide, so two enabled records named Team are equal even
        // if their images differ.
        if(this.isEnabled()&& other.isEnabled()){
            result = realmGetName().equals(other.getName());
        }else if(!this.hasProfileImage() && !other.hasProfileImage() || (isDefaultNumber() && other.isDefaultNumber())){
            result = realmGetName().equals(other.getName());
        }else result = false;

        return result;
    }

    @Override
    public void realmSetStatus(byte status) {
        this.mStatus = status;
    }

    @Override
    public void realmSetRowId(long mRowId) {
        this.rowId = mRowId;
    }

    @Override
    public void realmSetEnabled(boolean mEnabled) {
        this.enabled = mEnabled;
    }

    @Override
    public void realmSetName(String name) {
        this.mName = name;
    }

    @Override
    public void realmSetProfileImage(byte[] mProfileImage) {
        this.mProfileImage = mProfileImage;
    }

    @Override
    public void realmSetNumber(String mNumber) {
        this.number = mNumber;
    }

    @Override
    public long realmGetRowId() {
        return this.rowId;
    }

    @Override
    public byte realmGetStatus() {
        return mStatus;
    }

    @Override
    public String realmGetName() {
        return this.mName;
    }

    @Override
    public boolean realmIsEnabled() {
        return this.enabled;
    }

    @Override
    public String realmGetNumber() {
        return this.number;
    }

    @Override
    public byte[] realmGetProfileImage() {
        return this.mProfileImage;
    }
}
