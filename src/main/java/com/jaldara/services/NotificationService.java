/*
 * Listens to posted status-bar notifications and turns those from one fixed package into chat
 * bubble requests, but only while bubbles are enabled in BubbleSettings. onNotificationPosted
 * pulls the title, text and picture out of the extras and filters them against a blacklist. It
 * then sorts each message as group or single and inserts a new conversation or updates an existing
 * one in the Database. Last, it may start OverlayService with the details as extras. lastWhen is
 * the only state kept between calls: the post time of the last notification handled.
 */
package com.jaldara.services;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.jaldara.R;

import java.io.ByteArrayOutputStream;

import unnamed.AvatarUpdateTransaction;
import unnamed.BubbleSettings;
import unnamed.ContactNameResolver;
import unnamed.Conversation;
import unnamed.Database;
import timber.log.Timber;
import unnamed.NameUpdateTransaction;
import unnamed.NotificationInsertTransaction;
import unnamed.WhatsAppFolders;

public class NotificationService extends NotificationListenerService {

    private long lastWhen;

    /**
     * Returns false when the name equals the fixed app title, when either string is empty, or when
     * either string fully matches any black_list entry as a regular expression, with both sides
     * lowercased. Otherwise it returns true. For example, name "Ana" and text "hi" with no
     * matching pattern give true. A null name or text throws here, and the caller's catch then
     * drops the notification.
     */
    private boolean isNotificationAllowed(String name, String text) {
        boolean show = false;
        //mensajes a varias conversaciones
        if (!name.equals("WhatsApp") && !name.isEmpty() && !text.isEmpty()) {
            String[] blackListStrings = getResources().getStringArray(R.array.black_list);
            for (String black : blackListStrings) {
                if (text.toLowerCase().matches(black.toLowerCase()) || name.toLowerCase().matches(black.toLowerCase())) {
                    return show;
                }
            }
            show = true;
        }

        return  show;
    }

