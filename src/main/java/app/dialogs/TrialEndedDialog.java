/*
 * Offers a purchase once the trial has ended, through a buy button and a no button. Unlike the
 * other dialogs, the constructor runs setUp itself, so the layout and click wiring exist as soon
 * as the object is built. Both buttons clear the trial-ended flag in SettingsStore. Buy then calls
 * the ConfirmListener, and no dismisses the dialog.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import app.settings.SettingsStore;
import app.ui.callback.ConfirmListener;

import com.nerenaapps.easybudget.R;

public class TrialEndedDialog extends AlertDialog implements View.OnClickListener {

    private final Context context;
    private ConfirmListener callback;
    private View view;

    public TrialEndedDialog(Context context) {
        super(context);
        this.context = context;
        // setUp is private and runs here exactly once, so callers only need to set the callback
        // before showing.
        setUp();
    }

    private Button getBuyButton() {
        return (Button) view.findViewById(R.id.btnBuy);
    }

    private Button getNoButton() {
        return (Button) view.findViewById(R.id.btnNo);
    }

    private void buyPremium() {
        SettingsStore.setShowTrialEndedDialog(false);
        // The dialog is not dismissed here. The callback must be set before a buy tap, or this
        // throws NullPointerException after the flag is written.
        callback.onConfirmed();
    }

    private void dismissWithoutBuying() {
        SettingsStore.setShowTrialEndedDialog(false);
        // The no path ends here without any callback or reload.
        this.dismiss();
    }

    private void setUp() {
        view = LayoutInflater.from(context).inflate(R.layout.dialog_trial_period_has_ended, null);
        setView(view);

        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);

        getBuyButton().setOnClickListener(this);
        getNoButton().setOnClickListener(this);
    }

    public void setCallback(ConfirmListener callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        if(v == view.findViewById(R.id.btnBuy)) {
            buyPremium();
        }
        else if(v == view.findViewById(R.id.btnNo)) {
            dismissWithoutBuying();
        }
    }

    /* Overridden internal dialog functions */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getWindow() == null) {
            throw new RuntimeException("getWindow is null!");
        }

        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
