/* Stand-in for an analytics custom event (Answers CustomEvent), named when it is made. */
package unnamed;

public class CustomEvent {
    final String name;

    public CustomEvent(String name) {
        this.name = name;
    }
}
