package app.holder;

import com.an.easybudget.sl.dto.VRecurrentDateEvent;

/**
 * Holds two recurrent date events and a count, all fixed at construction. Nothing checks them for
 * null or for consistency with each other.
 */
public class RecurrentDateTriple {
  private final VRecurrentDateEvent firstEvent;
  private final int count;
  private final VRecurrentDateEvent secondEvent;
  public RecurrentDateTriple(VRecurrentDateEvent first, int count, VRecurrentDateEvent second) {
    this.firstEvent = first;
    this.count = count;
    this.secondEvent = second;
  }
  public VRecurrentDateEvent getFirstEvent() {
    return this.firstEvent;
  }
  public VRecurrentDateEvent getSecondEvent() {
    return this.secondEvent;
  }
  public int getCount() {
    return this.count;
  }
}
