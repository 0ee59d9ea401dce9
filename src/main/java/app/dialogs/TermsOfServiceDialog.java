/*
 * Shows the terms notice, with two outcomes driven by onClick. The terms button opens the privacy
 * policy URL and then calls the ReloadListener, without changing any setting or closing the
 * dialog. OK clears the creator-not-responsible flag, dismisses and calls the DismissListener.
 * setUp must run before showing, and each listener must be set before its button is tapped.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import app.settings.SettingsStore;
import app.ui.callback.DismissListener;
import app.ui.callback.ReloadListener;

import com.nerenaapps.easybudget.R;

public class TermsOfServiceDialog extends AlertDialog implements View.OnClickListener {

    private final Context context;
    private ReloadListener listener;
    /**
     * Receives the OK outcome and is called only after the flag write and dismissal.
     */
    private DismissListener termsCallback;

    private View view;

    public TermsOfServiceDialog(Context context) {
        super(context);
        this.context = context;
    }

    private Button getOkButton() {
        return (Button) view.findViewById(R.id.btnOk);
    }

    private Button getTermsButton() {
        return (Button) view.findViewById(R.id.btnTermsOfService);
    }

    private void acceptTerms() {
        // Written before dismissing, so the flag is already cleared when termsCallback runs.
        SettingsStore.setShowCreatorNotResponsibleInfo(false);
        this.dismiss();
        termsCallback.onDismissed();
    }

    private void openPrivacyPolicy() {
        // The URL comes from the privacy_policy_url string resource, so this button and
        // AdConsentDialog's data-usage text open the same address.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.privacy_policy_url)));
        context.startActivity(browserIntent);
        listener.onReload();
    }


    public void setUp() {
        view = LayoutInflater.from(context).inflate(R.layout.dialog_terms_of_service, null);
        setView(view);

        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);

        getTermsButton().setOnClickListener(this);
        getOkButton().setOnClickListener(this);
    }

    public void setTermsCallback(DismissListener termsCallback) {
        this.termsCallback = termsCallback;
    }

    public void setListener(ReloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if(v == view.findViewById(R.id.btnTermsOfService)) {
            openPrivacyPolicy();
        }
        else if(v == view.findViewById(R.id.btnOk)) {
            acceptTerms();
        }
    }

    /* Overridden internal dialog functions */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getWindow() == null) {
            throw new RuntimeException("getWindow is null!");
        }

        // Has to come before super.onCreate, since window features cannot be added after the
        // content is set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
