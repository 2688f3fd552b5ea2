/*
 * Checks that the settings screen's design, size and on/off choices are stored through
 * BubbleSettings and reach a running overlay service and the folder lookups. Each choice is made
 * on a fresh activity and read back through the singletons. It is then read again after newProcess
 * clears them, so the values must come from storage.
 */
package com.jaldara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.jaldara.services.BootReceiver;
import com.jaldara.services.OverlayService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.BubbleSettings;
import unnamed.Conversation;
import unnamed.Database;
import unnamed.WhatsAppFolders;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest extends Host {

    private ConfigurationActivity open() {
        return Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
    }

    /**
     * Returns 1 for each checked design radio and 0 otherwise, in the order design_1 to design_5,
     * so a single exclusive choice shows as exactly one 1.
     */
    private int[] checkedDesigns(ConfigurationActivity activity) {
        int[] ids = {R.id.design_1, R.id.design_2, R.id.design_3, R.id.design_4, R.id.design_5};
        int[] checked = new int[5];
        for (int i = 0; i < 5; i++) {
            checked[i] = ((RadioButton) activity.findViewById(ids[i])).isChecked() ? 1 : 0;
        }
        return checked;
    }

    @Test
    public void designOptionsAreExclusiveStoredAndShown() throws Exception {
        ConfigurationActivity activity = open();
        // Design 1 is checked when nothing has been chosen yet.
        assertEquals("[1, 0, 0, 0, 0]", java.util.Arrays.toString(checkedDesigns(activity)));

        ((RadioButton) activity.findViewById(R.id.design_3)).setChecked(true);
        assertEquals("[0, 0, 1, 0, 0]", java.util.Arrays.toString(checkedDesigns(activity)));
        // Choosing design 3 sets both the bubble_chat design and the bubble_purple background, and
        // the preview icon shows the design at once.
        assertEquals(R.drawable.bubble_chat, BubbleSettings.getInstance(app()).getBubbleDesign());
        assertEquals(R.drawable.bubble_purple, BubbleSettings.getInstance(app()).getBubbleBackground());
        assertEquals(R.drawable.bubble_chat, shadowOf(((ImageView) activity.findViewById(R.id.preview_icon)).getDrawable()).getCreatedFromResId());

        ((RadioButton) activity.findViewById(R.id.design_2)).setChecked(true);
        assertEquals(R.drawable.bubble_blue, shadowOf(((ImageView) activity.findViewById(R.id.preview_background)).getDrawable()).getCreatedFromResId());

        // After the singletons are cleared, a new activity still shows design 2, so the choice was
        // read from storage.
        newProcess();
        assertEquals("[0, 1, 0, 0, 0]", java.util.Arrays.toString(checkedDesigns(open())));
    }

    @Test
    public void sizeIsStoredAndARunningOverlayLaysItsBubblesOut() throws Exception {
        OverlayService service = Robolectric.buildService(OverlayService.class).create().get();
        int width = app().getResources().getDisplayMetrics().widthPixels;
        // The default size is a sixth of the screen width in integer pixels; for a 480-pixel width
        // that is 80.
        assertEquals(width / 6, OverlayService.getBubbleSize(service));

        ConfigurationActivity activity = open();
        assertTrue(((RadioButton) activity.findViewById(R.id.settings_reply_medium)).isChecked());
        // Choosing disable stores size 0 and the running service lays its bubbles out at width / 7
        // (68 for 480 px, rounded down). waitFor runs the looper until the service reports the new
        // size.
        activity.findViewById(R.id.settings_reply_disable).performClick();
        assertEquals(0, BubbleSettings.getInstance(app()).getBubbleDefaultSize());
        waitFor(() -> OverlayService.getBubbleSize(service) == width / 7);

        // The new option gives width / 5 (96 for 480 px) and is stored as size 2, which survives
        // the reset.
        activity.findViewById(R.id.settings_reply_new).performClick();
        waitFor(() -> OverlayService.getBubbleSize(service) == width / 5);
        newProcess();
        assertEquals(2, BubbleSettings.getInstance(app()).getBubbleDefaultSize());
    }

    @Test
    public void switchesTurnBubblesAndGroupBubblesOff() throws Exception {
        // The mounted external folder is needed before the group conversation's bubble can show.
        whatsAppFolder();
        try (Database database = Database.getInstance()) {
            database.executeTransaction(db -> db.insert(new Conversation(0, (byte) 1, "Team", true, "Team", null)));
        }
        assertTrue(WhatsAppFolders.getInstance(app()).shouldShowBubble("Team", true, false));

        ConfigurationActivity activity = open();
        ((SwitchCompat) activity.findViewById(R.id.switch_bubbles_groups)).setChecked(false);
        assertFalse(WhatsAppFolders.getInstance(app()).shouldShowBubble("Team", true, false));

        ((SwitchCompat) activity.findViewById(R.id.switch_bubbles_enabled)).setChecked(false);
        newProcess();
        assertFalse(BubbleSettings.getInstance(app()).isBubbleEnabled());
        assertFalse(BubbleSettings.getInstance(app()).isBubbleFromGroups());
        new BootReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app()).getNextStartedService());
    }
}
