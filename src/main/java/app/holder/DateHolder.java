/*
 * Keeps one Date reference as passed in; getDate returns that same object.
 */
package app.holder;

import java.util.Date;

public class DateHolder {
  private final Date date;
  public DateHolder(Date date) {
    this.date = date;
  }
  public Date getDate() {
    return this.date;
  }
}
