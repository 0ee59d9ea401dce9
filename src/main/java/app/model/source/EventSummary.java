package app.model.source;

import com.an.easybudget.sl.dto.VBaseEvent;
import com.an.easybudget.sl.dto.VItemCategory;

import java.util.Date;

/**
 * Event fields without series fields or weekday flags. Start and end are offered both as Date
 * and as milliseconds.
 */
public interface EventSummary {
    VItemCategory getCategory();

    String getDescription();

    String getTitle();

    String getAssociator();

    double getAmount();

    Date getStartDate();

    VBaseEvent getBaseEvent();

    Date getEndDate();

    int getReminderMinutes();

    long getEndTime();

    String getParentKey();

    boolean isTemplate();

    long getStartTime();
}
