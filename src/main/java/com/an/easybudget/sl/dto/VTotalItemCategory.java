/*
 * Pairs a category with an item count and a total amount, filled through the constructor or the
 * setters. clone makes a shallow copy: the copy gets its own count and total but shares the same
 * VItemCategory object.
 */
package com.an.easybudget.sl.dto;

import java.io.Serializable;

public class VTotalItemCategory  implements Serializable, Cloneable {

    private int mNrOfItems;
    private VItemCategory mItemCategory;
    private double mTotalAmount;


    /**
     * Leaves the category null and both numbers at 0.
     */
    public VTotalItemCategory() {
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();

    }


    public VItemCategory getItemCategory() {
        return mItemCategory;
    }

    public int getNrOfItems() {
        return mNrOfItems;
    }

    public double getTotalAmount() {
        return mTotalAmount;
    }


    public void setItemCategory(VItemCategory itemCategory) {
        mItemCategory = itemCategory;
    }

    public void setNrOfItems(int nrOfItems) {
        mNrOfItems = nrOfItems;
    }

    public void setTotalAmount(double totalAmount) {
        mTotalAmount = totalAmount;
    }


    /**
     * Stores the values exactly as given, with no check.
     */
    public VTotalItemCategory(VItemCategory itemCategory, int nrOfItems, double totalAmount) {
        mItemCategory = itemCategory;
        mNrOfItems = nrOfItems;
        mTotalAmount = totalAmount;
    }

}
