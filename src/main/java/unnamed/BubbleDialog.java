package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * A dialog that animates its content in when shown and out when cancelled; it is dismissed only
 * when the exit animation ends.
 */
public class BubbleDialog extends Dialog {

    protected View content;

    public BubbleDialog(Context context) {
        super(context);
    }

    @Override
    public void setContentView(int layoutResID) {
        content = getLayoutInflater().inflate(layoutResID, null);
        super.setContentView(content);
    }

    @Override
    public void show() {
        super.show();
        content.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
    }

    @Override
    public void cancel() {
        Animation exit = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
        exit.setAnimationListener(new DismissOnAnimationEnd(this));
        content.startAnimation(exit);
    }
}
