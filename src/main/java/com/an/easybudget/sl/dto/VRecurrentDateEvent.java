/*
 * Extends the base event with recurrence data: an iteration string, a month number, a day number
 * and a forever flag.
 */
package com.an.easybudget.sl.dto;

import java.io.Serializable;

public class VRecurrentDateEvent extends VBaseEvent implements Serializable, Cloneable {

    private String mIteration;

    /**
     * Month and day are stored as given, with no range check, and both stay 0 until set.
     */
    private int mMonth;
    private int mDay;

    /**
     * Starts false.
     */
    private boolean mIsForever;


    public int getDay() {
        return mDay;
    }

    public String getIteration() {
        return mIteration;
    }

    public int getMonth() {
        return mMonth;
    }

    public boolean isForever() {
        return mIsForever;
    }


    public void setDay(int day) {
        mDay = day;
    }

    public void setIsForever(boolean isForever) {
        mIsForever = isForever;
    }

    public void setIteration(String iteration) {
        mIteration = iteration;
    }

    public void setMonth(int month) {
        mMonth = month;
    }
}
