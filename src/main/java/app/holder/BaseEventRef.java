/*
 * Refers to one VBaseEvent set at construction; null is accepted and returned as is.
 */
package app.holder;

import com.an.easybudget.sl.dto.VBaseEvent;

public class BaseEventRef {
  private final VBaseEvent event;
  public BaseEventRef(VBaseEvent event) {
    this.event = event;
  }
  public VBaseEvent getEvent() {
    return this.event;
  }
}
