/*
 * Animation listener that dismisses the given BubbleDialog when the animation ends, so the dialog
 * stays on screen for the whole animation; start and repeat events are ignored.
 */
package unnamed;

import android.view.animation.Animation;

class DismissOnAnimationEnd implements Animation.AnimationListener {

    final BubbleDialog dialog;

    DismissOnAnimationEnd(BubbleDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        dialog.dismiss();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
