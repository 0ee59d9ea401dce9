/*
 * Compound view for the weekly recurrence form. Built from XML, it inflates
 * set_recurrent_weekly_event straight into this LinearLayout as its children.
 */
package com.an.easybudget.ui.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.nerenaapps.easybudget.R;

public class SetRecurrentWeeklyEvent extends LinearLayout {

	public SetRecurrentWeeklyEvent(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}


	private void initLayout() {
		inflate(getContext(), R.layout.set_recurrent_weekly_event, this);
	}
}
