/*
 * Compound view for the single-event form. The XML constructor inflates set_single_event with this
 * LinearLayout as parent, so the inflated children attach here.
 */
package com.an.easybudget.ui.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.nerenaapps.easybudget.R;

public class SetSingleEvent extends LinearLayout {

    public SetSingleEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    private void initLayout() {
        inflate(getContext(), R.layout.set_single_event, this);
    }
}
