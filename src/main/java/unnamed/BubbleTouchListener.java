/*
 * Turns raw touch events on one floating bubble into three outcomes, all through OverlayService's
 * static helpers. A tap opens a conversation or chat screen, a drag moves the bubble's window, and
 * a release over the close view removes the bubble. The touch start point and the tapping and
 * dragging flags are stored on the shared service, not in this listener. The close view is added
 * on touch down. On release it is removed either directly or, when the bubble was dropped on it,
 * by an OverlayPostRunnable posted to the service handler.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.jaldara.ConversationInfoActivity;
import com.jaldara.ConversationsActivity;
import com.jaldara.SplashActivity;
import com.jaldara.services.OverlayService;
import android.support.v4.app.TaskStackBuilder;
import timber.log.Timber;

/**
 * Handles taps, drags and drop-to-close for one bubble view. The tapping flag marks a touch that is
 * still a tap: touch down sets it, and moving more than 10 px clears it.
 */
public class BubbleTouchListener implements View.OnTouchListener {
	final OverlayService service;
	final View view;
	final long conversationId;
	final boolean openConversation;
	final boolean launchWhatsAppFallback;

	public BubbleTouchListener(OverlayService service, View view, long id,
			boolean openConversation, boolean launchWhatsAppFallback) {
		this.service = service;
		this.view = view;
		this.conversationId = id;
		this.openConversation = openConversation;
		this.launchWhatsAppFallback = launchWhatsAppFallback;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Masking strips the pointer index, so the pointer-indexed variants of these actions still
		// match their cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			OverlayService.setTouchX(service, event.getX());
			OverlayService.setTouchY(service, event.getY());
			OverlayService.setTapping(service, true);

			// Adds the close target, sized to the bubble on both axes, only when isOverlayAdded
			// reports false.
			if (!OverlayService.isOverlayAdded(service)) {
				OverlayService.addCloseViewAt(service,
						OverlayService.getBubbleSize(service),
						OverlayService.getBubbleSize(service));
			}

			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (OverlayService.isDragging(service)) {
				OverlayService.setDragging(service, false);
			}

			Log.d("OverlayService", "Check for overlapping");
			// Overlap with the close view is tested on every release, whether the touch was a tap
			// or a drag.
			boolean overlapping = OverlayService.isOverlapping(service, v,
					OverlayService.getCloseView(service));

			if (overlapping) {
				// Removal is posted to the front of the handler queue rather than done inline, so
				// it runs after this callback returns but ahead of other queued work.
				OverlayService
						.getHandler(service)
						.postAtFrontOfQueue(new OverlayPostRunnable(this, v));
			} else {
				OverlayService.removeCloseView(service);
				// Without overlap the close target goes away and savePosition keeps the bubble at
				// its new spot.
				OverlayService.savePosition(service, v);
			}

			//Open conversation
			if (!overlapping && OverlayService.isTapping(service)) {
				// The view's tag must be a MessageStats, or this cast throws.
				String telephoneNumber = ((MessageStats) view.getTag())
						.getNumber();
				Timber.i("Telephone Number: %s", telephoneNumber);
				Timber.i("Conversation ID: %d", conversationId);
				// There are three branches. If openConversation is set, the in-app conversation
				// screen opens with ConversationsActivity as its parent in the back stack. The
				// "default_number" placeholder or the fallback flag launches the com.whatsapp
				// package. Any other number opens a send-to chat for that number in the same
				// package. Both external launches fall back to SplashActivity when the package
				// cannot be started.
				if (openConversation) {
					Intent targetIntent = new Intent(service,
							ConversationInfoActivity.class);
					targetIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					targetIntent.putExtra("conversation_id", conversationId);
					TaskStackBuilder builder = TaskStackBuilder
							.create(service);
					builder.addParentStack(ConversationsActivity.class);
					builder.addNextIntent(targetIntent);
					// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
					// replaces its extras, so the latest conversation_id wins.
					PendingIntent pending = builder.getPendingIntent(0,
							PendingIntent.FLAG_UPDATE_CURRENT);

					try {
						pending.send();
						Timber.i("Sending pending intent.");
					} catch (PendingIntent.CanceledException e) {
						e.printStackTrace();
					}
				} else if (telephoneNumber.equals("default_number")
						|| launchWhatsAppFallback) {
					Intent launchIntent;
					try {
						launchIntent = service.getPackageManager()
								.getLaunchIntentForPackage("com.whatsapp");
						// Without WhatsApp there is no launch intent: the splash opens instead.
						if (launchIntent == null) {
							throw new ActivityNotFoundException("com.whatsapp");
						}
						service.startActivity(launchIntent);
					} catch (ActivityNotFoundException exception) {
						launchIntent = new Intent(service,
								SplashActivity.class);
						launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						service.startActivity(launchIntent);
					}
				} else {
					// For example, the number 5551234 becomes smsto:5551234; setPackage below
					// limits the intent to com.whatsapp.
					Uri numberUri = Uri.parse("smsto:" + telephoneNumber);
					Intent start = new Intent(Intent.ACTION_SENDTO, numberUri);
					start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					start.setPackage("com.whatsapp");
					try {
						service.startActivity(start);
					} catch (ActivityNotFoundException exception) {
						// Without WhatsApp the splash opens instead, as above.
						Intent splash = new Intent(service, SplashActivity.class);
						splash.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						service.startActivity(splash);
					}
				}

				// Runs after any of the three branches, so a tapped bubble is removed once its
				// screen has been launched.
				OverlayService.removeBubble(service, v);
			}

			break;
		case MotionEvent.ACTION_MOVE:
			// Movement beyond 10 px on either axis turns the tap into a drag. For example, a down
			// at (20,20) and a move to (31,20) gives 11 > 10. That event only flips the flags, and
			// the bubble starts moving on the next MOVE.
			if (OverlayService.isTapping(service)
					&& (Math.abs(OverlayService.getTouchX(service)
							- event.getX()) > 10 || Math
							.abs(OverlayService.getTouchY(service)
									- event.getY()) > 10)) {
				OverlayService.setTapping(service, false);
				OverlayService.setDragging(service, true);
			} else if (OverlayService.isDragging(service)) {
				// Subtracting half the bubble size from the screen coordinates centres the bubble
				// on the finger. With size 100 and raw (300,500), the window goes to (250,450).
				// The tag's x and y are set before the layout params are rebuilt from the view.
				int rawX = (int) (event.getRawX() - OverlayService
						.getBubbleSize(service) / 2f);
				int rawY = (int) (event.getRawY() - OverlayService
						.getBubbleSize(service) / 2f);

				((MessageStats) v.getTag()).setX(rawX);
				((MessageStats) v.getTag()).setY(rawY);
				OverlayService
						.getWindowManager(service)
						.updateViewLayout(
								v,
								OverlayService.createLayoutParams(service,
										false, v));
			}
			break;
		}

		// performClick runs on every event, including DOWN and MOVE, and its result is what this
		// listener reports as handled.
		return v.performClick();
	}
}
