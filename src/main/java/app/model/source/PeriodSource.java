/*
 * Supplies a date range and its custom period.
 */
package app.model.source;

import com.an.easybudget.sl.dto.VCustomPeriod;

import java.util.Date;

public interface PeriodSource {
    Date getStartDate();

    Date getEndDate();

    VCustomPeriod getCustomPeriod();
}
