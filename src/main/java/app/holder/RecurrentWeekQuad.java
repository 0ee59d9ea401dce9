package app.holder;

import com.an.easybudget.sl.dto.VRecurrentWeekEvent;

/**
 * Groups two recurrent week events with a text and a count, all stored as given. The constructor
 * does no null or range checks.
 */
public class RecurrentWeekQuad {
  private final VRecurrentWeekEvent firstEvent;
  private final String text;
  private final int count;
  private final VRecurrentWeekEvent secondEvent;
  public RecurrentWeekQuad(VRecurrentWeekEvent first, String text, int count, VRecurrentWeekEvent second) {
    this.firstEvent = first;
    this.text = text;
    this.count = count;
    this.secondEvent = second;
  }
  public VRecurrentWeekEvent getFirstEvent() {
    return this.firstEvent;
  }
  public String getText() {
    return this.text;
  }
  public VRecurrentWeekEvent getSecondEvent() {
    return this.secondEvent;
  }
  public int getCount() {
    return this.count;
  }
}
