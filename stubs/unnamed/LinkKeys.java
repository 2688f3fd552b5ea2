/* Stand-in for the deep-link SDK's key names. */
package unnamed;

public class LinkKeys {
    public enum LinkParam {
        LinkClickID("link_click_id");

        private final String key;

        LinkParam(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    public enum PropertyKey {
        Channel("channel"), Alias("alias"), Feature("feature"), Stage("stage"), Tags("tags"),
        Type("type"), Duration("duration");

        private final String key;

        PropertyKey(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }
}
