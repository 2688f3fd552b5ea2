/*
 * Robolectric tests of where the splash screen leads: splashLeadsTo builds SplashActivity, waits
 * until it is finishing and returns the intent it started. With no permissions granted, the next
 * screen is the intro; with permissions granted, it is MainActivity, and two alarms are scheduled,
 * the first of them repeating.
 */
package com.jaldara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends Host {

    private Intent splashLeadsTo() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The next activity is only read after the splash starts finishing.
        Host.waitFor(() -> splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void freshInstallLeadsToIntro() throws Exception {
        assertEquals(BubblesIntro.class.getName(), splashLeadsTo().getComponent().getClassName());
    }

    @Test
    public void grantedPermissionsLeadToMainAndAlarmsAreSet() throws Exception {
        Host.grantPermissions();
        assertEquals(MainActivity.class.getName(), splashLeadsTo().getComponent().getClassName());
        AlarmManager alarms = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        assertTrue(shadowOf(alarms).getScheduledAlarms().get(0).interval > 0);
    }
}
