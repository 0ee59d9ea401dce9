/*
 * Presents a non-cancelable ad-consent choice and turns each tap into stored settings or a
 * callback. setUp inflates the layout and routes all four clickable views to onClick, which
 * matches the tapped view by reference. The two ad choices write the personalized-ads and consent
 * flags to SettingsStore and then call the ReloadListener. The no-ads choice calls only the
 * ConfirmListener, and the data-usage text opens the privacy policy URL.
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
import android.widget.TextView;

import app.settings.SettingsStore;
import app.ui.callback.ConfirmListener;
import app.ui.callback.ReloadListener;

import com.nerenaapps.easybudget.R;

public class AdConsentDialog extends AlertDialog implements View.OnClickListener {

    private final Context context;
    private ReloadListener listener;
    private ConfirmListener callback;

    /**
     * Layout root, null until setUp runs, so the getters and onClick need setUp to have been
     * called first.
     */
    private View view;

    public AdConsentDialog(Context context) {
        super(context);
        this.context = context;
    }

    private Button getIrrelevantAdsButton() {
        return (Button) view.findViewById(R.id.btnChooseShowIrrelevantAds);
    }

    private Button getRelevantAdsButton() {
        return (Button) view.findViewById(R.id.btnChooseShowRelevantAds);
    }

    private Button getNoAdsButton() {
        return (Button) view.findViewById(R.id.btnChooseShowNoAds);
    }

    private TextView getDataUsageText() {
        return (TextView) view.findViewById(R.id.tvLearnHowDataIsUsed);
    }

    private void openPrivacyPolicy() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.privacy_policy_url)));
        context.startActivity(browserIntent);
    }

    /**
     * Writes personalized ads off and consent given, then reloads. The listener must be set
     * beforehand, or this throws NullPointerException after the flags are already written.
     */
    private void chooseIrrelevantAds() {
        SettingsStore.setShowPersonalizedAds(false);
        SettingsStore.setHasMadeAdConsent(true);
        listener.onReload();
    }

    private void chooseRelevantAds() {
        SettingsStore.setShowPersonalizedAds(true);
        SettingsStore.setHasMadeAdConsent(true);
        listener.onReload();
    }

    public void setUp() {
        view = LayoutInflater.from(context).inflate(R.layout.dialog_ad_consent, null);
        setView(view);

        // Back presses and outside taps are ignored, so only a tap on one of the views ends the
        // choice.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);

        getRelevantAdsButton().setOnClickListener(this);
        getIrrelevantAdsButton().setOnClickListener(this);
        getNoAdsButton().setOnClickListener(this);
        getDataUsageText().setOnClickListener(this);
    }

    public void setListener(ReloadListener listener) {
        this.listener = listener;
    }

    public void setCallback(ConfirmListener callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        if(v == view.findViewById(R.id.btnChooseShowRelevantAds)) {
            chooseRelevantAds();
        }
        else if(v == view.findViewById(R.id.btnChooseShowIrrelevantAds)) {
            chooseIrrelevantAds();
        }
        else if(v == view.findViewById(R.id.btnChooseShowNoAds)) {
            // Writes no settings for this choice and needs setCallback to have been called before
            // the tap.
            callback.onConfirmed();
        }
        else if(v == view.findViewById(R.id.tvLearnHowDataIsUsed)) {
            openPrivacyPolicy();
        }
    }

    /* Overridden internal dialog functions */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getWindow() == null) {
            throw new RuntimeException("getWindow is null!");
        }

        // Window features must be requested before super.onCreate installs the content, so this
        // order is required or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
