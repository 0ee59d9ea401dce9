/*
 * Extends the base event for weekly repeats with a weekdays string, an integer frequency and a
 * forever flag.
 */
package com.an.easybudget.sl.dto;

import java.io.Serializable;

public class VRecurrentWeekEvent extends VBaseEvent implements Serializable, Cloneable {

    private String mWeekdays;

    /**
     * Is 0 until setFrequency is called, and no range check is done.
     */
    private int mFrequency;

    private boolean mIsForever;


    public int getFrequency() {
        return mFrequency;
    }

    public String getWeekdays() {
        return mWeekdays;
    }

    public boolean isForever() {
        return mIsForever;
    }


    public void setFrequency(int frequency) {
        mFrequency = frequency;
    }

    public void setIsForever(boolean isForever) {
        mIsForever = isForever;
    }

    public void setWeekdays(String weekdays) {
        mWeekdays = weekdays;
    }
}
