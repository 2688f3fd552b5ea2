package unnamed;

import com.jaldara.services.NotificationService;

public class AvatarUpdateTransaction implements Database.Transaction {
	final NotificationService service;
	final String name;
	final byte[] data;

	public AvatarUpdateTransaction(NotificationService service, String name,
			byte[] data) {
		this.service = service;
		this.name = name;
		this.data = data;
	}

	/**
	 * Sets the avatar on the first conversation whose mName equals name; other conversations with
	 * the same name keep theirs. With no such conversation nothing changes.
	 */
	@Override
	public void execute(Database db) {
		Conversation conversation = db.where(Conversation.class)
				.equalTo("mName", name).findFirst();
		if (conversation != null) {
			conversation.setProfileImage(data);
		}
	}

}
