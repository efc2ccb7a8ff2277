/*
 * Converts the time strings the game passes into epoch milliseconds for alarm scheduling, in the
 * default time zone. A time is parsed by appending it to today's date in DAY_FORMAT and reading
 * the result with TIME_FORMAT. The helpers then shift the result by whole days to reach the next
 * matching day, and getPlantTriggerTime moves a trigger out of a quiet interval. Parse failures
 * are printed and leave the result at 0.
 */
package com.veltevio.jni.notification;

import android.annotation.SuppressLint;

import com.veltevio.jni.usersystem.UserSystemBase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class TimeUtil implements NotificationConfig {
	/**
	 * The trailing space separates the date from an appended time string such as "08:00:00".
	 */
	public static final String DAY_FORMAT = "yyyy-MM-dd ";
	/**
	 * kk is the 1-to-24 hour field, so appended hour strings are parsed with that field.
	 */
	public static final String TIME_FORMAT = "kk:mm:ss";

	/**
	 * If the trigger lies within length hours after hourOfDay on its own day or the day before, it
	 * moves to the end of that interval. For example, 23:30 or 02:00 with start 23:00:00 and
	 * length 8 moves to 07:00 the next morning.
	 */
	public static long getPlantTriggerTime(long triggerTimeMilliSecond, String hourOfDay, int length) {
		long hour_ofday_millisecond = 0;

		SimpleDateFormat sdf = new SimpleDateFormat(DAY_FORMAT);
		Date date = new Date(triggerTimeMilliSecond);
		String triggerDay = sdf.format(date);
		UserSystemBase.LogD(" the trigger date String is " + triggerDay);
		String complete_hourOfDay_string = triggerDay + hourOfDay;
		UserSystemBase.LogD(" the complet startTimeString  is " + complete_hourOfDay_string);
		hour_ofday_millisecond = time2milliSecond(complete_hourOfDay_string);
		// a trigger before the start on its own day may still lie in the interval begun the day before
		if (triggerTimeMilliSecond < hour_ofday_millisecond) {
			hour_ofday_millisecond -= 24 * 60 * 60 * 1000;
		}
		// Example: with start 23:00:00 and length 8, a 22:00 trigger is earlier than today's
		// start, so the start moves to 23:00 yesterday and the end to 07:00 today. The trigger is
		// after that end, so it stays as it is.
		long hour_ofday_end_time_milliSecond = hour_ofday_millisecond + length * 60 * 60 * 1000;

		// a trigger inside the invalid interval is moved to the interval's end
		if ((triggerTimeMilliSecond >= hour_ofday_millisecond)
				&& (triggerTimeMilliSecond <= hour_ofday_end_time_milliSecond)) {
			triggerTimeMilliSecond = hour_ofday_end_time_milliSecond;
		}

		return triggerTimeMilliSecond;
	}

	/**
	 * Parses a full "yyyy-MM-dd kk:mm:ss" string. If parsing fails, it prints the trace and
	 * returns 0.
	 */
	public static long time2milliSecond(String completeTime) {
		long completeMilliSecond = 0;

		SimpleDateFormat parsedf = new SimpleDateFormat(DAY_FORMAT + TIME_FORMAT);
		try {
			completeMilliSecond = parsedf.parse(completeTime).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return completeMilliSecond;
	}

	public static long time2milliSecond(String time, IntervalTriggerType intervalTriggerType) {
		UserSystemBase.LogD("time2milliSecond time is  " + time);
		long currentMilliSecond = System.currentTimeMillis();
		long triggerMilliSecond = 0;
		Date date = new Date();
		SimpleDateFormat df = new SimpleDateFormat(DAY_FORMAT);
		SimpleDateFormat parsedf = new SimpleDateFormat(DAY_FORMAT + TIME_FORMAT);
		try {
			triggerMilliSecond = parsedf.parse(df.format(date) + time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		UserSystemBase.LogD("the currentmilliSecond is " + currentMilliSecond + " the triggerSecond is  "
				+ triggerMilliSecond);
		// A time equal to now counts as past. Example: at 10:00, "08:00:00" becomes 08:00 tomorrow
		// for kIntervalDay, or 08:00 seven days later for kIntervalWeek, while "12:00:00" stays
		// today.
		if (currentMilliSecond < triggerMilliSecond) {
			UserSystemBase.LogD("the trigger time is not past");
		} else {
			if (intervalTriggerType == IntervalTriggerType.kIntervalDay) {
				UserSystemBase.LogD("the trigger time is  past ,add 24 hour repeat");
				triggerMilliSecond = triggerMilliSecond + 24 * 60 * 60 * 1000;
			} else {
				UserSystemBase.LogD("the trigger time is  past ,add 7 day repeat");
				triggerMilliSecond = triggerMilliSecond + 24 * 60 * 60 * 1000 * 7;
			}
		}

		return triggerMilliSecond;
	}

	/**
	 * Unlike time2milliSecond, this adds seven days whenever weekDayPast is set, whether or not
	 * the hour has already passed today.
	 */
	private static long time2milliSecondWeek(String time, boolean weekDayPast) {
		UserSystemBase.LogD("time2milliSecond time is  " + time);
		long triggerMilliSecond = 0;
		Date date = new Date();
		SimpleDateFormat df = new SimpleDateFormat(DAY_FORMAT);
		SimpleDateFormat parsedf = new SimpleDateFormat(DAY_FORMAT + TIME_FORMAT);
		try {
			triggerMilliSecond = parsedf.parse(df.format(date) + time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (weekDayPast) {
			triggerMilliSecond = triggerMilliSecond + 24 * 60 * 60 * 1000 * 7;
		}

		return triggerMilliSecond;
	}

	public static String millisecond2TimeString(long millisecond) {
		// "HH" prints the first hour after midnight as 00, where "kk" would print 24 on the same date.
		SimpleDateFormat sdf = new SimpleDateFormat(DAY_FORMAT + "HH:mm:ss");
		return sdf.format(new Date(millisecond));
	}

	/**
	 * Weekdays use getDayOfWeek numbering. On the same day, the result is today's time, or a week
	 * later once that time has passed. A later day adds the gap to today's time, and an earlier
	 * day goes a week ahead minus the gap. Example: on Wednesday (3), "1" gives 7 − 2 = 5 days
	 * ahead, next Monday, and "5" gives Friday, 2 days ahead. A non-numeric day is caught and
	 * yields 0.
	 */
	public static long weekDayToMilliSecond(String strHour, String strWeekday) {
		int weekdayToday = getDayOfWeek();
		int dayWeek = Integer.MAX_VALUE;
		int intervalDay = 0;
		long triggerMilliSecond = 0;

		try {
			dayWeek = Integer.parseInt(strWeekday);
			UserSystemBase.LogD(" the given day week is " + dayWeek);
			UserSystemBase.LogD("hte current dayof week is " + weekdayToday);
			if (weekdayToday == dayWeek) {
				UserSystemBase.LogD("weekToday == dayWeek");
				triggerMilliSecond = time2milliSecond(strHour, IntervalTriggerType.kIntervalWeek);
			} else if (weekdayToday < dayWeek) {
				UserSystemBase.LogD("weekToday < dayWeek");
				intervalDay = dayWeek - weekdayToday;
				// The gap is at most 6 days, or 518,400,000 ms, so the int product stays in range.
				triggerMilliSecond = time2milliSecondWeek(strHour, false) + intervalDay * 24 * 60 * 60 * 1000;
			} else {
				UserSystemBase.LogD("weekToday > dayWeek");
				intervalDay = weekdayToday - dayWeek;
				triggerMilliSecond = time2milliSecondWeek(strHour, true) - intervalDay * 24 * 60 * 60 * 1000;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return triggerMilliSecond;
	}

	public static int getDayOfWeek() {
		Calendar c = Calendar.getInstance();
		c.setTime(new Date(System.currentTimeMillis()));
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so this returns 0 for Sunday
		// through 6 for Saturday.
		return c.get(Calendar.DAY_OF_WEEK) - 1;
	}
}
