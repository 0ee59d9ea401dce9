/*
 * Wraps the VCustomPeriod given to the constructor and returns that reference from getPeriod.
 */
package app.holder;

import com.an.easybudget.sl.dto.VCustomPeriod;

public class PeriodWrapper {
  private VCustomPeriod period;
  public PeriodWrapper(VCustomPeriod period) {
    this.period = period;
  }
  public VCustomPeriod getPeriod() {
    return period;
  }
}
