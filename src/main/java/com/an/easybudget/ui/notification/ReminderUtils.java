/*
 * Converts between reminder choices and minutes before an event, and turns minute counts into
 * readable text. buildReminderOptions feeds each fixed id and minutes pair through
 * addReminderOption, which drops choices already in the past when an event is being added.
 * toMinutes maps the same ids back to minutes, and describe renders any minute count.
 */
package com.an.easybudget.ui.notification;

import android.content.Context;

import app.settings.AppUtils;

import com.nerenaapps.easybudget.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ReminderUtils {
	/**
	 * Maps only -1 and 1 to 9 except 6, matching the ids used in buildReminderOptions; any other
	 * id throws.
	 */
	public static int toMinutes(int reminderId) throws Exception {
		switch (reminderId) {
			case -1:
				return -1; // off
			case 1:
				return 0; // on time
			case 2:
				return 15; // 15 min before 
			case 3:
				return 30; // 30 min before 
			case 4:
				return 60; // 1 hour before
			case 5:
				return 120; // 2 hours before 
			case 7:
				return 1440; // 1 day before 
			case 8:
				return 10080; // 1 week before
			case 9:
				return 20160; // 2 weeks before
		}

		throw new Exception("Non valid reminder id: " + reminderId);
	}

	public static String describe(Context context, int minutesBefore) {
		if (minutesBefore == -1) {
			return context.getResources().getString(R.string.no_reminder);
		}

		if (minutesBefore == 0) {
			return context.getResources().getString(R.string.remind_at_start_time);
		}

		// Splits the offset greedily into weeks, days, hours and minutes by way of seconds. For
		// example, 1500 minutes is 90000 s, which gives 0 weeks, 1 day (86400 s), 1 hour (3600 s)
		// and 0 minutes, so the text is "1 day 1 hour " followed by the before string. A negative
		// value other than -1 leaves only the before string.
		int seconds = minutesBefore * 60;
		int weeks = 0;
		if (seconds >= 604800) {
			weeks = (int) Math.floor(seconds / 604800);
			seconds -= (weeks * 604800);
		}

		int days = 0;
		if (seconds >= 86400) {
			days = (int) Math.floor(seconds / 86400);
			seconds -= (days * 86400);
		}

		int hours = 0;
		if (seconds >= 3600) {
			hours = (int) Math.floor(seconds / 3600);
			seconds -= (hours * 3600);
		}

		int minutes = 0;
		if (seconds >= 60) {
			minutes = (int) Math.floor(seconds / 60);
		}


		// Units that come to 0 are left out. A count of 1 takes the singular string and larger
		// counts the plural, each followed by a space.
		StringBuilder builder = new StringBuilder();
		builder.setLength(0);
		if (weeks == 1) {
			builder.append(weeks);
			builder.append(" ");
			builder.append(context.getResources().getString(R.string.week));
			builder.append(" ");
		} else if (weeks > 1) {
			builder.append(weeks);
			builder.append(" ");
			builder.append(context.getResources().getString(R.string.weeks));
			builder.append(" ");
		}

		if (days == 1) {
			builder.append(days);
			builder.append(" ");
			builder.append(context.getResources().getString(R.string.day));
			builder.append(" ");
		} else if (days > 1) {
			builder.append(days);
			builder.append(" ");
			builder.append(context.getResources().getString(R.string.days));
			builder.append(" ");
		}

		if (hours == 1) {
			builder.append(hours);
			builder.append(" ");
			builder.append(context.getResources().getString(R.string.hour));
			builder.append(" ");
		} else if (hours > 1) {
			builder.append(hours);
			builder.append(" ");
			builder.append(context.getResources().getString(R.string.hours));
			builder.append(" ");
		}

		if (minutes == 1) {
			builder.append(minutes);
			builder.append(" ");
			builder.append(context.getResources().getString(R.string.minute));
			builder.append(" ");
		} else if (minutes > 1) {
			builder.append(minutes);
			builder.append(" ");
			builder.append(context.getResources().getString(R.string.minutes));
			builder.append(" ");
		}

		builder.append(context.getResources().getString(R.string.before));

		return builder.toString();
	}

	/**
	 * When isAdding is false, every option is kept. When it is true, an option stays only if
	 * startDate minus timeBefore minutes is at or after now; -1 subtracts nothing, so the off
	 * choice stays only while startDate has not passed. For example, with a 10:00 start at 09:50,
	 * the 15-minute choice (09:45) is dropped while on-time (10:00) is kept.
	 */
	public static void addReminderOption(boolean isAdding,
										 ArrayList<ReminderItem> reminders,
										 final int id,
										 int messageId,
										 int timeBefore,
										 Date startDate) {
		boolean isValid = true;
		if (isAdding) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(startDate);
			if (timeBefore != -1) {
				cal.add(Calendar.MINUTE, (timeBefore * -1)); // calc minutes before
			}

			Date now = AppUtils.now();
			isValid = cal.getTime().after(now);
			// Date.after is strict, so a time exactly equal to now is accepted here.
			if (!isValid && now.getTime() == cal.getTime().getTime()) {
				isValid = true;
			}
		}

		if (isValid) {
			String message = AppUtils.getResourceString(messageId);
			reminders.add(new ReminderItem(id, timeBefore, message));
		}
	}

	/**
	 * The list keeps the order of these calls, and each id passed here must map to the same
	 * minutes in toMinutes.
	 */
	public static ArrayList<ReminderItem> buildReminderOptions(boolean isAdding, Date startDate) {
		ArrayList<ReminderItem> reminders = new ArrayList<>();

		int timeBefore = -1; // minutes
		addReminderOption(isAdding, reminders, -1, R.string.no_reminder, timeBefore, startDate);

		timeBefore = 0; // minutes
		addReminderOption(isAdding, reminders, 1, R.string.remind_at_start_time, timeBefore, startDate);

		timeBefore = 15; // minutes
		addReminderOption(isAdding, reminders, 2, R.string.remind_15min_before_start_time, timeBefore, startDate);

		timeBefore = 30; // minutes
		addReminderOption(isAdding, reminders, 3, R.string.remind_30min_before_start_time, timeBefore, startDate);

		timeBefore = 60; // minutes
		addReminderOption(isAdding, reminders, 4, R.string.remind_1hour_before_start_time, timeBefore, startDate);

		timeBefore = 120; // minutes
		addReminderOption(isAdding, reminders, 5, R.string.remind_2hours_before_start_time, timeBefore, startDate);

		timeBefore = 1440; // minutes
		addReminderOption(isAdding, reminders, 7, R.string.remind_1_day_before_start_time, timeBefore, startDate);

		timeBefore = 10080; // minutes
		addReminderOption(isAdding, reminders, 8, R.string.remind_1_week_before_start_time, timeBefore, startDate);

		timeBefore = 20160; // minutes
		addReminderOption(isAdding, reminders, 9, R.string.remind_2_weeks_before_start_time, timeBefore, startDate);

		return reminders;
	}
}
