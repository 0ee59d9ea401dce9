/*
 * Pairs a start and an end Date, both stored as given; nothing checks their order or nulls.
 */
package app.holder;

import java.util.Date;

public class DateInterval {
  private final Date start;
  private final Date end;
  public DateInterval(Date start, Date end) {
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
