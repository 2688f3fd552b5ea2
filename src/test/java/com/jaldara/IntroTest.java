/*
 * Drives the permission intro screen through its slides under Robolectric. The first test starts
 * with no permissions and works the first slide's grant button, info guide and next button, with
 * each permission first withheld and then granted, until the main screen starts. The second grants
 * permissions before the screen is built and checks that the first slide starts in its granted
 * state. Both read the pager's first child as the notification slide.
 */
package com.jaldara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IntroTest extends Host {

    @Test
    public void slidesAskForEachPermissionAndLeadToMain() throws Exception {
        BubblesIntro intro = Robolectric.buildActivity(BubblesIntro.class).setup().get();
        ViewPager pager = (ViewPager) intro.findViewById(R.id.pager);
        // Child 0 of the pager is the notification-access slide; with nothing granted its pending
        // layout shows and its granted label is hidden.
        View slide = pager.getChildAt(0);
        assertEquals(View.VISIBLE, slide.findViewById(R.id.notification_pending_layout).getVisibility());
        assertEquals(View.GONE, slide.findViewById(R.id.notification_granted_text).getVisibility());

        slide.findViewById(R.id.button_grant_notification_access).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(intro).getNextStartedActivity().getAction());

        // The info icon lays the guide with the explanation over the screen.
        slide.findViewById(R.id.button_info).performClick();
        // The guide is read as the last child of the content frame, because the info click adds it
        // on top of what was already there.
        ViewGroup content = (ViewGroup) intro.findViewById(android.R.id.content);
        TextView guide = (TextView) content.getChildAt(content.getChildCount() - 1).findViewById(R.id.title);
        assertEquals(intro.getString(R.string.message_permission_description), guide.getText().toString());

        // Without the permission the intro stays on the slide.
        intro.findViewById(R.id.button_next).performClick();
        // The condition is already true, so this waitFor only gives pending work one pass before
        // the pager and the toast are read.
        Host.waitFor(() -> true);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(intro.getString(R.string.toast_provide_permissions), ShadowToast.getTextOfLatestToast());

        Host.grantPermissions();
        intro.findViewById(R.id.button_next).performClick();
        Host.waitFor(() -> true);
        assertEquals(1, pager.getCurrentItem());

        // On page 1 the next button checks the overlay permission: refused shows a toast and
        // starts nothing, allowed starts MainActivity and finishes the intro.
        ShadowSettings.setCanDrawOverlays(false);
        intro.findViewById(R.id.button_next).performClick();
        assertEquals(intro.getString(R.string.toast_provide_overlay_permission), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(intro).getNextStartedActivity());

        ShadowSettings.setCanDrawOverlays(true);
        intro.findViewById(R.id.button_next).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void grantedSlideShowsItsLabel() throws Exception {
        Host.grantPermissions();
        // Permissions are granted before setup, so the slide is built already granted.
        BubblesIntro intro = Robolectric.buildActivity(BubblesIntro.class).setup().get();
        View slide = ((ViewPager) intro.findViewById(R.id.pager)).getChildAt(0);
        assertEquals(View.GONE, slide.findViewById(R.id.notification_pending_layout).getVisibility());
        assertEquals(View.VISIBLE, slide.findViewById(R.id.notification_granted_text).getVisibility());
    }
}
