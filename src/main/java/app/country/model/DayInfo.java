/*
 * Holds a date, read through getDate, and a selected flag starting false.
 */
package app.country.model;

import java.util.Date;

public class DayInfo {

    public Date getDate() {
        return date;
    }

    private Date date;

    protected boolean selected = false;
}
