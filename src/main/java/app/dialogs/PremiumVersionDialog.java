/*
 * Confirms to the user that the premium version is active. OK clears the matching show flag in
 * SettingsStore and asks the ReloadListener to reload. setUp must run before showing, and
 * setListener before the tap.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import app.error.ErrorLogger;
import app.settings.SettingsStore;
import app.ui.callback.ReloadListener;

import com.nerenaapps.easybudget.R;

public class PremiumVersionDialog extends AlertDialog implements View.OnClickListener {

    private final Context context;
    private ReloadListener listener;

    private View view;

    public PremiumVersionDialog(Context context) {
        super(context);
        this.context = context;
    }

    private Button getOkButton() {
        return (Button) view.findViewById(R.id.btnOk);
    }

    private void acknowledgePremium() {
        // The flag is written before the reload call, and neither step dismisses this dialog.
        // Exceptions, including one from an unset listener, go to ErrorLogger.logAndThrow.
        try {
            SettingsStore.setShowYouHavePremiumDialog(false);
            listener.onReload();
        } catch(Exception e) {
            ErrorLogger.logAndThrow(e);
        }
    }

    public void setUp() {
        view = LayoutInflater.from(context).inflate(R.layout.dialog_you_have_the_premium_version, null);
        setView(view);

        // Cancel is disabled, so back presses and outside taps leave the dialog open.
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
            acknowledgePremium();
        }
    }

    /* Overridden internal dialog functions */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getWindow() == null) {
            throw new RuntimeException("getWindow is null!");
        }

        // Requested ahead of super.onCreate, which installs the content and would make this call
        // fail.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
