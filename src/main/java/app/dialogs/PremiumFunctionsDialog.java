/*
 * Tells the user that premium functions are available and, on OK, moves the trial end date and
 * hides this notice. setUp inflates and wires the button, and setListener supplies the reload
 * receiver. postponeOneWeek then writes the settings, dismisses and reloads, in that order.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import app.calendar.view2.DateUtils;
import app.settings.SettingsStore;
import app.ui.callback.ReloadListener;

import com.nerenaapps.easybudget.R;

import java.util.Date;

public class PremiumFunctionsDialog extends AlertDialog implements View.OnClickListener {

    private final Context context;
    private ReloadListener listener;

    private View view;

    public PremiumFunctionsDialog(Context context) {
        super(context);
        this.context = context;
    }

    private Button getOkButton() {
        return (Button) view.findViewById(R.id.btnOk);
    }

    private void postponeOneWeek() {
        // Computed from the current moment at tap time, as DateUtils.addDays applied to now and 7,
        // not from any previously stored end date.
        Date date = DateUtils.addDays(new Date(), 7);

        SettingsStore.setTrialPeriodEndDate(date);
        SettingsStore.setShowAllPremiumFreeDialog(false);
        this.dismiss();
        // Requires setListener to have been called. Otherwise this throws NullPointerException
        // after both settings were already written and the dialog dismissed.
        listener.onReload();
    }

    public void setUp() {
        view = LayoutInflater.from(context).inflate(R.layout.dialog_premium_functions_for_all, null);
        setView(view);

        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);

        getOkButton().setOnClickListener(this);
    }

    public void setListener(ReloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if(v == view.findViewById(R.id.btnOk)) {
            postponeOneWeek();
        }
    }

    /* Overridden internal dialog functions */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getWindow() == null) {
            throw new RuntimeException("getWindow is null!");
        }

        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Runs only after the title feature is requested, since requesting features after the
        // content is installed fails.
        super.onCreate(savedInstanceState);
    }
}
