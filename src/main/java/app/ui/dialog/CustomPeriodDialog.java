/*
 * Shows a dialog for creating or editing a custom date period. When a CUSTOM_PERIOD argument is
 * present, its start and to dates are loaded for editing. Tapping either date opens a
 * DatePickerFragment with this dialog as its target, and the chosen date comes back through
 * onActivityResult under request code 91 for the start date or 92 for the to date. The dialog is
 * the PeriodSource of a CustomPeriodSaver, which the save button runs. On success the global
 * data-changed flag is set and the target fragment receives MENU_ITEM_ID 45; a back press sends
 * 47.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.calendar.view2.DateUtils;
import app.error.ErrorLogger;
import app.events.BudgetService;
import app.events.BudgetServiceFactory;
import app.notify.MainThreadToast;
import app.settings.AppState;
import app.event.create.CustomPeriodSaver;
import app.model.slot.SlotCounter;
import app.model.source.PeriodSource;
import app.util.errors.DialogHelper;

import com.an.easybudget.sl.dto.VCustomPeriod;
import com.nerenaapps.easybudget.R;

import java.util.Date;

public class CustomPeriodDialog extends DialogFragment implements PeriodSource, View.OnClickListener {

	private View dialogView;
	private String title;
	private CustomPeriodSaver presenter;
	/**
	 * The period passed in for editing. Null means a new period, and after saving that null
	 * selects the created toast.
	 */
	private VCustomPeriod customPeriod;
	/**
	 * Both dates stay null until they are picked or loaded. getStartDate and getEndDate return
	 * them as they are.
	 */
	private Date startDate = null;
	private Date toDate = null;
	private BudgetService dataService;

	private void showStartDatePicker(int requestCode) {
		FragmentManager fragmentManager = getFragmentManager();
		DatePickerFragment datePickerFragment = new DatePickerFragment();
		Bundle bundle = new Bundle();
		// The picker opens on the current start date, or on the present moment when none is set
		// yet.
		Date currentDate = this.startDate == null ? new Date() : this.startDate;
		bundle.putSerializable("DATE", currentDate);
		datePickerFragment.setArguments(bundle);
		datePickerFragment.setTargetFragment(this, requestCode);
		datePickerFragment.show(fragmentManager, "datePicker");
	}

	private void showToDatePicker(int requestCode) {
		// A to date cannot be picked before a start date, because its picker opens on the start
		// date and the chosen date is checked against it.
		if (startDate == null) {
			DialogHelper.showMessage(R.string.start_date_is_not_set, null);
			return;
		}
		FragmentManager fragmentManager = getFragmentManager();
		DatePickerFragment datePickerFragment = new DatePickerFragment();
		Bundle bundle = new Bundle();
		Date currentDate = this.toDate == null ? this.startDate : this.toDate;
		bundle.putSerializable("DATE", currentDate);
		datePickerFragment.setArguments(bundle);
		datePickerFragment.setTargetFragment(this, requestCode);
		datePickerFragment.show(fragmentManager, "datePicker");
	}

	private void showToast(int messageId) {
		Toast.makeText(getContext(), getContext().getResources().getString(messageId), Toast.LENGTH_LONG).show();
	}

	private void onStartDateSelected(Intent data) {
		Bundle bundle = data.getExtras();
		// The picker returns year, month and day as extras, and a result without extras is treated
		// as an error.
		if (bundle == null) throw new RuntimeException("No bundle");
		this.startDate = DateUtils.createDateTime(
				bundle.getInt("YEAR"),
				bundle.getInt("MONTH"),
				bundle.getInt("DAY"),
				0, 0);
		getStartDateView().setText(DateUtils.formatDate(startDate));
	}

	private void onToDateSelected(Intent data) {
		Bundle bundle = data.getExtras();
		if (bundle == null) throw new RuntimeException("No bundle");
		Date chosenToDate = DateUtils.createDateTime(
				bundle.getInt("YEAR"),
				bundle.getInt("MONTH"),
				bundle.getInt("DAY"),
				23, 59);
		// To date cannot be before start date
		if (chosenToDate.before(startDate)) {
			// The rejected choice is dropped and the previous to date stays in place.
			DialogHelper.showMessage(R.string.to_date_cannot_be_before_start_date, null);
			return;
		}
		this.toDate = chosenToDate;
		getToDateView().setText(DateUtils.formatDate(toDate));
	}

	private void loadCustomPeriod() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			customPeriod = (VCustomPeriod) bundle.getSerializable("CUSTOM_PERIOD");
		}
	}

	private ImageButton getSaveButton() {
		return dialogView.findViewById(R.id.imgBtnSaveAccountBalanceData);
	}

	private TextView getStartDateView() {
		return dialogView.findViewById(R.id.tvStartDate);
	}

	private TextView getTitleView() {
		return dialogView.findViewById(R.id.tvTitle);
	}

	private TextView getToDateView() {
		return dialogView.findViewById(R.id.tvToDate);
	}

	private void setupView() {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getStartDateView().setOnClickListener(this);
		getToDateView().setOnClickListener(this);
		getSaveButton().setOnClickListener(this);
		dataService = BudgetServiceFactory.createService();
		presenter = new CustomPeriodSaver(this, dataService);
		refreshView();
	}

	private void showTitle() {
		getTitleView().setText(title);
	}

	private void showPeriod() {
		// Copying the stored dates into the fields makes the pickers open on them. It also means
		// getStartDate and getEndDate return them unchanged if the user edits nothing.
		this.startDate = customPeriod.getStartDate();
		this.toDate = customPeriod.getToDate();
		getStartDateView().setText(DateUtils.formatDate(startDate));
		getToDateView().setText(DateUtils.formatDate(toDate));
		getTitleView().setText(title);
	}

	private void savePeriod() {
		// An unset counter counts as success. Otherwise the counter's count is passed to the error
		// toast and the dialog stays open.
		SlotCounter result = presenter.save();
		if (result.isUnset()) {
			// A null period means one was created rather than edited.
			showSaveResult(getCustomPeriod());
			AppState.dataChanged = true;
			finishWithResult();
		} else {
			MainThreadToast.showErrorToast(result.getCount(), null);
		}
	}

	private void refreshView() {
		try {
			loadCustomPeriod();
			if (hasCustomPeriod()) {
				showPeriod();
			} else {
				showTitle();
			}
		} catch (Exception error) {
			ErrorLogger.logAndThrow(error);
		}
	}

	private boolean hasCustomPeriod() {
		return this.customPeriod != null;
	}

	private void showSaveResult(VCustomPeriod customPeriod) {
		if (customPeriod == null) {
			showToast(R.string.custom_period_created);
		} else {
			showToast(R.string.custom_period_saved);
		}
	}

	@Override
	public Date getEndDate() {
		return toDate;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// These request codes match the ones onClick passes to the pickers. Any other code is
		// ignored.
		switch (requestCode) {
			case 91:
				onStartDateSelected(data);
				break;
			case 92:
				onToDateSelected(data);
				break;
			default:
				break;
		}
	}

	@Override
	public Date getStartDate() {
		return startDate;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the dialog layout
		dialogView = inflater.inflate(R.layout.fragmentdialog_set_custom_period, container);
		setupView();
		return dialogView;
	}

	@Override
	public VCustomPeriod getCustomPeriod() {
		return this.customPeriod;
	}

	/**
	 * This little helper method allows a finishing fragment to return the result
	 * to a target fragment onto which this one was shown.
	 */
	public void finishWithResult() {
		Intent intent = new Intent();
		intent.putExtra("MENU_ITEM_ID", 45);
		// A target fragment must have been set when the dialog was shown. It receives 45 after a
		// successful save.
		getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
		getDialog().dismiss();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Instead of the default dialog we use this one
		Dialog dialog = new Dialog(getContext(), getTheme()) {

			@Override
			public void onBackPressed() {
				// A back press sends 47 instead of the 45 sent after a save.
				Intent intent = new Intent();
				intent.putExtra("MENU_ITEM_ID", 47);
				getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
				getDialog().dismiss();
			}
		};
		return dialog;
	}

	@Override
	public void onClick(View view) {
		if (view == dialogView.findViewById(R.id.tvStartDate)) {
			showStartDatePicker(91);
		} else if (view == dialogView.findViewById(R.id.tvToDate)) {
			showToDatePicker(92);
		} else if (view == dialogView.findViewById(R.id.imgBtnSaveAccountBalanceData)) {
			savePeriod();
		}
	}

	/**
	 * Must be called before the dialog is created, because the title is copied into its view only
	 * once, during setup.
	 */
	public void setTitle(String title) {
		this.title = title;
	}
}
