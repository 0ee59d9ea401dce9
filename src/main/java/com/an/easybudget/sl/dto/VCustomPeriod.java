/*
 * Holds a keyed date range with a start date and an end date.
 */
package com.an.easybudget.sl.dto;

import java.io.Serializable;
import java.util.Date;

public class VCustomPeriod implements Serializable, Cloneable {

    private String pk_key;
    /**
     * Dates are stored as given, so changing the passed Date object later changes this period too.
     */
    private Date startDate;
    private Date toDate;


    public String getPk_key() {
        return pk_key;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getToDate() {
        return toDate;
    }


    public void setPk_key(String pk_key) {
        this.pk_key = pk_key;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setToDate(Date toDate) {
        this.toDate = toDate;
    }
}
