package unnamed;

/**
 * One FAQ entry: its page address and title. Cached as JSON, so the field names are stored too.
 */
public class FaqItem {
    private String url;
    private String title;

    public FaqItem(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
