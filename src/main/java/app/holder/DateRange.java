/*
 * Holds a start and an end Date as passed, with no ordering or null checks.
 */
package app.holder;

import java.util.Date;

public class DateRange {
  private final Date start;
  private final Date end;
  public DateRange(Date start, Date end) {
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
