package app.model.source;

import com.an.easybudget.common.enums.EventType;
import com.an.easybudget.sl.dto.VBaseEvent;
import com.an.easybudget.sl.dto.VItemCategory;

import java.util.Date;

/**
 * Adds recurrence, reminder, event type and state flags to the EventSummary members. The
 * interfaces are unrelated, so implementing one does not satisfy the other.
 */
public interface EventRecord {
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

    boolean isChecked3();

    boolean isForever();

    boolean isLocked();

    boolean isSynced();
}
