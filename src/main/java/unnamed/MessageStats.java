package unnamed;

/**
 * The tag of one bubble view. The x and y position start at 0. Neither constructor sets them; only
 * the setters do.
 */
public class MessageStats {

    private int messageCount;
    private int x;
    private int y;
    private String number;
    private long conversationId;
    private String contactName;


    public MessageStats(){

    }

    public MessageStats(int messageCount, long conversationId, String contactName, String number){
        this.messageCount = messageCount;
        this.conversationId = conversationId;
        this.contactName = contactName;
        this.number = number;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public String getNumber()
    {
        return number;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }
}
