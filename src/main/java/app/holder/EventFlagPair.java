/*
 * Pairs one VBaseEvent with a boolean flag, both fixed at construction and returned unchanged by
 * their getters.
 */
package app.holder;

import com.an.easybudget.sl.dto.VBaseEvent;

public class EventFlagPair {
  private final VBaseEvent event;
  private final boolean flag;
  public EventFlagPair(VBaseEvent event, boolean flag) {
    this.event = event;
    this.flag = flag;
  }
  public VBaseEvent getEvent() {
    return this.event;
  }
  public boolean getFlag() {
    return this.flag;
  }
}
