/*
 * Holds the VCustomPeriod reference passed to the constructor; getPeriod returns that reference.
 */
package app.holder;

import com.an.easybudget.sl.dto.VCustomPeriod;

public class PeriodHolder {
  private VCustomPeriod period;
  public PeriodHolder(VCustomPeriod period) {
    this.period = period;
  }
  public VCustomPeriod getPeriod() {
    return period;
  }
}
