/*
 * Handles checking the first design option: it clears the other four options, stores the
 * bubble_people design with the bubble background, then redraws the views. Events where the button
 * becomes unchecked are ignored.
 */
package unnamed;

import android.widget.CompoundButton;

import com.jaldara.ConfigurationActivity;

public class ConfigFirstToggleListener implements CompoundButton.OnCheckedChangeListener {
    final ConfigurationActivity activity;

    public ConfigFirstToggleListener(ConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // With button one checked, !true gives false, so buttons two to five are all cleared.
            activity.getRadioButton2().setChecked(!activity.getRadioButton1().isChecked());
            activity.getRadioButton3().setChecked(!activity.getRadioButton1().isChecked());
            activity.getRadioButton4().setChecked(!activity.getRadioButton1().isChecked());
            activity.getRadioButton5().setChecked(!activity.getRadioButton1().isChecked());

            activity.getSettings().setBubbleDesign(R.drawable.bubble_people);
            activity.getSettings().setBubbleBackground(R.drawable.bubble);
            activity.updateViews();
        }
    }
}
