/*
 * Plays the configured haptic feedback when a finger first touches the view. It returns false so
 * the view still handles the events itself.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

public class HapticTouchListener implements View.OnTouchListener {
	private final int feedbackConstant;

	public HapticTouchListener(int constant) {
		this.feedbackConstant = constant;
	}

	public int getFeedbackConstant() {
		return this.feedbackConstant;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			view.performHapticFeedback(getFeedbackConstant());
		}

		return false;
	}
}
