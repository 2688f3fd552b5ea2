/*
 * A Database.Transaction that inserts a new Conversation row built from the given fields, with its
 * bubble status set to DISABLED.
 */
package unnamed;

import com.jaldara.services.NotificationService;

public class NotificationInsertTransaction implements Database.Transaction {
	final NotificationService service;
	final long conversationId;
	final String name;
	final boolean isGroup;
	final String number;
	final byte[] avatar;

	public NotificationInsertTransaction(NotificationService service,
			long conversationId, String name, boolean isGroup, String number,
			byte[] avatar) {
		this.service = service;
		this.conversationId = conversationId;
		this.name = name;
		this.isGroup = isGroup;
		this.number = number;
		this.avatar = avatar;
	}

	@Override
	public void execute(Database db) {
		// No lookup happens before the insert, so for an existing conversationId the outcome is
		// left to Database.insert.
		Conversation conversation = new Conversation(conversationId,
				Conversation.BubbleStatus.DISABLED.value, name, isGroup, number, avatar);
		db.insert(conversation);
	}
}
