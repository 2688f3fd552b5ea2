/*
 * Handles checking the second design option: it clears the other four options, stores the
 * bubble_person design with the bubble_blue background, then redraws the views. Events where the
 * button becomes unchecked are ignored.
 */
package unnamed;

import android.widget.CompoundButton;

import com.jaldara.ConfigurationActivity;

public class ConfigSecondToggleListener implements CompoundButton.OnCheckedChangeListener {
    final ConfigurationActivity activity;

    public ConfigSecondToggleListener(ConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // With button two checked, !true gives false, so buttons one, three, four and five are
            // cleared.
            activity.getRadioButton1().setChecked(!activity.getRadioButton2().isChecked());
            activity.getRadioButton3().setChecked(!activity.getRadioButton2().isChecked());
            activity.getRadioButton4().setChecked(!activity.getRadioButton2().isChecked());
            activity.getRadioButton5().setChecked(!activity.getRadioButton2().isChecked());

            activity.getSettings().setBubbleDesign(R.drawable.bubble_person);
            activity.getSettings().setBubbleBackground(R.drawable.bubble_blue);
            activity.updateViews();
        }
    }
}
