/*
 * Contract for notification ids and alarms. getNextId draws a fresh id and persists it through
 * setLastId; schedule arms an event's alarm and cancel drops it.
 */
package com.an.easybudget.ui.notification;

import java.util.Date;

import app.model.ActualEvent;

public interface NotificationScheduler {
	public int getLastId() throws Exception;
	void cancel(int notificationId, ActualEvent event);
	int getNextId() throws Exception;
	void setLastId(int id) throws Exception;
	void schedule(ActualEvent event, int nextNotificationId, Date calendarDate);
}
