package unnamed;

/**
 * The unread and pending counts start at 0. Neither constructor sets them; only the setters do.
 */
public class MessageStats {

    private int priority;
    private int unreadCount;
    private int pendingCount;
    private String name;
    private long timestamp;
    private String title;


    public MessageStats(){

    }

    public MessageStats(int priority, long timestamp, String title, String name){
        this.priority = priority;
        this.timestamp = timestamp;
        this.title = title;
        this.name = name;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getName()
    {
        return name;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public int getPendingCount() {
        return pendingCount;
    }

    public void setPendingCount(int pendingCount) {
        this.pendingCount = pendingCount;
    }
}
