/*
 * Keeps a single VBaseEvent in a final field; getEvent returns that same reference.
 */
package app.holder;

import com.an.easybudget.sl.dto.VBaseEvent;

public class BaseEventHolder {
  private final VBaseEvent event;
  public BaseEventHolder(VBaseEvent event) {
    this.event = event;
  }
  public VBaseEvent getEvent() {
    return event;
  }
}
