/*
 * Pairs an event with an item count and a total amount. It stores what it is given and computes
 * nothing itself, so the caller must supply both the count and the sum.
 */
package com.an.easybudget.sl.dto;

import java.io.Serializable;

public class VTotalBaseEvent implements Serializable, Cloneable {
    private int mNrOfItems;
    private VBaseEvent mEvent;
    private double mTotalAmount;


    /**
     * Leaves the event null and both numbers at 0.
     */
    public VTotalBaseEvent() {
    }


    public VBaseEvent getEvent() {
        return mEvent;
    }

    public int getNrOfItems() {
        return mNrOfItems;
    }

    public double getTotalAmount() {
        return mTotalAmount;
    }


    public void setEvent(VBaseEvent event) {
        mEvent = event;
    }

    public void setNrOfItems(int nrOfItems) {
        mNrOfItems = nrOfItems;
    }

    public void setTotalAmount(double totalAmount) {
        mTotalAmount = totalAmount;
    }


    /**
     * The event is kept by reference, so later changes to it show through here.
     */
    public VTotalBaseEvent(VBaseEvent event, int nrOfItems, double totalAmount) {
        mEvent = event;
        mNrOfItems = nrOfItems;
        mTotalAmount = totalAmount;
    }

}
