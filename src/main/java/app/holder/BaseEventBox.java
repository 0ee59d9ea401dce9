/*
 * Holds one VBaseEvent reference, fixed by the constructor and returned as given by getEvent.
 */
package app.holder;

import com.an.easybudget.sl.dto.VBaseEvent;

public class BaseEventBox {
  private final VBaseEvent event;
  public BaseEventBox(VBaseEvent event) {
    this.event = event;
  }
  public VBaseEvent getEvent() {
    return this.event;
  }
}
