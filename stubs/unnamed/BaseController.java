/* Stand-in for the deep-link SDK's controller base class. */
package unnamed;

import android.content.Context;

public class BaseController {
    public BaseController() {
    }

    public BaseController(Context context) {
    }
}
