package app.model.source;

import com.an.easybudget.sl.dto.VBaseEvent;
import com.an.easybudget.sl.dto.VItemCategory;

import java.util.Date;

/**
 * Event fields without recurrence, reminder or state flags. Start and end are offered both as Date
 * and as milliseconds.
 */
public interface EventSummary {
    VItemCategory getCategory();

    String getName();

    String getNote();

    String getDescription();

    double getAmount();

    Date getDate();

    VBaseEvent getBaseEvent();

    Date getEndDate();

    int getRepeatCount();

    long getStartMillis();

    String getSubtitle();

    boolean isActive();

    long getEndMillis();
}
