/*
 * Reacts to the conversation's switch. While the screen is locked the change is reversed;
 * otherwise it is written through a database transaction.
 */
package unnamed;

import android.widget.CompoundButton;

import com.jaldara.ConversationInfoActivity;

public class ConversationInfoToggleListener implements CompoundButton.OnCheckedChangeListener {
    final ConversationInfoActivity activity;

    public ConversationInfoToggleListener(ConversationInfoActivity activity) {
        this.activity = activity;
    }

    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (activity.isLocked()) {
            activity.getMuteSwitch().setChecked(!isChecked);
        }
        else {
            activity.getDatabase().executeTransaction(new ConversationInfoToggleCallback(this, isChecked));
        }

        // This runs in both branches, so the count refreshes even after a reversed change.
        activity.triggerCountUpdate();
    }
}
