/*
 * For any intent it receives, asks its OverlayService to lay out all bubbles again. The intent's
 * action and extras are ignored, so which broadcasts arrive depends on the filter it is registered
 * with.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaldara.services.OverlayService;

public class OverlayReceiver extends BroadcastReceiver {
	final OverlayService service;

	public OverlayReceiver(OverlayService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		OverlayService.relayoutBubbles(service);
	}
}
