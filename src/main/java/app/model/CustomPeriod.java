/*
 * Mutable bean for a user-defined date span: a key plus a start date and an end date, all null
 * until set. Nothing here checks that the start comes before the end.
 */
package app.model;

import java.util.Date;

public class CustomPeriod {
    private String key;
    private Date startDate;
    private Date toDate;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getToDate() {
        return toDate;
    }

    public void setToDate(Date toDate) {
        this.toDate = toDate;
    }
}
