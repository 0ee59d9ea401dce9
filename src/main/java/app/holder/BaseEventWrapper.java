/*
 * Wraps one VBaseEvent in a final field that getEvent returns without change.
 */
package app.holder;

import com.an.easybudget.sl.dto.VBaseEvent;

public class BaseEventWrapper {
  private final VBaseEvent event;
  public BaseEventWrapper(VBaseEvent event) {
    this.event = event;
  }
  public VBaseEvent getEvent() {
    return this.event;
  }
}
