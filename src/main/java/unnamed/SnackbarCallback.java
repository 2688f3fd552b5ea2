package unnamed;

import android.support.design.widget.Snackbar;
import android.view.View;

/**
 * Forwards view animation start and end events to the wrapped Snackbar.
 */
public class SnackbarCallback extends ViewAnimationListener {

    final Snackbar snackbar;

    public SnackbarCallback(Snackbar snackbar){
        this.snackbar = snackbar;
    }

    @Override
    public void onAnimationStart(View snackbar) {
        Snackbar.b(this.snackbar).a(70, 180);
    }

    @Override
    public void onAnimationEnd(View snackbar) {
        Snackbar.e(this.snackbar);
    }

}
