/*
 * Holds one VRecurrentWeekEvent in a final field; getEvent returns the reference given to the
 * constructor.
 */
package app.holder;

import com.an.easybudget.sl.dto.VRecurrentWeekEvent;

public class RecurrentWeekHolder {
  private final VRecurrentWeekEvent event;
  public RecurrentWeekHolder(VRecurrentWeekEvent event) {
    this.event = event;
  }
  public VRecurrentWeekEvent getEvent() {
    return this.event;
  }
}
