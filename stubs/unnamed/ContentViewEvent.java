/* Stand-in for an analytics content-view event (Answers ContentViewEvent), named by putContentName. */
package unnamed;

public class ContentViewEvent {
    String name;

    public ContentViewEvent putContentName(String name) {
        this.name = name;
        return this;
    }
}
