/*
 * Controller holding an AppSession built from its Context; the no-arg constructor leaves the
 * session null.
 */
package unnamed;

import android.content.Context;

public class LinkController extends BaseController {

	public LinkController() {
	}

	public LinkController(Context context) {
		super(context);
		session = new AppSession(context);
	}

	public AppSession getSession() {
		return session;
	}

	private AppSession session;
}
