/* Stand-in for an analytics content-view event (Answers ContentViewEvent), named by a(String). */
package unnamed;

public class agd {
    String name;

    public agd a(String name) {
        this.name = name;
        return this;
    }
}
