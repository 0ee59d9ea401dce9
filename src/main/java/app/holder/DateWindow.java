/*
 * Keeps a start and end Date fixed at construction, without checking that start precedes end.
 */
package app.holder;

import java.util.Date;

public class DateWindow {
  private final Date start;
  private final Date end;
  public DateWindow(Date start, Date end) {
    this.start = start;
    this.end = end;
  }
  public Date getStart() {
    return this.start;
  }
  public Date getEnd() {
    return this.end;
  }
}
