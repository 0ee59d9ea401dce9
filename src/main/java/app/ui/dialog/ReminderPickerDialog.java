/*
 * Shows a list of reminder options, built from an optional event start time, and returns the one
 * the user picks. Tapping a row records that option and shows its text. The choose button then
 * sends it to the target fragment as an extra with RESULT_OK and dismisses the dialog, or shows a
 * message if nothing has been picked yet.
 */
package app.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.ui.adapter.ReminderAdapter;
import app.util.errors.DialogHelper;

import com.an.easybudget.ui.notification.ReminderItem;
import com.an.easybudget.ui.notification.ReminderUtils;
import com.nerenaapps.easybudget.R;

import java.util.ArrayList;
import java.util.Date;

public class ReminderPickerDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Options backing the list adapter. onItemClick looks them up by row position.
	 */
	private ArrayList<ReminderItem> reminders;
	/**
	 * Stays null until a row is tapped, and returnSelectedReminder refuses to finish while it is
	 * null.
	 */
	private ReminderItem selectedReminder = null;
	private View dialogView;

	private void returnSelectedReminder() {
		if (selectedReminder == null) {
			DialogHelper.showMessage(R.string.an_alternative_must_first_be_chosen, null);
			return;
		} else {
			Intent intent = new Intent();
			intent.putExtra("REMINDER_ITEM ", selectedReminder);
			// A target fragment must have been set when the dialog was shown.
			getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
			getDialog().dismiss();
		}
	}

	private ImageButton getChooseButton() {
		return dialogView.findViewById(R.id.imgBtnChooseReminder);
	}

	private ListView getReminderList() {
		return dialogView.findViewById(R.id.lstReminderItems);
	}

	private TextView getChosenReminderText() {
		return dialogView.findViewById(R.id.tvChosenReminder);
	}

	private void bindListeners() {
		getReminderList().setOnItemClickListener(this);
		getChooseButton().setOnClickListener(this);
		loadReminders();
	}

	private void loadReminders() {
		Date eventTime = null;
		Bundle bundle = getArguments();
		if (bundle != null) {
			// The value is cast, so a START_DATETIME argument must be a Date whenever it is
			// present.
			eventTime = (Date) bundle.get("START_DATETIME");
		}
		// When no arguments or no "START_DATETIME" are given, no option is hidden and the time is
		// null.
		boolean hidePastOptions = eventTime != null;
		reminders = ReminderUtils.buildReminderOptions(hidePastOptions, eventTime);
		showReminders(reminders);
	}

	private void showReminders(ArrayList<ReminderItem> reminders) {
		ReminderAdapter reminderAdapter = new ReminderAdapter(getContext(), reminders);
		getReminderList().setAdapter(reminderAdapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the dialog layout
		dialogView = inflater.inflate(R.layout.fragmentdialog_reminder, container);
		// Requested before the dialog's content is attached, which happens after onCreateView
		// returns.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		bindListeners();
		return dialogView;
	}

	@Override
	public void onClick(View v) {
		if (v == dialogView.findViewById(R.id.imgBtnChooseReminder)) {
			returnSelectedReminder();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// position indexes the same list that was given to the adapter, so the row and the item
		// stay aligned.
		selectedReminder = reminders.get(position);
		getChosenReminderText().setText(selectedReminder.getText());
	}
}
