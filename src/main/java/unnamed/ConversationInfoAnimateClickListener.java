package unnamed;

import android.view.View;

import com.jaldara.ConversationInfoActivity;

public class ConversationInfoAnimateClickListener implements View.OnClickListener {
    final ConversationInfoActivity activity;

    public ConversationInfoAnimateClickListener(ConversationInfoActivity activity) {
        this.activity = activity;
    }

    /**
     * The animation plays once and removes itself. It enters over 1000 ms through offsets -600,
     * 100, -50, 50 to 0, fading in from 0.3, then exits over 500 ms.
     */
    @Override public void onClick(View v) {
        new OverlayAnimator(activity)
                .setLayout(2130968642)
                .setTint(CompatUtils.getColor(activity, 2131623942))
                .setCount(1)
                .setAnchor(v)
                .enterKeyframes(1, 1000, new float[]{ -600f, 100f, -50f, 50f, 0f })
                .enterFade(1000, 0.3f, 1f)
                .exitKeyframes(1, 500, new float[]{ -50f, 800f })
                .exitFade(500, 1f, 0f)
                .setLooping(false)
                .setAutoRemove(true)
                .setSize(24, 24)
                .start();
    }
}
