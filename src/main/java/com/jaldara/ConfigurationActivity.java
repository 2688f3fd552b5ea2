/*
 * Lets the user pick one of five bubble designs and one of three sizes, and switch bubbles and
 * group bubbles on or off, all stored through the BubbleSettings instance. Each control is first
 * set from the stored value and only then given its listener. The design and size listener classes
 * receive this activity and can reach the settings and buttons through its public getters.
 * updateViews redraws the preview from stored values alone, so the preview shows a change only
 * after that change is stored.
 */
package com.jaldara;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import unnamed.BubbleSettings;
import unnamed.ConfigFifthToggleListener;
import unnamed.ConfigFirstToggleListener;
import unnamed.ConfigFourthToggleListener;
import unnamed.ConfigModeChangeListener;
import unnamed.ConfigSecondToggleListener;
import unnamed.ConfigThirdToggleListener;

/**
 * Chooses the bubble design and size, and switches bubbles and group bubbles on or off. The
 * preview shows the stored choice.
 */
public class ConfigurationActivity extends AppCompatActivity {

    /** The design icons of the five options, in option order. */
    private static final int[] DESIGNS = {R.drawable.bubble_people, R.drawable.bubble_person, R.drawable.bubble_chat, R.drawable.bubble_heart, R.drawable.bubble_star};

    private BubbleSettings settings;
    /**
     * Holds the buttons in the order of DESIGNS, so button i stands for DESIGNS[i].
     */
    private RadioButton[] radioButtons;
    private ImageView previewBackground;
    private ImageView previewIcon;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_configuration);
        settings = BubbleSettings.getInstance(this);
        previewBackground = (ImageView) findViewById(R.id.preview_background);
        previewIcon = (ImageView) findViewById(R.id.preview_icon);
        radioButtons = new RadioButton[]{(RadioButton) findViewById(R.id.design_1), (RadioButton) findViewById(R.id.design_2),
                (RadioButton) findViewById(R.id.design_3), (RadioButton) findViewById(R.id.design_4), (RadioButton) findViewById(R.id.design_5)};
        // The stored choice is shown before the listeners are set, so showing it stores nothing.
        for (int i = 0; i < DESIGNS.length; i++) {
            // A button is checked only when the stored design equals its icon; if the stored value
            // matches none of them, all five stay unchecked.
            radioButtons[i].setChecked(settings.getBubbleDesign() == DESIGNS[i]);
        }
        // Each of the five buttons gets its own listener class, each handed this activity.
        radioButtons[0].setOnCheckedChangeListener(new ConfigFirstToggleListener(this));
        radioButtons[1].setOnCheckedChangeListener(new ConfigSecondToggleListener(this));
        radioButtons[2].setOnCheckedChangeListener(new ConfigThirdToggleListener(this));
        radioButtons[3].setOnCheckedChangeListener(new ConfigFourthToggleListener(this));
        radioButtons[4].setOnCheckedChangeListener(new ConfigFifthToggleListener(this));

        RadioGroup sizeGroup = (RadioGroup) findViewById(R.id.settings_reply_group);
        int size = settings.getBubbleDefaultSize();
        // Size 0 maps to the disable button and 2 to the new button; any other value, such as 1,
        // maps to the medium button.
        sizeGroup.check(size == 0 ? R.id.settings_reply_disable : size == 2 ? R.id.settings_reply_new : R.id.settings_reply_medium);
        // As with the designs, the listener comes after the stored size is shown, so showing it
        // stores nothing.
        sizeGroup.setOnCheckedChangeListener(new ConfigModeChangeListener(this));

        SwitchCompat enabledSwitch = (SwitchCompat) findViewById(R.id.switch_bubbles_enabled);
        enabledSwitch.setChecked(settings.isBubbleEnabled());
        enabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Written straight to the settings; updateViews does not read this value, so the
                // preview needs no redraw.
                settings.setBubbleEnabled(isChecked);
            }
        });
        SwitchCompat groupsSwitch = (SwitchCompat) findViewById(R.id.switch_bubbles_groups);
        groupsSwitch.setChecked(settings.isBubbleFromGroups());
        groupsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setBubbleFromGroups(isChecked);
            }
        });
        updateViews();
    }

    /**
     * Shows the stored design on the stored background, a seventh, sixth or fifth of the screen
     * width wide as the bubbles are.
     */
    public void updateViews() {
        previewBackground.setImageResource(settings.getBubbleBackground());
        previewIcon.setImageResource(settings.getBubbleDesign());
        int width = getResources().getDisplayMetrics().widthPixels;
        // Same mapping as the size group: with a 1080-pixel-wide screen, 0 gives 154, 2 gives 216
        // and any other value gives 180 pixels.
        int size = settings.getBubbleDefaultSize() == 0 ? width / 7 : settings.getBubbleDefaultSize() == 2 ? width / 5 : width / 6;
        // The size is applied to the icon's parent view rather than to the icon, so the container
        // holding the icon is resized.
        ViewGroup.LayoutParams params = ((ViewGroup) previewIcon.getParent()).getLayoutParams();
        params.width = size;
        params.height = size;
        ((ViewGroup) previewIcon.getParent()).setLayoutParams(params);
    }

    public BubbleSettings getSettings() {
        return settings;
    }

    /**
     * Getters 1 to 5 return array indices 0 to 4, in DESIGNS order.
     */
    public RadioButton getRadioButton1() {
        return radioButtons[0];
    }

    public RadioButton getRadioButton2() {
        return radioButtons[1];
    }

    public RadioButton getRadioButton3() {
        return radioButtons[2];
    }

    public RadioButton getRadioButton4() {
        return radioButtons[3];
    }

    public RadioButton getRadioButton5() {
        return radioButtons[4];
    }
}
