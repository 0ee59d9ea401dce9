/*
 * Extends the base event with one extra flag, hidden, which starts false.
 */
package com.an.easybudget.sl.dto;

import java.io.Serializable;

public class VSingleEvent extends VBaseEvent
        implements Serializable, Cloneable {

    private boolean mIsHidden;


    public boolean isHidden() {
        return mIsHidden;
    }

    public void setIsHidden(boolean isHidden) {
        mIsHidden = isHidden;
    }
}
