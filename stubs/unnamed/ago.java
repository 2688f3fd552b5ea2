/* Stand-in for an analytics custom event (Answers CustomEvent), named by a(String). */
package unnamed;

public class ago {
    String name;

    public ago a(String name) {
        this.name = name;
        return this;
    }
}
