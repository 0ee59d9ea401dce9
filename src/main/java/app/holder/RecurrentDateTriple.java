package app.holder;

import com.an.easybudget.sl.dto.VRecurrentDateEvent;

/**
 * Holds two recurrent date events and the reminder id to keep, all fixed at construction. Nothing checks them for
 * null or for consistency with each other.
 */
public class RecurrentDateTriple {
  private final VRecurrentDateEvent firstEvent;
  private final int keptReminderId;
  private final VRecurrentDateEvent secondEvent;
  public RecurrentDateTriple(VRecurrentDateEvent first, int keptReminderId, VRecurrentDateEvent second) {
    this.firstEvent = first;
    this.keptReminderId = keptReminderId;
    this.secondEvent = second;
  }
  public VRecurrentDateEvent getFirstEvent() {
    return this.firstEvent;
  }
  public VRecurrentDateEvent getSecondEvent() {
    return this.secondEvent;
  }
  public int getKeptReminderId() {
    return this.keptReminderId;
  }
}
