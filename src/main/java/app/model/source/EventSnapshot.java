/*
 * Read-only view of an event: its content, start and end as both Date and milliseconds, reminder
 * minutes, series fields and weekday flags. It declares the same getters as EventRecord, yet the
 * two are separate types, so implementing one does not satisfy the other.
 */
package app.model.source;

import com.an.easybudget.common.enums.EventType;
import com.an.easybudget.sl.dto.VBaseEvent;
import com.an.easybudget.sl.dto.VItemCategory;

import java.util.Date;

public interface EventSnapshot {
    boolean isWednesday();

    int getDay();

    boolean isFriday();

    int getWeekFrequency();

    VItemCategory getCategory();

    String getDescription();

    String getTitle();

    String getAssociator();

    EventType getEventType();

    double getAmount();

    Date getStartDate();

    VBaseEvent getBaseEvent();

    Date getEndDate();

    int getReminderMinutes();

    long getEndTime();

    String getParentKey();

    boolean isTemplate();

    long getStartTime();

    boolean isMonday();

    boolean isSaturday();

    int getMonth();

    boolean isSunday();

    boolean isForever();

    boolean isTuesday();

    boolean isThursday();
}
