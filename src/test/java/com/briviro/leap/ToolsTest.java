/*
 * Unit tests for Tools. They cover lap times taken from the split before, including the wrap of
 * the ten-hour display, and speed from a distance and a time. They also cover month bounds for the
 * date search, built from a year field and a month tag.
 */
package com.briviro.leap;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.briviro.leap.util.SplitInfo;
import com.briviro.leap.util.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/** The lap, split and date rules the record screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /**
     * Every SplitInfo built here belongs to chrono block id 1.
     */
    private static SplitInfo split(String chronoNumber, String lap, String isSplit, String h, String m, String s, String cs, String ms) {
        return new SplitInfo("1", chronoNumber, lap, isSplit, h, m, s, cs, ms);
    }

    @Test
    public void lapsAreTakenFromTheSplitBeforeAndWrapAfterTenHours() {
        SplitInfo first = split("1", "1", "1", "9", "59", "59", "99", "0");
        SplitInfo pause = split("2", "0", "0", "0", "0", "0", "0", "5");
        SplitInfo second = split("3", "2", "1", "0", "0", "0", "1", "0");
        ArrayList<SplitInfo> all = new ArrayList<SplitInfo>(Arrays.asList(first, pause, second));
        // The first split has no split before it, so its lap is its own time.
        assertEquals("9:59'59\"990", Tools.getThisLapStr(first, all, 0L, 0).getLapStr());
        // A reading that is not a split has no lap and shows a single space.
        assertEquals(" ", Tools.getThisLapStr(pause, all, 0L, 0).getLapStr());
        // The second split reads 0:00'00"010 after 9:59'59"990. The time wrapped past ten hours,
        // so the lap is 10 + 10 = 20 ms.
        assertEquals("0:00'00\"020", Tools.getThisLapStr(second, all, 0L, 0).getLapStr());
        assertEquals(20, Tools.getLapTime(second, first));
        // 400 over 80000 ms is 5.0 per second with unit 0, and 5 × 3600 = 18000 per hour with unit
        // 1.
        assertEquals(5.0, Tools.getSpeedValue(80000, 400, 0), 0);
        assertEquals(18000.0, Tools.getSpeedValue(80000, 400, 1), 0);
    }

    @Test
    public void searchMonthsRunFromTheFirstToTheLastMillisecond() {
        EditText year = new EditText(RuntimeEnvironment.getApplication());
        EditText month = new EditText(RuntimeEnvironment.getApplication());
        year.setText("2024");
        // The month comes from the tag, a Calendar month constant, not from the field's text.
        month.setTag(Calendar.FEBRUARY);
        Calendar from = Tools.getStartDateFromYearMontEdt(year, month);
        Calendar to = Tools.getEndDateFromYearMontEdt(year, month);
        assertEquals(1, from.get(Calendar.DAY_OF_MONTH));
        assertEquals(0, from.get(Calendar.HOUR_OF_DAY));
        // 2024 is a leap year, so February ends on the 29th at its last millisecond; 2023 ends on
        // the 28th.
        assertEquals(29, to.get(Calendar.DAY_OF_MONTH));
        assertEquals(999, to.get(Calendar.MILLISECOND));
        year.setText("2023");
        assertEquals(28, Tools.getEndDateFromYearMontEdt(year, month).get(Calendar.DAY_OF_MONTH));
    }
}
