/*
 * Names a budget item type by key and title, with a nested Type value of Expense, Income or
 * Saving. toString returns the title.
 */
package com.an.easybudget.sl.dto;

import java.io.Serializable;

public class VItemType implements Serializable {

    private String mPk_key;
    private Type mType;
    private String mTitle;


    public VItemType() {
    }


    public String getPk_key() {
        return mPk_key;
    }

    public String getTitle() {
        return mTitle;
    }

    public Type getType() {
        return mType;
    }


    public void setPk_key(String pk_key) {
        mPk_key = pk_key;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setType(Type type) {
        mType = type;
    }


    public String toString() {
        return mTitle;
    }


    /**
     * Leaves mType null; call setType to set it.
     */
    public VItemType(String pk_key, String title) {
        mPk_key = pk_key;
        mTitle = title;
    }


    public enum Type {
        Expense, Income, Saving
    }
}
