/*
 * Stores start and end Dates as given; the constructor does not compare or validate them.
 */
package app.holder;

import java.util.Date;

public class DateSpan {
  private final Date start;
  private final Date end;
  public DateSpan(Date start, Date end) {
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
