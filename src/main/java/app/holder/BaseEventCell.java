/*
 * Carries one VBaseEvent, stored once at construction and handed back unchanged by the getter.
 */
package app.holder;

import com.an.easybudget.sl.dto.VBaseEvent;

public class BaseEventCell {
  private final VBaseEvent event;
  public BaseEventCell(VBaseEvent event) {
    this.event = event;
  }
  public VBaseEvent getEvent() {
    return event;
  }
}
