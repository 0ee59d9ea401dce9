/*
 * Describes a budget category: a key, whether it is an expense, income or saving, a title, and an
 * associator string. toString returns the title, so lists that print objects show the title, and
 * compareTo sorts by title, ignoring case.
 */
package com.an.easybudget.sl.dto;

import java.io.Serializable;

public class VItemCategory implements Serializable, Comparable<VItemCategory> {


    private String mPk_key;
    private VItemType.Type mType;
    private String mTitle;
    private String mAssociator;


    /**
     * Leaves every field null, for code that fills them through the setters.
     */
    public VItemCategory() {
    }


    public String getAssociator() {
        return mAssociator;
    }

    public String getPk_key() {
        return mPk_key;
    }

    public String getTitle() {
        return mTitle;
    }

    public VItemType.Type getType() {
        return mType;
    }


    public void setAssociator(String associator) {
        mAssociator = associator;
    }

    public void setPk_key(String pk_key) {
        mPk_key = pk_key;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setType(VItemType.Type type) {
        mType = type;
    }


    public String toString() {
        return mTitle;
    }


    public VItemCategory(String pk_key, VItemType.Type type, String title, String associator) {
        mPk_key = pk_key;
        mType = type;
        mTitle = title;
        mAssociator = associator;
    }

    @Override
    public int compareTo(VItemCategory o) {
        // A null title on either side throws NullPointerException.
        return this.getTitle().compareToIgnoreCase(o.getTitle());
    }
}
