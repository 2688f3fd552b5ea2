/*
 * On a tap, runs a ConversationTransaction in the shared database; the transaction deletes this
 * listener's conversation, which it reads from the conversation field.
 */
package unnamed;

import android.view.View;

class ConversationClickListener implements View.OnClickListener{
    final ConversationAdapter adapter;
    final Conversation conversation;
    ConversationClickListener(ConversationAdapter adapter, Conversation conversation){
        this.adapter = adapter;
        this.conversation = conversation;
    }

    @Override
    public void onClick(View v) {
        Database.getInstance().executeTransaction(new ConversationTransaction(this));
    }
}
