/*
 * Opens the info screen for a tapped conversation, passing its row id under the "conversation_id"
 * extra.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.jaldara.ConversationInfoActivity;
import com.jaldara.ConversationsActivity;

public class ConversationsItemClickListener implements ConversationAdapter.ItemClickListener {
    final ConversationsActivity activity;

    public ConversationsItemClickListener(ConversationsActivity activity) {
        this.activity = activity;
    }

    @Override public void onItemClick(View view, Conversation conversation) {
        Intent intent = new Intent(activity, ConversationInfoActivity.class);
        // If that screen already runs in the task, the activities above it are finished and it is
        // reused instead of stacked again.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("conversation_id", conversation.getRowId());
        activity.startActivity(intent);
    }
}
