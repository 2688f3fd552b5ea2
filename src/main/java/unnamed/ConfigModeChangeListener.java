package unnamed;

import android.content.Intent;
import android.widget.RadioGroup;

import com.jaldara.ConfigurationActivity;

/**
 * Maps the size radio group to the stored bubble size and tells other components the configuration
 * changed.
 */
public class ConfigModeChangeListener implements RadioGroup.OnCheckedChangeListener {
    final ConfigurationActivity activity;

    public ConfigModeChangeListener(ConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
        int size = 1;

        // The disable option gives 0 and the new option gives 2. Any other checked id keeps the
        // default 1.
        switch (checkedId) {
            case R.id.settings_reply_disable:
                size = 0;
                break;
            case R.id.settings_reply_new:
                size = 2;
                break;
        }

        // The size is stored before the broadcast, so the setting is already updated when the
        // change action goes out.
        activity.getSettings().setBubbleDefaultSize(size);

        // Notify that the configuration has changed
        final Intent refresh = new Intent();
        refresh.setAction("action_configuration_changed");
        activity.sendBroadcast(refresh);

        activity.updateViews();
    }
}
