/*
 * Handles checking the third design option: it clears the other four options, stores the
 * bubble_chat design with the bubble_purple background, then redraws the views. Events where the
 * button becomes unchecked are ignored.
 */
package unnamed;

import android.widget.CompoundButton;

import com.jaldara.ConfigurationActivity;

public class ConfigThirdToggleListener implements CompoundButton.OnCheckedChangeListener {
    final ConfigurationActivity activity;

    public ConfigThirdToggleListener(ConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // With button three checked, !true gives false, so buttons one, two, four and five are
            // cleared.
            activity.getRadioButton1().setChecked(!activity.getRadioButton3().isChecked());
            activity.getRadioButton2().setChecked(!activity.getRadioButton3().isChecked());
            activity.getRadioButton4().setChecked(!activity.getRadioButton3().isChecked());
            activity.getRadioButton5().setChecked(!activity.getRadioButton3().isChecked());

            activity.getSettings().setBubbleDesign(R.drawable.bubble_chat);
            activity.getSettings().setBubbleBackground(R.drawable.bubble_purple);
            activity.updateViews();
        }
    }
}
