/*
 * Shows a help screen that can only be closed with its OK button. setUp must run before showing,
 * and setListener before the tap. The tap clears the show-help flag in SettingsStore, dismisses
 * the dialog and then asks the ReloadListener to reload, so the flag is written before the reload
 * starts.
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

public class HelpInstructionDialog extends AlertDialog implements View.OnClickListener {

    private final Context context;
    private ReloadListener listener;

    private View view;

    public HelpInstructionDialog(Context context) {
        super(context);
        this.context = context;
    }

    private Button getOkButton() {
        return (Button) view.findViewById(R.id.btnOk);
    }

    private void acceptAndClose() {
        // Any exception from these three steps, including one from a listener that was never set,
        // is passed to ErrorLogger.logAndThrow.
        try {
            SettingsStore.setShowHelpInstructionDialog(false);
            this.dismiss();
            listener.onReload();
        } catch(Exception e) {
            ErrorLogger.logAndThrow(e);
        }
    }

    public void setUp() {
        view = LayoutInflater.from(context).inflate(R.layout.dialog_help_instruction, null);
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
            acceptAndClose();
        }
    }

    /* Overridden internal dialog functions */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fails fast with a RuntimeException when there is no window, since requestFeature below
        // needs one.
        if (getWindow() == null) {
            throw new RuntimeException("getWindow is null!");
        }

        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
