/*
 * Checks TimeUtil's time arithmetic: getPlantTriggerTime moving a trigger that falls inside a
 * quiet interval, given as a start time and a length in hours, to that interval's end, and
 * time2milliSecond and weekDayToMilliSecond rolling a clock time that has already passed on to its
 * next day, week or weekday. Dates are turned to epoch milliseconds by the one-argument
 * time2milliSecond.
 */
package com.veltevio.jni.notification;

import static org.junit.Assert.assertEquals;

import com.veltevio.jni.notification.NotificationConfig.IntervalTriggerType;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilTest {

    /**
     * One day in milliseconds, ignoring daylight-saving shifts.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private static long at(String dayAndTime) {
        return TimeUtil.time2milliSecond(dayAndTime);
    }

    @Test
    public void triggerInsideTheQuietIntervalMovesToItsEnd() {
        // 23:30 lies inside 23:00 plus 8 hours, which ends at 07:00 the next day.
        assertEquals(at("2026-12-13 07:00:00"), TimeUtil.getPlantTriggerTime(at("2026-12-12 23:30:00"), "23:00:00", 8));
        // One second before the quiet start is untouched.
        assertEquals(at("2026-12-12 22:59:59"), TimeUtil.getPlantTriggerTime(at("2026-12-12 22:59:59"), "23:00:00", 8));
        // 02:00 is still inside the interval begun the evening before, so it moves to 07:00 that
        // same day.
        assertEquals(at("2026-12-13 07:00:00"), TimeUtil.getPlantTriggerTime(at("2026-12-13 02:00:00"), "23:00:00", 8));
    }

    @Test
    public void passedTimeMovesADayOrAWeekOn() {
        long now = System.currentTimeMillis();
        String passed = new SimpleDateFormat(TimeUtil.TIME_FORMAT).format(new Date(now));
        // Now truncated to whole seconds, the precision the formatted time keeps.
        long today = now - now % 1000;
        // The formatted time is now, so it has already arrived and rolls a full day or week ahead.
        assertEquals(today + DAY, TimeUtil.time2milliSecond(passed, IntervalTriggerType.kIntervalDay));
        assertEquals(today + 7 * DAY, TimeUtil.time2milliSecond(passed, IntervalTriggerType.kIntervalWeek));
    }

    /** Every weekday, before, equal to or after today, comes at its next occurrence. */
    @Test
    public void weekdayComesAtItsNextOccurrence() {
        long now = System.currentTimeMillis();
        String passed = new SimpleDateFormat(TimeUtil.TIME_FORMAT).format(new Date(now));
        long today = now - now % 1000;
        int weekdayToday = TimeUtil.getDayOfWeek();
        for (int weekday = 0; weekday < 7; weekday++) {
            // Days from today to that weekday; e.g. today 5 and weekday 1 give (1 - 5 + 7) % 7 =
            // 3.
            int daysAhead = (weekday - weekdayToday + 7) % 7;
            // Today's own weekday maps to 7 days ahead, since today's time has already been
            // reached.
            long expected = today + (daysAhead == 0 ? 7 : daysAhead) * DAY;
            assertEquals("weekday " + weekday, expected, TimeUtil.weekDayToMilliSecond(passed, String.valueOf(weekday)));
        }
    }
}
