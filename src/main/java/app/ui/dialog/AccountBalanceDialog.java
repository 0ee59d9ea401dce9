/*
 * Shows a dialog where the user sets the current account balance and the savings amount. On
 * creation it loads the total events from the earliest stored event date up to today's midnight
 * and sums them. It then shows the stored balance, with savings included, and the stored savings
 * as field hints. The dialog acts as the TotalsSource of a BalanceEventCreator, which it runs on
 * save, and an empty field falls back to the stored total. A successful save or a back press
 * reports MENU_ITEM_ID 10000 to the target fragment and dismisses.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import app.calendar.view2.DateUtils;
import app.calendar.view2.EventHelper;
import app.error.ErrorLogger;
import app.events.BudgetService;
import app.events.BudgetServiceFactory;
import app.holder.DateWindow;
import app.notify.MainThreadToast;
import app.settings.AppState;
import app.event.create.BalanceEventCreator;
import app.model.slot.SlotCounter;
import app.model.source.TotalsSource;

import com.an.easybudget.sl.dto.VTotalBaseEvent;
import com.an.easybudget.sl.dto.VTotalEventValuesAndBalance;
import com.nerenaapps.easybudget.R;

import java.util.Date;
import java.util.List;

public class AccountBalanceDialog extends DialogFragment implements TotalsSource, View.OnClickListener {

	/**
	 * Root of the inflated layout. Every view getter looks up its widget here, so it must be set
	 * in onCreateView before setupView runs.
	 */
	private View dialogView;
	private String title;
	private BalanceEventCreator presenter;
	private BudgetService dataService;
	/**
	 * Summed totals from loadBalanceData. The stored balance and savings getters read it, so it
	 * stays null until showBalance has run.
	 */
	private VTotalEventValuesAndBalance balanceData;
	private List<VTotalBaseEvent> savedEvents;

	private void loadBalanceData() {
		try {
			Date endDate = dataService.getEarliestEventDate();
			Date today = DateUtils.setTimeOfDay(new Date(), 0, 0);
			// The window starts at whichever is earlier, the earliest event date or today's
			// midnight. So if the earliest event lies in the future, the window covers only today.
			Date fromDate = endDate.after(today) ? today : endDate;
			savedEvents = dataService.getTotalEvents(new DateWindow(fromDate, today));
			balanceData = EventHelper.totalBaseEvents(savedEvents);
		} catch (Exception error) {
			ErrorLogger.logAndThrow(error);
		}
	}

	private EditText getBalanceInput() {
		return dialogView.findViewById(R.id.edAccountBalanceIncludingSavings);
	}

	private EditText getSavingsInput() {
		return dialogView.findViewById(R.id.edSavingsAmount);
	}

	private ImageButton getSaveButton() {
		return dialogView.findViewById(R.id.imgBtnSaveAccountBalanceData);
	}

	private TextView getTitleView() {
		return dialogView.findViewById(R.id.tvTitle);
	}

	private void setupView() {
		// Requested here because a window feature must be set before the dialog's content is
		// attached, and that happens after onCreateView returns.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getSaveButton().setOnClickListener(this);
		// The service is created before refreshView because loading the totals needs it. The
		// presenter receives this dialog as its TotalsSource.
		dataService = BudgetServiceFactory.createService();
		presenter = new BalanceEventCreator(this, dataService);
		refreshView();
	}

	/**
	 * At least one field must be filled, and each filled field must parse as a double. An empty
	 * field is allowed because getEnteredBalance and getEnteredSavings replace it with stored values.
	 */
	private boolean validateInput() {
		String newBalance = getBalanceInput().getText().toString();
		String newSavings = getSavingsInput().getText().toString();
		if (newBalance.equals("") && newSavings.equals("")) {
			showError(R.string.input_data);
			return false;
		}
		try {
			if (!newBalance.equals("")) {
				Double.parseDouble(newBalance);
			}
		} catch (Exception error) {
			showError(R.string.invalid_value_for_total_account_amount);
			return false;
		}
		try {
			if (newSavings != null && !newSavings.equals("")) {
				Double.parseDouble(newSavings);
			}
		} catch (Exception error) {
			showError(R.string.invalid_value_for_savings_amount);
			return false;
		}
		return true;
	}

	private void showBalance() {
		loadBalanceData();
		// Example: a balance of 900 and a saved amount of 100 give a balance hint of 1000 and a
		// savings hint of 100, the same values getStoredBalance and getStoredSavings return.
		getBalanceInput().setHint(EventHelper.formatAmount(balanceData.getBalance() + balanceData.getTotalSaveAmount()));
		getSavingsInput().setHint(EventHelper.formatAmount(balanceData.getTotalSaveAmount()));
		getTitleView().setText(title);
	}

	private void saveBalance() {
		if (!validateInput()) {
			return;
		}
		SlotCounter result = presenter.execute();
		// An unset counter counts as success: the global data-changed flag is raised, a toast is
		// shown and the dialog closes with a result. Otherwise the counter's count is passed to
		// the error toast and the dialog stays open.
		if (result.isUnset()) {
			AppState.dataChanged = true;
			MainThreadToast.showToast(R.string.new_account_balance_has_been_set_with_todays_date);
			finishWithResult();
		} else {
			MainThreadToast.showErrorToast(result.getCount(), null);
		}
	}

	private void refreshView() {
		try {
			showBalance();
		} catch (Exception error) {
			ErrorLogger.logAndThrow(error);
		}
	}

	private void showError(int errorMessageId) {
		Toast.makeText(getContext(), getContext().getResources().getString(errorMessageId), Toast.LENGTH_LONG).show();
	}

	@Override
	public double getStoredBalance() {
		return balanceData.getBalance() + balanceData.getTotalSaveAmount();
	}

	@Override
	public double getStoredSavings() {
		return balanceData.getTotalSaveAmount();
	}

	@Override
	public double getEnteredSavings() {
		String savings = getSavingsInput().getText().toString();
		if (savings != null && !savings.equals("")) {
			// Through saveBalance, validateInput has already rejected text that fails to parse.
			// Called any other way, such text throws NumberFormatException.
			return Double.parseDouble(savings);
		}
		return getStoredSavings();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the dialog layout
		dialogView = inflater.inflate(R.layout.fragmentdialog_set_current_accoount_balance, container);
		setupView();
		return dialogView;
	}

	@Override
	public double getEnteredBalance() {
		String balance = getBalanceInput().getText().toString();
		if (balance != null && !balance.equals("")) {
			// An empty field returns the stored balance, which already includes savings. Text that
			// does not parse throws NumberFormatException unless validateInput has rejected it
			// first.
			return Double.parseDouble(balance);
		}
		return getStoredBalance();
	}

	/**
	 * This little helper method allows a finishing fragment to return the result
	 * to a target fragment onto which this one was shown.
	 */
	public void finishWithResult() {
		Intent intent = new Intent();
		intent.putExtra("MENU_ITEM_ID", 10000);
		// A target fragment must have been set when the dialog was shown. It receives the same
		// MENU_ITEM_ID of 10000 after a save and on a back press.
		getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
		getDialog().dismiss();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Instead of the default dialog we use this one
		Dialog dialog = new Dialog(getContext(), getTheme()) {

			@Override
			public void onBackPressed() {
				// Back press reports the same result as a successful save instead of only
				// cancelling.
				finishWithResult();
			}
		};
		return dialog;
	}

	@Override
	public void onClick(View view) {
		// Compares by view identity with the save button, so clicks on any other view do nothing.
		if (view == dialogView.findViewById(R.id.imgBtnSaveAccountBalanceData)) {
			saveBalance();
		}
	}

	/**
	 * Must be called before the dialog is created, because showBalance copies the title into its
	 * view only once, during setup.
	 */
	public void setTitle(String title) {
		this.title = title;
	}
}
