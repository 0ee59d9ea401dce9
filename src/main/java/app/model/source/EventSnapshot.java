package app.model.source;

import com.an.easybudget.common.enums.EventType;
import com.an.easybudget.sl.dto.VBaseEvent;
import com.an.easybudget.sl.dto.VItemCategory;

import java.util.Date;

/**
 * Declares the same methods as EventRecord without extending it. A type must implement each
 * interface explicitly to be usable as both.
 */
public interface EventSnapshot {
    boolean isRecurring();

    int getRepeatType();

    boolean isReminderEnabled();

    int getReminderDays();

    VItemCategory getCategory();

    String getName();

    String getNote();

    String getDescription();

    EventType getEventType();

    double getAmount();

    Date getDate();

    VBaseEvent getBaseEvent();

    Date getEndDate();

    int getRepeatCount();

    long getStartMillis();

    String getSubtitle();

    boolean isActive();

    long getEndMillis();

    boolean isDeleted();

    boolean isFavorite();

    int getPriority();

    boolean isChecked2();

    boolean isForever();

    boolean isLocked();

    boolean isSynced();
}
