/*
 * Shows a non-cancelable notice about non-personalized ads whose only exit is the OK button. The
 * button, wired in setUp, leads to confirmNonPersonalized. So setUp must run before the dialog is
 * shown, and setListener before the tap.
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

public class NonPersonalizedAdsDialog extends AlertDialog implements View.OnClickListener {

    private final Context context;
    private ReloadListener listener;

    /**
     * Layout root assigned in setUp. Both the button getter and onClick dereference it.
     */
    private View view;

    public NonPersonalizedAdsDialog(Context context) {
        super(context);
        this.context = context;
    }

    private Button getOkButton() {
        return (Button) view.findViewById(R.id.btnOk);
    }

    /**
     * Stores the same settings as the non-personalized choice in AdConsentDialog: personalized ads
     * off and consent given. The dialog is dismissed before the reload, and failures go to
     * ErrorLogger.logAndThrow.
     */
    private void confirmNonPersonalized() {
        try {
            SettingsStore.setShowPersonalizedAds(false);
            SettingsStore.setHasMadeAdConsent(true);
            this.dismiss();
            listener.onReload();
        } catch(Exception e) {
            ErrorLogger.logAndThrow(e);
        }
    }

    public void setUp() {
        view = LayoutInflater.from(context).inflate(R.layout.dialog_non_personalized_ads_will_be_shown, null);
        setView(view);

        // Back presses and outside taps do nothing, leaving OK as the only way for the user to
        // close the dialog.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);

        getOkButton().setOnClickListener(this);
    }

    public void setListener(ReloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Compared by reference against the button looked up again here. Clicks from other views
        // fall through with no effect.
        if(v == view.findViewById(R.id.btnOk)) {
            confirmNonPersonalized();
        }
    }

    /* Overridden internal dialog functions */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Throws before anything else when no window exists, because requestFeature below needs
        // it.
        if (getWindow() == null) {
            throw new RuntimeException("getWindow is null!");
        }

        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
