/*
 * Builds an overlay guide through chained setters; show then places the content view, tinted with
 * the chosen colour, inside a full-screen FrameLayout added to the activity's content root. The
 * content sits above or below the target. The enter and exit animations each run a translation
 * along one axis together with an alpha fade. dismiss runs the exit animation and removes the
 * overlay when it ends. The content, the target and both translations and fades are read directly
 * by show and animate, so they must all be set before show.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A guide laid over the activity: the content view shows in the given colour next to the target,
 * animates in and out with the given keyframes and fades, and goes on a touch.
 */
public class PageGuide {

    private final Activity activity;
    private View content;
    private View target;
    private int color;
    private int keyline;
    /**
     * Held in pixels, horizontal then vertical; both stay zero until setTargetPadding is called.
     */
    private int[] targetPadding = new int[2];
    private boolean overlayClickable;
    private boolean dismissOnTouch;
    private int enterAxis;
    private long enterDuration;
    private float[] enterValues;
    private long enterFadeDuration;
    private float[] enterAlpha;
    private int exitAxis;
    private long exitDuration;
    private float[] exitValues;
    private long exitFadeDuration;
    private float[] exitAlpha;
    /**
     * Non-null only while shown; dismiss clears it first, so a second dismiss returns at once.
     */
    private FrameLayout overlay;

    public PageGuide(Activity activity) {
        this.activity = activity;
    }

    public PageGuide setContent(View content) {
        this.content = content;
        return this;
    }

    public PageGuide setColor(int color) {
        this.color = color;
        return this;
    }

    /**
     * 1 puts the content below the target, 0 above it.
     */
    public PageGuide setKeyline(int keyline) {
        this.keyline = keyline;
        return this;
    }

    public PageGuide setTarget(View target) {
        this.target = target;
        return this;
    }

    /**
     * The axis is 0 for x and 1 for y; the values are offsets in dp the content moves through.
     */
    public PageGuide setEnterTranslation(int axis, long duration, float[] values) {
        enterAxis = axis;
        enterDuration = duration;
        enterValues = values;
        return this;
    }

    public PageGuide setEnterFade(long duration, float from, float to) {
        enterFadeDuration = duration;
        enterAlpha = new float[]{from, to};
        return this;
    }

    public PageGuide setExitTranslation(int axis, long duration, float[] values) {
        exitAxis = axis;
        exitDuration = duration;
        exitValues = values;
        return this;
    }

    public PageGuide setExitFade(long duration, float from, float to) {
        exitFadeDuration = duration;
        exitAlpha = new float[]{from, to};
        return this;
    }

    /**
     * Whether touches on the overlay reach the views below it.
     */
    public PageGuide setOverlayClickable(boolean overlayClickable) {
        this.overlayClickable = overlayClickable;
        return this;
    }

    public PageGuide setDismissOnTouch(boolean dismissOnTouch) {
        this.dismissOnTouch = dismissOnTouch;
        return this;
    }

    /**
     * The gap in dp kept between the target and the content.
     */
    public PageGuide setTargetPadding(int horizontal, int vertical) {
        // Converted once here, so show uses the pixel values as they are: at density 2, 16 dp
        // becomes 32 px.
        targetPadding = new int[]{dp(horizontal), dp(vertical)};
        return this;
    }

    public void show() {
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        overlay = new FrameLayout(activity);
        content.setBackgroundColor(color);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int[] targetLocation = new int[2];
        int[] rootLocation = new int[2];
        target.getLocationInWindow(targetLocation);
        root.getLocationInWindow(rootLocation);
        // Both locations are in window coordinates, so the difference is the target's top within
        // the root: a target at 300 and a root at 80 give 220.
        int top = targetLocation[1] - rootLocation[1];
        params.leftMargin = targetPadding[0];
        params.rightMargin = targetPadding[0];
        if (keyline == 1) {
            // Below the target: with top 220, target height 100 and vertical padding 32, the
            // margin is 352.
            params.topMargin = top + target.getHeight() + targetPadding[1];
        } else {
            // Above the target, the margin subtracts the padding and the target's height, not the
            // content's height, and is clamped at 0: with the same numbers, 220 - 32 - 100 gives
            // 88.
            params.topMargin = Math.max(0, top - targetPadding[1] - target.getHeight());
        }
        overlay.addView(content, params);
        overlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Only the press starts the dismissal, not the move or release of the same touch.
                if (dismissOnTouch && event.getAction() == MotionEvent.ACTION_DOWN) {
                    dismiss();
                }
                // Returning true consumes the touch, so the views below receive it only when
                // overlayClickable is true.
                return !overlayClickable;
            }
        });
        // Added last to the root, so it draws over the existing content.
        root.addView(overlay, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        animate(enterAxis, enterDuration, enterValues, enterFadeDuration, enterAlpha, null);
    }

    /**
     * Plays the exit animation, then takes the overlay off the activity.
     */
    public void dismiss() {
        if (overlay == null) {
            return;
        }
        // Held in a local so the end listener removes this overlay even if show has since put up
        // another one.
        final FrameLayout leaving = overlay;
        overlay = null;
        animate(exitAxis, exitDuration, exitValues, exitFadeDuration, exitAlpha, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ((ViewGroup) leaving.getParent()).removeView(leaving);
            }
        });
    }

    private void animate(int axis, long duration, float[] values, long fadeDuration, float[] alpha,
                         Animator.AnimatorListener listener) {
        // Each keyframe is converted from dp to pixels: at density 2, {-40, 0} becomes {-80, 0}.
        float[] offsets = new float[values.length];
        for (int i = 0; i < values.length; i++) {
            offsets[i] = dp(values[i]);
        }
        ObjectAnimator move = ObjectAnimator.ofFloat(content, axis == 0 ? "translationX" : "translationY", offsets);
        move.setDuration(duration);
        ObjectAnimator fade = ObjectAnimator.ofFloat(content, "alpha", alpha);
        fade.setDuration(fadeDuration);
        AnimatorSet set = new AnimatorSet();
        // Both animators start together, and the set's end listener fires only after the longer of
        // the two finishes.
        set.playTogether(move, fade);
        if (listener != null) {
            set.addListener(listener);
        }
        set.start();
    }

    private int dp(float value) {
        // The cast truncates toward zero, so a result of 1.5 px becomes 1.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }
}
