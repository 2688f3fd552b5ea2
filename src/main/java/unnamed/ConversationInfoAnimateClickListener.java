/*
 * Shows a guide overlay around the tapped view, filled with an inflated info layout and a theme
 * color.
 */
package unnamed;

import android.view.View;

import com.jaldara.ConversationInfoActivity;
import android.support.v4.content.ContextCompat;

public class ConversationInfoAnimateClickListener implements View.OnClickListener {
    final ConversationInfoActivity activity;

    public ConversationInfoAnimateClickListener(ConversationInfoActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(View v) {
        // The overlay enters by moving through the listed offsets while fading from 0.3f to 1f,
        // and leaves by moving and fading from 1f to 0f. It is set not clickable, is dismissed on
        // touch, and pads the target by 24 on each axis.
        new PageGuide(activity)
                .setContent(activity.getLayoutInflater().inflate(R.layout.layout_info_guide, null))
                .setColor(ContextCompat.getColor(activity, R.color.yellow_effect))
                .setKeyline(1)
                .setTarget(v)
                .setEnterTranslation(1, 1000, new float[]{ -600f, 100f, -50f, 50f, 0f })
                .setEnterFade(1000, 0.3f, 1f)
                .setExitTranslation(1, 500, new float[]{ -50f, 800f })
                .setExitFade(500, 1f, 0f)
                .setOverlayClickable(false)
                .setDismissOnTouch(true)
                .setTargetPadding(24, 24)
                .show();
    }
}
