/*
 * Compound view for the daily recurrence form. When it is built from XML, it inflates
 * set_recurrent_daily_event and attaches the inflated children directly to this LinearLayout.
 */
package com.an.easybudget.ui.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.nerenaapps.easybudget.R;

public class SetRecurrentDailyEvent extends LinearLayout {

    public SetRecurrentDailyEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    private void initLayout() {
        inflate(getContext(), R.layout.set_recurrent_daily_event, this);
    }
}
