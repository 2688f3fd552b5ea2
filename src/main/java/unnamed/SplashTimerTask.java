/*
 * Leaves the splash screen when the timer fires: to the intro if bubbles can't be shown yet,
 * otherwise to the main screen.
 */
package unnamed;

import android.content.Intent;

import com.jaldara.BubblesIntro;
import com.jaldara.MainActivity;
import com.jaldara.SplashActivity;

import java.util.TimerTask;

public class SplashTimerTask extends TimerTask {
    final SplashActivity activity;

    public SplashTimerTask(SplashActivity activity) {
        this.activity = activity;
    }

    @Override public void run() {
        if (!SplashActivity.getHelper(activity).canShowBubbles()) {
            final Intent intro = new Intent(activity, BubblesIntro.class);
            activity.startActivity(intro);
        }
        else {
            // Go to the main activity
            Intent main = new Intent(activity, MainActivity.class);
            activity.startActivity(main);
        }

        // Finishing after starting the next screen keeps the splash out of the back stack;
        // System.gc() is only a hint to the runtime.
        activity.finish();
        System.gc();
    }
}
