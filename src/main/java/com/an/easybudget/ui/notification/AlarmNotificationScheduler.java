package com.an.easybudget.ui.notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import app.holder.IntHolder;
import app.events.BudgetService;
import app.events.BudgetServiceFactory;
import app.settings.AppUtils;
import app.calendar.view2.EventHelper;
import app.mapper.DtoMapper;
import app.ui.calendar.AdvancedEventFragment;
import app.model.ActualEvent;

import com.an.easybudget.sl.dto.VBaseEvent;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Schedules reminders through AlarmManager; each alarm fires NotificationBroadcastReceiver, which
 * queues NotificationService.
 */
public class AlarmNotificationScheduler implements NotificationScheduler {

	private Context context;

	public AlarmNotificationScheduler(Context context) {
		this.context = context;
	}

	/**
	 * Create a pending intent for the broadcast receiver.
	 */
	private PendingIntent createPendingIntent(VBaseEvent event, int notificationId) {
		Intent notifyIntent = new Intent(context, NotificationBroadcastReceiver.class);
		notifyIntent.putExtra("EVENT_ID", event.getPk_key());
		notifyIntent.putExtra("NOTIFICATION_ID", notificationId);
		notifyIntent.putExtra("FRAGMENT_NAME", AdvancedEventFragment.class.getSimpleName());

		// Extras are not compared when matching PendingIntents, so the request code
		// (notificationId) is all that tells alarms apart. Cancelling relies on building the same
		// intent again.
		return PendingIntent
				.getBroadcast(context, notificationId, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Returns whether the given date is not after the end of the event.
	 */
	private boolean isWithinEnd(Date date, ActualEvent event) {
		Date endDateOfEvent = null;
		if (event.getToDate() != null) {
			// The end is the event's end date joined with its end time; with no end date the event
			// never ends.
			endDateOfEvent = EventHelper.combineDateAndTime(event.getToDate(), event.getToTime());
		}

		// The end is inclusive: an alarm set exactly at the end time is still scheduled.
		return (endDateOfEvent == null ||
				date.before(endDateOfEvent) ||
				date.equals(endDateOfEvent));
	}

	private VBaseEvent buildEvent(ActualEvent event) {
		VBaseEvent dbEvent = EventHelper.toDtoEvent(event);
		DtoMapper.readEvent(event, dbEvent);

		return dbEvent;
	}

	private void setAlarm(int notificationId, Date calendarDate, PendingIntent pendingIntent) {
		AlarmManager alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
		if (alarmManager == null) {
			throw new RuntimeException("AlarmManager could not be initialized");
		}

		Log.e("Notification", "Setting alarm date: " + calendarDate + ". Notification id: " + notificationId);
		// From API 21 the alarm is exact; below that, set() is used, which from API 19 lets the
		// system defer delivery.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendarDate.getTime(), pendingIntent);
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, calendarDate.getTime(), pendingIntent);
		}
	}

	@Override
	public int getLastId() throws Exception {
		BudgetService budgetService = BudgetServiceFactory.createServiceWithNotifier(this);
		return budgetService.getLastNotificationId();
	}

	/**
	 * Cancels the notification and the pending alarm intent.
	 */
	@Override
	public void cancel(int notificationId, ActualEvent event) {
		// The shown notification is removed first, even when no alarm is pending.
		cancelNotification(notificationId);

		VBaseEvent dbEvent = buildEvent(event);

        /*
         * Cancel a pending intent. Can only cancel intent like this if the wrapped
         * Intent uri and type is equal the pending intent to be canceled
         */
		PendingIntent pendingIntent = createPendingIntent(dbEvent, notificationId);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (alarmManager == null) {
			throw new RuntimeException("AlarmManager could not be initialized");
		}

		alarmManager.cancel(pendingIntent);
		// Also cancels the PendingIntent itself, so a later getBroadcast with the same request
		// code makes a fresh one.
		pendingIntent.cancel();
	}

	@Override
	public int getNextId() throws Exception {
		int lastId = getLastId();
		// -1 means no id yet; the first id is the current time formatted as MMddHHmm and parsed
		// as an int (with the year, yyMMddHHmm, it no longer fits an int from 2022 on).
		if (lastId == -1) {
			Date now = AppUtils.now();

			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMddHHmm");
			String dateTime = simpleDateFormat.format(now);

			lastId = Integer.parseInt(dateTime);

			setLastId(lastId);
			return lastId;
		}

		// Otherwise the id grows by one and is stored as the last id before it is returned.
		int notificationId = lastId + 1;
		setLastId(notificationId);
		return notificationId;
	}

	@Override
	public void setLastId(int notificationId) throws Exception {
		BudgetService budgetService = BudgetServiceFactory.createServiceWithNotifier(this);
		budgetService.setLastNotificationId(new IntHolder(notificationId));
	}

	/**
	 * Schedules a notification alarm.
	 */
	@Override
	public void schedule(ActualEvent event, int notificationId, Date calendarDate) {
		VBaseEvent dbEvent = buildEvent(event);
		PendingIntent pendingIntent = createPendingIntent(dbEvent, notificationId);

		// Do not schedule after the end of the event.
		if (!isWithinEnd(calendarDate, event)) {
			return ;
		}

		setAlarm(notificationId, calendarDate, pendingIntent);
	}

	/**
	 * Cancel an existing notification.
	 */
	public void cancelNotification(int notificationId) {
		NotificationManager nManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		if (nManager == null) {
			throw new RuntimeException("NotificationManager could not be initialized");
		}

		// Cancelling an id that is not shown has no effect.
		nManager.cancel(notificationId);
	}
}
