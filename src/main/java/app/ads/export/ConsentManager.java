package app.ads.export;

import android.app.Activity;

import app.dialogs.AdConsentDialog;
import app.dialogs.NonPersonalizedAdsDialog;
import app.ui.callback.ConfirmListener;
import app.ui.callback.ReloadListener;

/**
 * Ad consent. With no way to look up the user's region, start-up records the privacy-safe choice
 * (non-personalized ads) after telling the user; the full form, reached from the menu, lets the
 * user pick personalized ads or no ads instead.
 */
public class ConsentManager {

    private final Activity activity;
    /**
     * Reloads the app once a consent choice has been stored.
     */
    private ReloadListener consentListener;
    /**
     * Starts the purchase when the user chooses no ads.
     */
    private ConfirmListener adListener;

    public ConsentManager(Activity activity) {
        this.activity = activity;
    }

    public void setConsentListener(ReloadListener consentListener) {
        this.consentListener = consentListener;
    }

    public void setAdListener(ConfirmListener adListener) {
        this.adListener = adListener;
    }

    public void showAdConsentForm() {
        AdConsentDialog dialog = new AdConsentDialog(activity);
        dialog.setUp();
        dialog.setListener(consentListener);
        dialog.setCallback(adListener);
        dialog.show();
    }

    public void requestConsent() {
        NonPersonalizedAdsDialog dialog = new NonPersonalizedAdsDialog(activity);
        dialog.setUp();
        dialog.setListener(consentListener);
        dialog.show();
    }
}
