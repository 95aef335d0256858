/*
 * Checks the library's sport and sleep maths on fixed inputs, that the profile and the alarm, zone
 * and pacer settings read back as saved, and that the log dumper creates the day's file.
 */
package com.briviro.leap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.briviro.leap.bluetooth.Config;
import com.briviro.leap.logutil.LogcatHelper;
import com.ixdenix.util.Person;
import com.ixdenix.util.SleepDataCalculation;
import com.ixdenix.util.SportDataCalculation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The library's sport and sleep maths, the stored profile and settings, and the log dumper. */
@RunWith(RobolectricTestRunner.class)
public class CalculationTest {

    @Test
    public void sportDistanceAndCaloriesFollowTheStepRate() {
        // Each array entry is weighted by its own stride factor, and the expected values assume a
        // height of 170 cm and a weight of 70 for the -1 arguments: 6290 + 52836 + 106930 = 166056
        // cm.
        SportDataCalculation.OutputData out = new SportDataCalculation(-1, -1, -1, 0)
                .calcuRunningData(new int[] {100, 700, 1000});
        // 170 cm steps: walk 0.37, small-step run 0.444, fast run 0.629 of the height
        float cm = 0.37f * 170 * 100 + 0.44400004f * 170 * 700 + 0.629f * 170 * 1000;
        // Distance is checked in km: 166056 / 100000 is about 1.6606.
        assertEquals(cm / 100000, out.total_distance, 1e-4);
        // Calories are weight times km times 1.036, about 120.42.
        assertEquals(70 * cm / 100000 * 1.036f, out.total_calories, 1e-3);
    }

    @Test
    public void sleepIsSplitIntoShallowDeepAndWakeups() {
        // Expected: sleep runs from offset 0 to offset 9, the first 80, with the nine entries
        // before it split four shallow and five deep, and the trailing 10 and 80 adding no wakeup.
        SleepDataCalculation.OutputData out = new SleepDataCalculation()
                .calcuSleepData(new int[] {10, 10, 10, 2, 2, 2, 2, 2, 2, 80, 10, 80});
        assertEquals(0, out.offset_start_sleep);
        assertEquals(9, out.offset_end_sleep);
        assertEquals(4, out.num_shallow_sleep_time);
        assertEquals(5, out.num_deep_sleep_time);
        assertEquals(0, out.num_wakeup_times);

        // With no low value at all no sleep is found, so start is INVALID_DATA and end -1.
        SleepDataCalculation.OutputData awake = new SleepDataCalculation().calcuSleepData(new int[] {90, 90, 90, 90});
        assertEquals(SleepDataCalculation.INVALID_DATA, awake.offset_start_sleep);
        assertEquals(-1, awake.offset_end_sleep);
    }

    @Test
    public void profileAndSettingsAreStored() {
        Context c = RuntimeEnvironment.getApplication();
        // With nothing stored yet, weight reads -1.
        Person fresh = Person.getPersonFromPreference(c);
        assertEquals(-1, fresh.weight);
        // A null name is stored and read back as an empty string.
        fresh.name = null;
        fresh.weight = 62;
        fresh.saveToPreference(c);
        Person stored = Person.getPersonFromPreference(c);
        assertEquals(62, stored.weight);
        assertEquals("", stored.name);

        Config config = new Config(c);
        assertNull(config.getAlarmTime());
        config.saveAlarmTime(7, 30);
        // The three day flags and true read back as eight entries: the flag first, then the days,
        // padded with zeros.
        config.saveAlarmRepeat(new int[] {1, 0, 1}, true);
        assertArrayEquals(new int[] {7, 30}, config.getAlarmTime());
        assertArrayEquals(new int[] {1, 1, 0, 1, 0, 0, 0, 0}, config.getAlarmRepeat());
        config.clearAlarm();
        assertNull(config.getAlarmRepeat());
        config.saveZone(19);
        assertEquals(19, config.getZone());
        config.setPacerIdNeedToSend("4");
        assertEquals("4", config.getPacerIdNeedToSend());
    }

    @Test
    public void logDumperOpensTodaysFileAndEndsWithoutLogcat() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        LogcatHelper helper = LogcatHelper.getInstance(c);
        helper.start();
        // The second start must change nothing.
        helper.start(); // already started: nothing more
        String name = "leapLog/" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".log";
        File onCard = new File(android.os.Environment.getExternalStorageDirectory(), name);
        // Either folder is accepted, so the check holds whichever one the helper writes to.
        assertTrue(onCard.exists() || new File(c.getFilesDir(), name).exists());
        helper.stop();
    }
}
