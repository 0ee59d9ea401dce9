package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

/**
 * Time picker dialog wrapper
 */
public class TimePickerFragment extends DialogFragment implements OnTimeSetListener {

	private Date date;
	private String dialogTitle;
	private boolean is24Hour;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// setDate must be called before the dialog is first created; a null date makes setTime
		// throw. A recreated dialog takes date, title and 24-hour flag from its saved state.
		if (savedInstanceState != null) {
			date = (Date) savedInstanceState.getSerializable("DATE");
			dialogTitle = savedInstanceState.getString("TITLE");
			is24Hour = savedInstanceState.getBoolean("IS_24_HOUR");
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		// hour is 0–23 whatever is24Hour says; the flag only changes how the picker displays it.
		TimePickerDialog dialog = new TimePickerDialog(new ContextThemeWrapper(getActivity(),
					android.R.style.Theme_Holo_Dialog), this, hour, minute, is24Hour);
		dialog.setTitle(dialogTitle);
		return dialog;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("DATE", date);
		outState.putString("TITLE", dialogTitle);
		outState.putBoolean("IS_24_HOUR", is24Hour);
	}

	/**
	 * Set date
	 *
	 * @param date The date
	 */
	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * Set 24 hour view
	 *
	 * @param isSet True if to enable 24 hour view
	 */
	public void set24Hour(boolean isSet) {
		is24Hour = isSet;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

		Intent intent = new Intent();
		// HOUR is 0–23 and MINUTE is 0–59. They are sent with RESULT_OK, then the dialog is
		// dismissed.
		intent.putExtra("HOUR", hourOfDay);
		intent.putExtra("MINUTE", minute);
		getTargetFragment().onActivityResult(getTargetRequestCode(),
				Activity.RESULT_OK, intent);
		getDialog().dismiss();
	}

	/**
	 * Set dialog title
	 *
	 * @param title The title
	 */
	public void setDialogTitle(String title) {
		dialogTitle = title;
	}
}
