/*
 * Deferred removal posted by BubbleTouchListener when a bubble is dropped on the close view. It
 * removes that bubble first and then the close view, on the thread of the service's handler.
 */
package unnamed;

import android.view.View;

import com.jaldara.services.OverlayService;

class OverlayPostRunnable implements Runnable {
	final BubbleTouchListener touchListener;
	final View view;

	OverlayPostRunnable(BubbleTouchListener listener, View view) {
		this.touchListener = listener;
		this.view = view;
	}

	@Override
	public void run() {
		OverlayService.removeBubble(touchListener.service, view);
		OverlayService.removeCloseView(touchListener.service);
	}
}
