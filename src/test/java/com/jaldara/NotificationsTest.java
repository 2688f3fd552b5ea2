/*
 * Plays the roles of WhatsApp and the window manager against the app's notification listener and
 * bubble service. post() builds a notification, passes it through a Parcel and hands it to
 * NotificationService. It returns the service start the listener asked for, which tests read for
 * extras or pass to OverlayService through start(). Conversations land in the Database, where
 * stored() and enable() read and change them. The picture field sets the large icon of each later
 * post, and middle() compares drawn colours. Within one test the listener persists, so its filter
 * and duplicate rules see the posts in order.
 */
package com.jaldara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Parcel;
import android.os.Process;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jaldara.services.BootReceiver;
import com.jaldara.services.NotificationService;
import com.jaldara.services.OverlayService;
import com.jaldara.services.PackageReplacedReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import unnamed.BubbleSettings;
import unnamed.Conversation;
import unnamed.Database;

/**
 * The host's part is played here: WhatsApp posts notifications to the listener, and the window
 * manager holds the bubbles.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends Host {

    /**
     * The first post() creates it after whatsAppFolder(). A test that prepares storage its own way
     * sets it directly, and post() then leaves it as is.
     */
    private NotificationService listener;
    /** The contact picture the next notifications carry, if any. */
    private Bitmap picture;

    /**
     * Returns null when the listener started no service, which is how the tests see a notification
     * filtered out. When lines are given the notification uses InboxStyle, the form a bundle of
     * several chats takes.
     */
    private Intent post(String pkg, String title, String text, long when, String... lines) {
        if (listener == null) {
            whatsAppFolder();
            listener = Robolectric.buildService(NotificationService.class).create().get();
        }
        Notification.Builder builder = new Notification.Builder(app()).setSmallIcon(R.drawable.ic_whatsapp)
                .setContentTitle(title).setContentText(text).setWhen(when).setLargeIcon(picture);
        if (lines.length > 0) {
            Notification.InboxStyle inbox = new Notification.InboxStyle();
            for (String line : lines) {
                inbox.addLine(line);
            }
            builder.setStyle(inbox);
        }
        // The notification crosses from WhatsApp's process to the listener's.
        Parcel parcel = Parcel.obtain();
        // Writing the notification to a Parcel and reading it back gives the listener a copy
        // rebuilt the way the receiving side gets it.
        builder.build().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Notification notification = Notification.CREATOR.createFromParcel(parcel);
        // The post time is also the notification's time. As the skipped later post shows, the
        // listener drops posts older than the last one it handled.
        listener.onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null, 0, 0, notification,
                Process.myUserHandle(), null, when));
        return shadowOf(app()).getNextStartedService();
    }

    /**
     * Looks a conversation up by its stored name; the result is null when none exists.
     */
    private static Conversation stored(String name) {
        return Database.getInstance().where(Conversation.class).equalTo("mName", name).findFirst();
    }

    private static void enable(String name) {
        // The change runs inside executeTransaction, so it is written to the Database.
        Database.getInstance().executeTransaction(db -> stored(name).setBubbleStatus(Conversation.BubbleStatus.ENABLED));
    }

    private static Bitmap solid(int color) {
        // An 8×8 bitmap of a single colour, so any pixel read back after storage, such as (4, 4),
        // must still be that colour.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** The colour at the middle of the view as drawn. */
    private static int middle(View view) {
        // Draws the view at its current size, so the view must already be laid out; a zero width
        // or height makes createBitmap throw.
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        return drawn.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    private static int middle(int drawable) {
        // The expected colour of a default avatar is taken from the drawable itself, at the same
        // middle point.
        Bitmap bitmap = BitmapFactory.decodeResource(app().getResources(), drawable);
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void chatsAreStoredWithTheirPicturesAndEnabledOnesBecomeBubbles() throws Exception {
        picture = solid(Color.RED);
        Intent bubble = post("com.whatsapp", "Ann", "hi", 100);
        // The first conversation gets row id 0 and starts disabled. Its picture is stored as bytes
        // and decodes back to red.
        assertEquals(0, stored("Ann").getRowId());
        assertEquals(Conversation.BubbleStatus.DISABLED, stored("Ann").getBubbleStatus());
        byte[] png = stored("Ann").getProfileImage();
        assertEquals(Color.RED, BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(4, 4));
        // A conversation seen for the first time shows its bubble once, to be chosen.
        assertEquals(OverlayService.class.getName(), bubble.getComponent().getClassName());
        assertEquals("Ann", bubble.getStringExtra("contact_name"));
        assertEquals("hi", bubble.getStringExtra(Notification.EXTRA_TEXT));
        assertTrue(bubble.getBooleanExtra("conversation_unknown", false));
        assertEquals(0L, bubble.getLongExtra("conversation_id", -1));

        picture = solid(Color.BLUE);
        // Ids rise by one per new conversation: 0, 1, 2. Cy is posted with no picture.
        assertEquals(1, post("com.whatsapp", "Bob", "yo", 200).getLongExtra("conversation_id", -1));
        picture = null;
        assertEquals(2, post("com.whatsapp", "Cy", "hey", 250).getLongExtra("conversation_id", -1));
        // A conversation that is already known and disabled starts no service.
        assertNull(post("com.whatsapp", "Ann", "still disabled", 300));

        // Enabled chats become bubbles with their pictures; one without a picture still gets its own.
        enable("Ann");
        enable("Bob");
        enable("Cy");
        // One overlay service is created and fed every start, so all three bubbles belong to the
        // same service.
        OverlayService overlay = Robolectric.buildService(OverlayService.class).create().get();
        bubble = post("com.whatsapp", "Ann", "enabled now", 400);
        assertFalse(bubble.getBooleanExtra("conversation_unknown", true));
        // For an enabled chat, the number extra carries the stored name in this case.
        assertEquals("Ann", bubble.getStringExtra("contact_number"));
        start(overlay, bubble);
        start(overlay, post("com.whatsapp", "Bob", "enabled too", 500));
        start(overlay, post("com.whatsapp", "Cy", "me too", 600));
        // Cy has no picture, so its bubble's middle must match the middle of icono03.
        int person = middle(R.drawable.icono03);
        // The wait repeats until three windows show, in posting order, with their expected
        // colours.
        waitFor(() -> windows().size() == 3 && middle(windows().get(0)) == Color.RED && middle(windows().get(1)) == Color.BLUE
                && middle(windows().get(2)) == person);

        // The conversations list shows the pictures too.
        ConversationsActivity activity = Robolectric.buildActivity(ConversationsActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.conversations_list);
        // The list's default avatar is ic_person_green, a different drawable from the one the
        // bubble uses.
        waitFor(() -> list.getChildCount() == 3
                && middle(list.getChildAt(0).findViewById(R.id.conversation_avatar)) == Color.RED
                && middle(list.getChildAt(1).findViewById(R.id.conversation_avatar)) == Color.BLUE
                && middle(list.getChildAt(2).findViewById(R.id.conversation_avatar)) == middle(R.drawable.ic_person_green));
    }

    @Test
    public void filterRulesAndTheDuplicateCheck() {
        // Each of these is filtered out: another package, the title WhatsApp with no lines, empty
        // text, a message-count text and a chat-count title. None of them stores a conversation.
        assertNull(post("com.other", "Ann", "hi", 100));
        assertNull(post("com.whatsapp", "WhatsApp", "hi", 100));
        assertNull(post("com.whatsapp", "Ann", "", 100));
        assertNull(post("com.whatsapp", "Ann", "3 new messages", 100));
        assertNull(post("com.whatsapp", "5 messages from 2 chats", "hi", 100));
        assertNull(Database.getInstance().where(Conversation.class).findFirst());

        // A bundle: the last line, split at its first colon, is a group's message.
        Intent bubble = post("com.whatsapp", "WhatsApp", null, 500, "Ann: hello", "Team: Bob: hi");
        // "Team: Bob: hi" splits into the name Team and the text "Bob: hi"; the earlier line "Ann:
        // hello" is not used.
        assertEquals("Team", bubble.getStringExtra("contact_name"));
        assertEquals("Bob: hi", bubble.getStringExtra(Notification.EXTRA_TEXT));
        assertTrue(bubble.getBooleanExtra("is_whatsapp_group", false));
        assertEquals("Team", bubble.getStringExtra("contact_number"));
        // A group taken from a bundle is stored already enabled.
        assertTrue(stored("Team").isEnabled());

        // A title containing " @ " is a group message, and the part after it is stored as the
        // conversation.
        assertTrue(post("com.whatsapp", "Eve @ Family", "dinner", 600).getBooleanExtra("is_whatsapp_group", false));
        assertNotNull(stored("Family"));
        // Older than the last one handled: skipped.
        assertNull(post("com.whatsapp", "Zed", "late", 550));
        // A skipped post stores nothing.
        assertNull(stored("Zed"));
        // Row ids follow the largest one.
        assertEquals(2, post("com.whatsapp", "Yan", "new", 700).getLongExtra("conversation_id", -1));

        // Team is enabled, so its bundle line starts a service. Reposting the same notification
        // with time 800 then starts none.
        enable("Team");
        assertNotNull(post("com.whatsapp", "WhatsApp", null, 800, "Team: Bob: again"));
        // The same notification posted again: skipped.
        assertNull(post("com.whatsapp", "WhatsApp", null, 800, "Team: Bob: again"));
        // With group bubbles off, a group message starts nothing. With bubbles off altogether,
        // even a new one-to-one chat is neither bubbled nor stored.
        BubbleSettings.getInstance(app()).setBubbleFromGroups(false);
        assertNull(post("com.whatsapp", "WhatsApp", null, 900, "Team: Bob: once more"));
        BubbleSettings.getInstance(app()).setBubbleEnabled(false);
        assertNull(post("com.whatsapp", "Quinn", "hi", 1000));
        assertNull(stored("Quinn"));
    }

    /** The views on screen now, the close target among them. */
    private static List<View> windows() {
        // Views are read from the shadow window manager. Only attached views count, and a view
        // listed twice is kept once.
        WindowManager windowManager = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        List<View> shown = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view.isAttachedToWindow() && !shown.contains(view)) {
                shown.add(view);
            }
        }
        return shown;
    }

    /** The host hands the service one start at a time. */
    private static void start(OverlayService overlay, Intent intent) throws Exception {
        // onStartCommand is called directly, with start id 1 each time; then waitFor, with a
        // condition that is already true, gives pending work one pass.
        overlay.onStartCommand(intent, 0, 1);
        waitFor(() -> true);
    }

    /**
     * Builds the start intent the listener would send, using the same string for the name and the
     * number.
     */
    private static Intent bubbleFor(String number, boolean unknown, long id) {
        return new Intent(app(), OverlayService.class).putExtra("contact_number", number).putExtra("contact_name", number)
                .putExtra("conversation_unknown", unknown).putExtra("conversation_id", id);
    }

    /** One touch event, then the frames that follow it. */
    private static void touch(View view, int action, float x, float y) throws Exception {
        // Each event has down time, event time and meta state 0, so only the action and position
        // drive the gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        waitFor(() -> true);
    }

    @Test
    public void bubblesCountDragCloseAndOpen() throws Exception {
        OverlayService overlay = Robolectric.buildService(OverlayService.class).create().get();
        // Two starts for Ann make one bubble with an unread count of 2; Bob adds a second window.
        start(overlay, bubbleFor("Ann", false, 0));
        start(overlay, bubbleFor("Ann", false, 0));
        start(overlay, bubbleFor("Bob", true, 1));
        waitFor(() -> windows().size() == 2);
        View ann = windows().get(0);
        assertEquals("2", ((TextView) ann.findViewById(R.id.bubble_unread_tv)).getText().toString());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) ann.getLayoutParams();
        int size = OverlayService.getBubbleSize(overlay);
        // The bubble is centred 100 pixels from the right edge of a 320-wide screen. With size 60,
        // x would be 320 - 100 - 30 = 190.
        assertEquals((int) (320 - 100 - size / 2.0f), params.x);

        // Dragged and let go away from the close target: the position is kept.
        touch(ann, MotionEvent.ACTION_DOWN, 5, 5);
        touch(ann, MotionEvent.ACTION_MOVE, 100, 100);
        touch(ann, MotionEvent.ACTION_MOVE, 200, 300);
        touch(ann, MotionEvent.ACTION_UP, 200, 300);
        waitFor(() -> windows().size() == 2);
        // On release, the left edge is saved under a key ending in the number. At x 200 with size
        // 60, that is 170.
        assertEquals((int) (200 - size / 2f), PreferenceManager.getDefaultSharedPreferences(app()).getInt("com.stickers.whatsapp.KEY_LAST_KNOW_XAnn", 0));

        // Dropped on the close target (placed at the screen's corner here): the bubble goes.
        touch(ann, MotionEvent.ACTION_DOWN, 5, 5);
        // The moves end near the corner where the close target sits. Releasing there removes Ann
        // and leaves Bob.
        touch(ann, MotionEvent.ACTION_MOVE, 30, 30);
        touch(ann, MotionEvent.ACTION_MOVE, 25, 25);
        touch(ann, MotionEvent.ACTION_UP, 25, 25);
        waitFor(() -> windows().size() == 1);

        // A tap on a new conversation's bubble opens its info screen and the bubble goes.
        View bob = windows().get(0);
        // A down and an up at one point make a tap. Bob was started as unknown, so the tap opens
        // ConversationInfoActivity with id 1.
        touch(bob, MotionEvent.ACTION_DOWN, 5, 5);
        touch(bob, MotionEvent.ACTION_UP, 5, 5);
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(ConversationInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1L, opened.getLongExtra("conversation_id", -1));
        waitFor(() -> windows().isEmpty());

        // A known chat opens WhatsApp's message screen to its number.
        start(overlay, bubbleFor("555", false, 2));
        waitFor(() -> windows().size() == 1);
        touch(windows().get(0), MotionEvent.ACTION_DOWN, 5, 5);
        touch(windows().get(0), MotionEvent.ACTION_UP, 5, 5);
        opened = shadowOf(app()).getNextStartedActivity();
        // The message intent has smsto: plus the number as its data and is limited to the WhatsApp
        // package.
        assertEquals("smsto:555", opened.getDataString());
        assertEquals("com.whatsapp", opened.getPackage());

        // Without contacts access and without WhatsApp installed, a tap opens this app.
        start(overlay, bubbleFor("default_number", false, 3));
        waitFor(() -> windows().size() == 1);
        touch(windows().get(0), MotionEvent.ACTION_DOWN, 5, 5);
        touch(windows().get(0), MotionEvent.ACTION_UP, 5, 5);
        opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // So does a known chat's bubble when no WhatsApp can take the message.
        shadowOf(app()).checkActivities(true);
        // checkActivities(true) makes starting an intent that resolves to no activity fail, so the
        // WhatsApp intent for 555 cannot be started.
        start(overlay, bubbleFor("555", false, 2));
        waitFor(() -> windows().size() == 1);
        touch(windows().get(0), MotionEvent.ACTION_DOWN, 5, 5);
        touch(windows().get(0), MotionEvent.ACTION_UP, 5, 5);
        assertEquals(SplashActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chatsAreSeenWithWhatsAppOnAnotherStorage() {
        // External storage is mounted with eight sibling card folders, and only card5 holds the
        // WhatsApp profile pictures folder, so the listener has to find it among them.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File storage = Environment.getExternalStorageDirectory().getParentFile();
        for (int i = 0; i < 8; i++) {
            new File(storage, "card" + i).mkdirs();
        }
        new File(storage, "card5/WhatsApp/Profile Pictures").mkdirs();
        // The listener is created here, not by post(), so whatsAppFolder() never runs and card5 is
        // the only place the folder exists.
        listener = Robolectric.buildService(NotificationService.class).create().get();
        assertNotNull(post("com.whatsapp", "Ann", "hi", 100));
        assertNotNull(stored("Ann"));
    }

    @Test
    public void bootAndUpdateStartTheListenerOnlyWhileBubblesAreOn() {
        // Boot and a package replacement each start the notification listener while bubbles are
        // enabled; once bubbles are disabled, a package replacement starts nothing.
        new BootReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(NotificationService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        new PackageReplacedReceiver().onReceive(app(), new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertEquals(NotificationService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        BubbleSettings.getInstance(app()).setBubbleEnabled(false);
        new PackageReplacedReceiver().onReceive(app(), new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertNull(shadowOf(app()).getNextStartedService());
    }
}
