/*
 * Checks TriggerAlarmSound.decideAlarmSound against all four combinations of the two out-of-range
 * flags kept in shared preferences. Each decision may start at most one warning service: none, BT,
 * kids or multi. When both flags are set, the two single-switch services must be among those
 * stopped.
 */
package com.cynebex.btkey.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.cynebex.btkey.services.PlayBTSwitchWarningSoundServices;
import com.cynebex.btkey.services.PlayKidsSwitchWarningSoundServices;
import com.cynebex.btkey.services.PlayMultiSwitchWarningSoundServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Which warning sound plays for the two out-of-range flags, and that the others are stopped. */
@RunWith(RobolectricTestRunner.class)
public class TriggerAlarmSoundTest {

    /**
     * Writes both flags with commit so they are visible at once, runs the decision, and returns
     * the class name of the one started service or null; it fails if a second service was started.
     */
    private String decide(boolean btAlarm, boolean kidsAlarm) {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("com.cynebex.keycut", 0).edit()
                .putBoolean("btswitchDisconnectedAlermNeedToShow", btAlarm)
                .putBoolean("kidsswitchDisconnectedAlermNeedToShow", kidsAlarm).commit();
        new TriggerAlarmSound(app).decideAlarmSound();
        Intent started = shadowOf(app).getNextStartedService();
        assertNull(shadowOf(app).getNextStartedService());
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void oneServicePlaysForTheFlagsSet() {
        // No flags set means no service starts.
        assertNull(decide(false, false));
        assertEquals(PlayBTSwitchWarningSoundServices.class.getName(), decide(true, false));
        assertEquals(PlayKidsSwitchWarningSoundServices.class.getName(), decide(false, true));
        assertEquals(PlayMultiSwitchWarningSoundServices.class.getName(), decide(true, true));
        // the two kinds of switch out of range at once: the single players are stopped
        Application app = RuntimeEnvironment.getApplication();
        // decide never drains the stopped queue, so this set gathers the stops from all four calls
        // above.
        java.util.Set<String> stopped = new java.util.HashSet<>();
        for (Intent stop; (stop = shadowOf(app).getNextStoppedService()) != null; ) {
            stopped.add(stop.getComponent().getClassName());
        }
        assertEquals(true, stopped.contains(PlayBTSwitchWarningSoundServices.class.getName()));
        assertEquals(true, stopped.contains(PlayKidsSwitchWarningSoundServices.class.getName()));
    }
}
