/*
 * Handles checking the fourth design option: it clears the other four options, stores the
 * bubble_heart design with the bubble_red background, then redraws the views. Events where the
 * button becomes unchecked are ignored.
 */
package unnamed;

import android.widget.CompoundButton;

import com.jaldara.ConfigurationActivity;

public class ConfigFourthToggleListener implements CompoundButton.OnCheckedChangeListener {
    final ConfigurationActivity activity;

    public ConfigFourthToggleListener(ConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // With button four checked, !true gives false, so buttons one, two, three and five are
            // cleared.
            activity.getRadioButton1().setChecked(!activity.getRadioButton4().isChecked());
            activity.getRadioButton2().setChecked(!activity.getRadioButton4().isChecked());
            activity.getRadioButton3().setChecked(!activity.getRadioButton4().isChecked());
            activity.getRadioButton5().setChecked(!activity.getRadioButton4().isChecked());

            activity.getSettings().setBubbleDesign(R.drawable.bubble_heart);
            activity.getSettings().setBubbleBackground(R.drawable.bubble_red);
            activity.updateViews();
        }
    }
}
