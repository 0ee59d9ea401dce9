/*
 * Validates a start and end date read from a PeriodSource, then either adds a new custom period or
 * updates the one the source already holds, through BudgetService. save() runs validation first,
 * so no period with a missing or reversed range reaches the service. Outcomes come back as a
 * SlotCounter instead of an exception: SlotCounter(0) once the service call returns, or a code or
 * message paired with 2 on failure.
 */
package app.event.create;

import android.util.Log;

import app.error.CodedException;
import app.model.slot.SlotCounter;
import app.model.source.PeriodSource;
import app.events.BudgetService;
import app.holder.PeriodHolder;
import app.holder.PeriodWrapper;

import com.an.easybudget.sl.dto.VCustomPeriod;
import com.nerenaapps.easybudget.R;

public class CustomPeriodSaver {
    /**
     * Read on every call rather than copied, so the dates and the existing period are the ones the
     * source holds when save() runs.
     */
    private final PeriodSource periodSource;
    private final BudgetService bus;

    public CustomPeriodSaver(PeriodSource periodSource, BudgetService bus) {
        this.periodSource = periodSource;
        this.bus = bus;
    }

    private SlotCounter createPeriod() throws Exception {
        VCustomPeriod period = new VCustomPeriod();
        period.setPk_key(null);
        period.setStartDate(periodSource.getStartDate());
        period.setToDate(periodSource.getEndDate());
        bus.addCustomPeriod(new PeriodHolder(period));
        return new SlotCounter(0);
    }

    private SlotCounter savePeriod() {
        try {
            validatePeriod();

            // The choice rests only on whether the source holds a custom period: null creates a
            // period, anything else updates using that period's key.
            if(periodSource.getCustomPeriod() == null) {
                return createPeriod();
            } else {
                return updatePeriod();
            }
        } catch (CodedException ex) {
            Log.getStackTraceString(ex);
            return new SlotCounter(ex.getCode(), 2);
        } catch (Exception e) {
            Log.getStackTraceString(e);
            return new SlotCounter(e.getMessage(), 2);
        }
    }

    private SlotCounter updatePeriod() throws Exception {
        VCustomPeriod period = new VCustomPeriod();
        period.setPk_key(periodSource.getCustomPeriod().getPk_key());
        period.setStartDate(periodSource.getStartDate());
        period.setToDate(periodSource.getEndDate());
        bus.updateCustomPeriod(new PeriodWrapper(period));
        return new SlotCounter(0);
    }


    /**
     * Rejects a missing date, or a range whose getStartDate() falls after getEndDate(). Equal
     * dates pass because after() is strict.
     */
    private void validatePeriod() throws CodedException {

        // Start is checked before end, so when both dates are missing only the start-date code is
        // reported.
        if(periodSource.getStartDate() == null) {
            throw new CodedException(R.string.start_date_is_not_set);
        }
        if(periodSource.getEndDate() == null) {
            throw new CodedException(R.string.to_date_is_not_set);
        }
        if(periodSource.getStartDate().after(periodSource.getEndDate())) {
            throw new CodedException(R.string.to_date_cannot_be_before_start_date);
        }

    }

    public SlotCounter save() {
        return savePeriod();
    }
}
