/*
 * Holds one VRecurrentDateEvent in a final field; getEvent returns the reference given to the
 * constructor.
 */
package app.holder;

import com.an.easybudget.sl.dto.VRecurrentDateEvent;

public class RecurrentDateHolder {
  private final VRecurrentDateEvent event;
  public RecurrentDateHolder(VRecurrentDateEvent event) {
    this.event = event;
  }
  public VRecurrentDateEvent getEvent() {
    return this.event;
  }
}
