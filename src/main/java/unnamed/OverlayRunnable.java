/*
 * Wraps OverlayService.addViewToWindow for one view and its animate flag, so the add can be posted
 * to a handler instead of run inline.
 */
package unnamed;

import android.view.View;

import com.jaldara.services.OverlayService;

public class OverlayRunnable implements Runnable {
	final OverlayService service;
	final View view;
	final boolean animate;

	public OverlayRunnable(OverlayService service, View view, boolean animate) {
		this.service = service;
		this.view = view;
		this.animate = animate;
	}

	@Override
	public void run() {
		OverlayService.addViewToWindow(service, view, animate);
	}
}
