/*
 * Deletes the conversation held by the click listener that created it, as the body of a database
 * transaction.
 */
package unnamed;

class ConversationTransaction implements Database.Transaction {
    final ConversationClickListener clickListener;
    ConversationTransaction(ConversationClickListener clickListener){
        this.clickListener = clickListener;
    }

    @Override
    public void execute(Database database) {
        clickListener.conversation.delete();
    }
}