    /**
     * A title containing " @ " or a text containing ": " counts as a group message, for example
     * "Ana @ Family" or "Ana: hi".
     */
    private boolean isGroupMessage(String user, String message) {
        return user.contains(" @ ") || message.contains(": ");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Timber.d("-->onNotificationPosted");
        // try-with-resources closes this Database instance on every exit, including the early
        // returns below.
        try (Database database = Database.getInstance()) {
            BubbleSettings settings = BubbleSettings.getInstance(this);

            if (!settings.isBubbleEnabled()) {
                return;
            }
            if (sbn.getPackageName().equals("com.whatsapp")) {
                Notification notification = sbn.getNotification();
                Bundle extras = notification.extras;
                if (extras == null) {
                    return;
                }
                String name = extras.getString("android.title");
                String message = null;
                byte[]  profileImage = null;
                long conversationId;
                boolean unknownConversation;

                Bitmap bitmap;

                // A notification that reaches the listener carries its picture as the large icon
                // (API 23 on); the old field may be empty then.
                Drawable largeIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && notification.getLargeIcon() != null ? notification.getLargeIcon().loadDrawable(this) : null;
                // Falls back to the older largeIcon field when the icon is missing or is not a
                // BitmapDrawable.
                bitmap = largeIcon instanceof BitmapDrawable ? ((BitmapDrawable) largeIcon).getBitmap() : sbn.getNotification().largeIcon;

                if(extras.getCharSequence("android.text") != null) {
                    message = extras.getCharSequence("android.text").toString();
                }
                // Without android.text, the last entry of android.textLines becomes the message.
                if (message == null) {
                    CharSequence[] elements = extras.getCharSequenceArray("android.textLines");

                    //get last message - only one message is enough
                    if (elements != null && elements.length > 0) {
                        message = elements[elements.length - 1].toString();
                        // When the title is the app's own name, the line holds "sender: text". A
                        // limit of 2 keeps later colons in the text, so "Ana: at 10:30" gives name
                        // "Ana" and message "at 10:30".
                        if (name != null && name.equals("WhatsApp") && message.contains(":")) {
                            String[] parts = message.split(":", 2);
                            name = parts[0].trim();
                            message = parts[1].trim();
                        }
                    }
                }

                if (!isNotificationAllowed(name, message)) {
                    return;
                }
                boolean isGroupMessage = false;
                if (isGroupMessage(name, message)) {
                    isGroupMessage = true;
                    // For "Ana @ Family" the name becomes "Family", so group bubbles are keyed by
                    // the group title.
                    if (name != null && name.contains(" @ ")) {
                        name = name.split(" @ ")[1].trim();
                    }
                }

                //Validate dup notifications
                long notificationWhen = notification.when;
                // Notifications not newer than the last one handled are skipped. This drops
                // repeats that the system posts again.
                if ( notificationWhen > lastWhen ) {
                    String contactId;
                    // Single chats resolve the title to a contact. A SecurityException, such as
                    // one raised without contacts permission, falls back to "default_number".
                    // Group chats use the group name as the id.
                    if (!isGroupMessage) {
                        try {
                            contactId = ContactNameResolver.resolveContactName(name, this);
                        } catch (SecurityException exception) {
                            contactId = "default_number";
                        }
                    } else {
                        contactId = name;
                    }

                    unknownConversation = WhatsAppFolders.getInstance(this).isMissingConversation(name);

                    if (bitmap != null) {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality of 100 has no effect. The bytes are what
                        // go into the database and into the intent extra.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                        profileImage = bos.toByteArray();
                    }

                    if (unknownConversation) {
                        Number conversationMaxId = database.where(Conversation.class).max("rowId");
                        // An empty table gives id 0. Otherwise the id is the largest rowId plus one,
                        // for example 4 gives 5.
                        long maxId = conversationMaxId == null ? 0 : 1 + conversationMaxId.longValue();
                        conversationId = maxId;
                        database.executeTransaction(new NotificationInsertTransaction(this, conversationId, name, isGroupMessage, contactId, profileImage));
                    } else {
                        // Expects a row with this mName. When findFirst returns null, getRowId
                        // throws and the outer catch drops the notification.
                        Conversation conversation = database.where(Conversation.class).equalTo("mName", name).findFirst();
                        conversationId = conversation.getRowId();

                        // When this notification has no picture, the stored one is used for the
                        // bubble instead.
                        updatePhone(name, contactId);
                        if (profileImage != null) {
                            updateProfileImage(name, profileImage);
                        } else {
                            profileImage = conversation.getProfileImage();
                        }
                    }

                    if (WhatsAppFolders.getInstance(this).shouldShowBubble(name, isGroupMessage, unknownConversation)) {
                        // These extra keys must match what OverlayService.onStartCommand reads.
                        // contact_number chooses which bubble is reused, and the picture bytes
                        // travel under EXTRA_SMALL_ICON.
                        Intent serviceIntent = new Intent(this, OverlayService.class);
                        serviceIntent.putExtra("contact_name", name);
                        serviceIntent.putExtra(Notification.EXTRA_TEXT, message);
                        serviceIntent.putExtra("conversation_unknown", unknownConversation);
                        serviceIntent.putExtra("contact_number", contactId);
                        serviceIntent.putExtra("is_whatsapp_group", isGroupMessage);
                        serviceIntent.putExtra("conversation_id", conversationId);
                        if (profileImage != null) {
                            serviceIntent.putExtra(Notification.EXTRA_SMALL_ICON, profileImage);
                        }
                        startService(serviceIntent);
                    }
                    // lastWhen moves only here, so a notification that fails the filters or throws
                    // earlier leaves it unchanged.
                    lastWhen = notificationWhen;
                }
            }
        } catch (Exception e) {
            // Errors while handling a notification are ignored
        }
        Timber.d("<--onNotificationPosted");
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs a NameUpdateTransaction pairing the conversation name with the contact id on a separate
     * Database instance, which it closes afterwards.
     */
    private void updatePhone(String name, String phoneNumber) {
        Timber.d("Updating phone...");
        Database database = Database.getInstance();
        database.executeTransaction(new NameUpdateTransaction(this, name, phoneNumber));
        database.close();
    }

    private void updateProfileImage(final String name, final byte[] profileImage) {
        Timber.d("Updating profile image...");
        Database database = Database.getInstance();
        database.executeTransaction(new AvatarUpdateTransaction(this, name, profileImage));
        database.close();
    }

}
