/*
 * Checks the conversation list, the per-conversation info screen with its limit on enabled
 * bubbles, the weekly reward that raises that limit, and storage across restarts and a schema
 * migration. Rows are written straight into the Database singleton, and screens are opened on them
 * by row id. As the tests show, status byte 1 reads back as ENABLED and 0 as DISABLED. Lists and
 * snackbars fill in on later looper turns, so the tests wait on view counts through waitFor.
 */
package com.jaldara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldara.services.WeeklyRewardReceiver;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.BubbleSettings;
import unnamed.Conversation;
import unnamed.Database;
import unnamed.WhatsAppFolders;

@RunWith(RobolectricTestRunner.class)
public class ConversationsTest extends Host {

    /**
     * Inserts one conversation in its own transaction, passing the name for both string fields.
     * Try-with-resources closes the database handle afterwards.
     */
    private static void store(long rowId, int status, String name, boolean group, byte[] image) {
        try (Database database = Database.getInstance()) {
            database.executeTransaction(db -> db.insert(new Conversation(rowId, (byte) status, name, group, name, image)));
        }
    }

    /**
     * Returns the first stored conversation with the row id, or null once it has been deleted.
     */
    private static Conversation stored(long rowId) {
        return Database.getInstance().where(Conversation.class).equalTo("rowId", rowId).findFirst();
    }

    /**
     * Opens the info screen for a row through the conversation_id extra.
     */
    private ConversationInfoActivity info(long rowId) {
        Intent intent = new Intent(app(), ConversationInfoActivity.class).putExtra("conversation_id", rowId);
        return Robolectric.buildActivity(ConversationInfoActivity.class, intent).setup().get();
    }

