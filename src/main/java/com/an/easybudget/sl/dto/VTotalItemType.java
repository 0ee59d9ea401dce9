/*
 * Holds one summary row for an item type: its key, type, title, total amount and number of items,
 * as a serializable bean with getters, setters and two constructors. toString returns only the
 * title, so anything that renders the object through toString shows the title.
 */
package com.an.easybudget.sl.dto;

import java.io.Serializable;

public class VTotalItemType implements Serializable {

    private String mPk_key;

    private VItemType.Type mType;

    private String mTitle;

    private double mTotalAmount;

    private int mTotalNrOfItems;


    public String getPk_key() {
        return mPk_key;
    }

    public String getTitle() {
        return mTitle;
    }

    public double getTotalAmount() {
        return mTotalAmount;
    }

    public int getTotalNrOfItems() {
        return mTotalNrOfItems;
    }

    public VItemType.Type getType() {
        return mType;
    }

    public void setPk_key(String pk_key) {
        this.mPk_key = pk_key;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setTotalAmount(double totalAmount) {
        this.mTotalAmount = totalAmount;
    }

    public void setTotalNrOfItems(int totalNrOfItems) {
        this.mTotalNrOfItems = totalNrOfItems;
    }

    public void setType(VItemType.Type type) {
        this.mType = type;
    }

    @Override
    public String toString() {
        return mTitle;
    }


    /**
     * Sets all five fields in one call. The empty constructor below leaves key, type and title
     * null and the amount and count at zero until the setters fill them.
     */
    public VTotalItemType(String pk_key, VItemType.Type type, String title, double totalAmount, int totalNrOfItems)
    {
        this.mPk_key = pk_key;
        this.mType = type;
        this.mTitle = title;
        this.mTotalAmount = totalAmount;
        this.mTotalNrOfItems = totalNrOfItems;
    }

    public VTotalItemType()
    {

    }
}
