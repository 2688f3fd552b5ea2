/*
 * Applies a switch change to the current conversation inside a database transaction. The toggle
 * listener in this package runs it.
 */
package unnamed;

import com.jaldara.ConversationInfoActivity;

class ConversationInfoToggleCallback implements Database.Transaction {
    final ConversationInfoToggleListener parentListener;
    final boolean checked;

    ConversationInfoToggleCallback(ConversationInfoToggleListener parentListener, boolean checked) {
        this.parentListener = parentListener;
        this.checked = checked;
    }

    @Override public void execute(Database database) {
        if (checked) {
            // Turning on is allowed only below the limit: with a limit of 5 and 5 conversations
            // counted, 5 < 5 is false, so the switch is reset and a snackbar shows.
            if (parentListener.activity.getConversationCount() < UpdateUtils.getMaxBubblesAllowed(parentListener.activity)) {
                parentListener.activity.getConversation().setBubbleStatus(Conversation.BubbleStatus.ENABLED);
            }
            else {
                parentListener.activity.getMuteSwitch().setChecked(false);
                parentListener.activity.triggerSnackbar();
            }
        }
        else {
            parentListener.activity.getConversation().setBubbleStatus(Conversation.BubbleStatus.DISABLED);
        }
    }
}
