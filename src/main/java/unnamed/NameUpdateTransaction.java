package unnamed;

import com.jaldara.services.NotificationService;

public class NameUpdateTransaction implements Database.Transaction {
	final NotificationService service;
	final String name;
	final String value;

	public NameUpdateTransaction(NotificationService service, String name,
			String value) {
		this.service = service;
		this.name = name;
		this.value = value;
	}

	/**
	 * Stores value as the number of the first conversation whose mName equals name; the name
	 * itself is left unchanged. With no such conversation nothing changes.
	 */
	@Override
	public void execute(Database database) {
		Conversation conversation = database.where(Conversation.class)
				.equalTo("mName", name).findFirst();
		if (conversation != null) {
			conversation.setNumber(value);
		}
	}
}
