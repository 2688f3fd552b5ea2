/*
 * Drives a snackbar's show animation from outside the library. When the animation starts, it
 * animates the content in; when it ends, it calls the library's hidden onViewShown method through
 * reflection.
 */
package unnamed;

import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.Snackbar;
import android.support.design.widget.SnackbarContentLayout;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;

import java.lang.reflect.Method;

public class SnackbarCallback extends ViewPropertyAnimatorListenerAdapter {

    final Snackbar snackbar;

    public SnackbarCallback(Snackbar snackbar){
        this.snackbar = snackbar;
    }

    /**
     * Animates the first child of the snackbar view, which must be a SnackbarContentLayout, with a
     * 70 ms delay and a 180 ms duration.
     */
    @Override
    public void onAnimationStart(View snackbar) {
        ((SnackbarContentLayout) ((ViewGroup) this.snackbar.getView()).getChildAt(0)).animateContentIn(70, 180);
    }

    @Override
    public void onAnimationEnd(View snackbar) {
        // The real Snackbar keeps onViewShown to itself.
        try {
            Method onViewShown = BaseTransientBottomBar.class.getDeclaredMethod("onViewShown");
            onViewShown.setAccessible(true);
            onViewShown.invoke(this.snackbar);
        } catch (Exception e) {
            // Any reflection failure, such as the method not existing in the library build in use,
            // is rethrown unchecked rather than ignored.
            throw new IllegalStateException(e);
        }
    }

}
