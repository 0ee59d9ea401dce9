/*
 * Wraps one VSingleEvent set at construction; getEvent returns it as given, null included.
 */
package app.holder;

import com.an.easybudget.sl.dto.VSingleEvent;

public class SingleEventHolder {
  private final VSingleEvent event;
  public SingleEventHolder(VSingleEvent event) {
    this.event = event;
  }
  public VSingleEvent getEvent() {
    return this.event;
  }
}