    @Test
    public void listShowsConversationsOpensThemAndDeletes() throws Exception {
        // The three rows carry statuses 1, 0 and -1, in row order.
        store(0, 1, "Ann", false, new byte[]{1, 2});
        store(1, 0, "Team", true, null);
        store(2, -1, "Bob", false, null);
        ConversationsActivity activity = Robolectric.buildActivity(ConversationsActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.conversations_list);
        waitFor(() -> list.getChildCount() == 3);
        View first = list.getChildAt(0);
        View second = list.getChildAt(1);
        assertEquals("Ann", ((TextView) first.findViewById(R.id.conversation_title)).getText().toString());
        // The badge shows for statuses 1 and -1 and is gone for 0. The status-1 row's background
        // color differs from the status-0 row's.
        assertEquals(View.VISIBLE, first.findViewById(R.id.conversation_badge).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.conversation_badge).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.conversation_badge).getVisibility());
        assertEquals(0xFFF5F5F5, ((ColorDrawable) first.findViewById(R.id.item_container).getBackground()).getColor());
        assertEquals(0xFFFFFFFF, ((ColorDrawable) second.findViewById(R.id.item_container).getBackground()).getColor());

        // Tapping a row opens the info screen with that row's id, 1 for the second row.
        second.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConversationInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1L, opened.getLongExtra("conversation_id", -1));

        // The first row's action button deletes row 0, so the list drops to two rows and Team
        // moves to the top.
        first.findViewById(R.id.conversation_action).performClick();
        waitFor(() -> list.getChildCount() == 2);
        assertNull(stored(0));
        assertEquals("Team", ((TextView) list.getChildAt(0).findViewById(R.id.conversation_title)).getText().toString());
    }

    @Test
    public void switchEnablesUpToTheLimitAndDisables() throws Exception {
        // Rows 0 to 2 are enabled and rows 3 and 4 disabled, so the count starts at 3 of a limit
        // of 4.
        for (int i = 0; i < 3; i++) {
            store(i, 1, "Enabled " + i, false, null);
        }
        store(3, 0, "Fourth", false, null);
        store(4, 0, "Fifth", false, null);

        ConversationInfoActivity fourth = info(3);
        TextView count = (TextView) fourth.findViewById(R.id.info_count);
        assertEquals("3 of 4 bubbles enabled", count.getText().toString());
        // Enabling the fourth stores ENABLED and updates the count text on the same screen at
        // once.
        fourth.getMuteSwitch().setChecked(true);
        assertEquals(Conversation.BubbleStatus.ENABLED, stored(3).getBubbleStatus());
        assertEquals("4 of 4 bubbles enabled", count.getText().toString());

        // 4 of 4: the fifth is refused and the switch goes back off.
        ConversationInfoActivity fifth = info(4);
        // The stored status stays DISABLED, and a snackbar gives the reason.
        fifth.getMuteSwitch().setChecked(true);
        assertFalse(fifth.getMuteSwitch().isChecked());
        assertEquals(Conversation.BubbleStatus.DISABLED, stored(4).getBubbleStatus());
        assertEquals("Limit of bubbles reached", snackbarText(fifth));

        // Disabling the fourth frees a slot again, back to 3 of 4.
        fourth.getMuteSwitch().setChecked(false);
        assertEquals(Conversation.BubbleStatus.DISABLED, stored(3).getBubbleStatus());
        assertEquals("3 of 4 bubbles enabled", count.getText().toString());
    }

    /**
     * Waits until the support library's snackbar text view appears in the window, then returns its
     * text.
     */
    private static String snackbarText(ConversationInfoActivity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        waitFor(() -> decor.findViewById(android.support.design.R.id.snackbar_text) != null);
        return ((TextView) decor.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void lockedSwitchRefusesAndGuidePlays() throws Exception {
        store(0, 0, "Ann", false, null);
        // With bubbles turned off globally, the info screen refuses to enable any conversation.
        BubbleSettings.getInstance(app()).setBubbleEnabled(false);
        ConversationInfoActivity activity = info(0);
        activity.getMuteSwitch().setChecked(true);
        assertFalse(activity.getMuteSwitch().isChecked());
        assertEquals(Conversation.BubbleStatus.DISABLED, stored(0).getBubbleStatus());

        // Tapping the info icon adds a guide overlay as the last child of the content view, with
        // the info_guide text as its first child. A touch down on the overlay removes it from the
        // hierarchy.
        activity.findViewById(R.id.info_icon).performClick();
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View overlay = content.getChildAt(content.getChildCount() - 1);
        assertEquals(activity.getString(R.string.info_guide), ((TextView) ((ViewGroup) overlay).getChildAt(0)).getText().toString());
        overlay.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        waitFor(() -> overlay.getParent() == null);
    }

    @Test
    public void weeklyRewardRaisesTheLimit() throws Exception {
        // Four enabled rows and one disabled row fill the limit of 4 before the reward.
        for (int i = 0; i < 5; i++) {
            store(i, i < 4 ? 1 : 0, "Chat " + i, false, null);
        }
        // The reward posts notification id 3 and schedules the next alarm. The check allows one
        // day of slack, so the trigger must lie more than 604,800,000 − 86,400,000 ms ahead, that
        // is, over six days.
        new WeeklyRewardReceiver().onReceive(app(), new Intent());
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Weekly reward", shadowOf(shadowOf(notifications).getNotification(3)).getContentTitle().toString());
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        long week = 7L * 24 * 60 * 60 * 1000;
        assertTrue(shadowOf(alarms).getNextScheduledAlarm().triggerAtTime > System.currentTimeMillis() + week - 24 * 60 * 60 * 1000);

        // With the limit raised to 5, the fifth conversation can be enabled.
        ConversationInfoActivity fifth = info(4);
        fifth.getMuteSwitch().setChecked(true);
        assertEquals(Conversation.BubbleStatus.ENABLED, stored(4).getBubbleStatus());
        assertEquals("5 of 5 bubbles enabled", ((TextView) fifth.findViewById(R.id.info_count)).getText().toString());
    }

    @Test
    public void storedDataSurvivesARestartAndOldDataMigrates() throws Exception {
        // Calling onCreate again reopens storage as a restart would; the image byte and the status
        // must read back unchanged.
        store(0, 1, "Ann", false, new byte[]{7});
        ((MyApplication) app()).onCreate();
        assertEquals(7, stored(0).getProfileImage()[0]);
        assertEquals(Conversation.BubbleStatus.ENABLED, stored(0).getBubbleStatus());

        // Data stored under schema version 0 kept an image key instead of the image.
        try (FileOutputStream out = new FileOutputStream(new File(app().getFilesDir(), "default.realm.json"))) {
            // The old record has mStatus 1 and group false, with mImageKey where an image would
            // be.
            out.write(("{\"schemaVersion\":0,\"classes\":{\"Conversation\":[{\"rowId\":5,\"mStatus\":1,\"mName\":\"Old\","
                    + "\"enabled\":false,\"number\":\"123\",\"mImageKey\":\"old-key\"}]}}").getBytes("UTF-8"));
        }
        ((MyApplication) app()).onCreate();
        // Migration keeps the name but leaves no profile image, because only a key was stored.
        Conversation old = stored(5);
        assertEquals("Old", old.getName());
        assertNull(old.getProfileImage());
        // Once the folder exists, the migrated conversation is not reported missing and its bubble
        // shows.
        whatsAppFolder();
        assertFalse(WhatsAppFolders.getInstance(app()).isMissingConversation("Old"));
        assertTrue(WhatsAppFolders.getInstance(app()).shouldShowBubble("Old", false, false));
    }
}
